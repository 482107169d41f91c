/*
 * List adapter for a VIP purchase screen: each row shows a product's description, its name and its
 * price. It keeps one selected index and marks that row's container, price, unit and bottom views
 * as selected. The owning screen reads the chosen price through getSelectMoney.
 */
package code.reader.pay;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import code.reader.bean.VipProduct;
import code.reader.common.base.MBaseAdapter;

import com.cyvetec.reader.R;

import java.util.ArrayList;

public class AdapterVip extends MBaseAdapter {

    /**
     * Highlighted row, defaulting to the first. setSelectIndex triggers a redraw so every visible
     * row re-evaluates its selected state.
     */
    private int selectIndex = 0;

    public AdapterVip(Context context, ArrayList<VipProduct> list) {
        super(context, list);
    }

    public void setSelectIndex(int selectIndex) {
        this.selectIndex = selectIndex;
        notifyDataSetChanged();
    }

    public int getSelectIndex() {
        return selectIndex;
    }

    public String getSelectMoney() {
        // Integer division truncates, so an amount of 1999 yields "19元".
        return (((VipProduct) list.get(selectIndex)).amount / 100) + "元";
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are inflated once and their six views cached in the tag, so recycled rows only
        // rebind data.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_open_vip, null);
            holder.rlOpenVip = (RelativeLayout) fView(convertView, "rlOpenVip");
            holder.tvVipDays = (TextView) fView(convertView, "tvVipDays");
            holder.tvObjName = (TextView) fView(convertView, "tvObjName");
            holder.tvMoney = (TextView) fView(convertView, "tvMoney");
            holder.tvUnit = (TextView) fView(convertView, "tvUnit");
            holder.tvBottom = (TextView) fView(convertView, "tvBottom");
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        VipProduct product = (VipProduct) list.get(position);
        holder.tvVipDays.setText(product.proudctDesc);
        holder.tvObjName.setText(product.productName);
        // Only the number is set here; the unit sits in its own view, tvUnit, which is never given
        // text in this adapter.
        holder.tvMoney.setText((String.valueOf(product.amount / 100)));
        // Selected state is set on all four views in every call, so a recycled row that was once
        // selected is cleared when it moves to another position.
        holder.rlOpenVip.setSelected((position == selectIndex));
        holder.tvMoney.setSelected((position == selectIndex));
        holder.tvUnit.setSelected((position == selectIndex));
        holder.tvBottom.setSelected((position == selectIndex));
        return convertView;
    }

    class ViewHolder {
        private RelativeLayout rlOpenVip;
        private TextView tvVipDays;
        private TextView tvObjName;
        private TextView tvMoney;
        private TextView tvUnit;
        private TextView tvBottom;

    }

}
