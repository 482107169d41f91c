/*
 * List adapter for a recharge screen: each row shows a product's price, its coins plus any gift
 * coins, and a "多送…元" bonus line. It keeps one selected index, and the row at that index is drawn
 * as selected. The screen that owns the adapter can read that product's price through
 * getSelectMoney.
 */
package code.reader.pay;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import code.reader.bean.YueBiProduct;
import code.reader.common.base.MBaseAdapter;

import com.cyvetec.reader.R;

import java.util.ArrayList;

public class AdapterRecharge extends MBaseAdapter {

    /**
     * Index of the highlighted product, defaulting to the first row. setSelectIndex redraws the
     * list so the highlight moves.
     */
    private int selectIndex = 0;

    public AdapterRecharge(Context context, ArrayList<YueBiProduct> list) {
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
        // Integer division drops the remainder, so an amount of 650 shows as "6元".
        return (((YueBiProduct) list.get(selectIndex)).amount / 100) + "元";
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are inflated once, and their views are cached in a tag so that recycled rows skip
        // the lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_recharge, null);
            holder.rlRecharge = (RelativeLayout) fView(convertView, "rlRecharge");
            holder.tvMoney = (TextView) fView(convertView, "tvMoney");
            holder.tvCoins = (TextView) fView(convertView, "tvCoins");
            holder.tvzy = (TextView) fView(convertView, "tvzy");
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        YueBiProduct product = (YueBiProduct) list.get(position);
        int zy = 0;
        if (product.gift > 0) {
            // Evaluated left to right in int arithmetic: gift 200, amount 3000, yuebi 3000 gives
            // 600000, then 6000, then 2. Without a gift the bonus stays 0 and still shows as
            // "多送0元".
            zy = product.gift * product.amount / 100 / product.yuebi;
        }
        holder.tvzy.setText("多送"+zy+"元");
        holder.tvMoney.setText((product.amount / 100) + "元");
        holder.tvCoins.setText(product.yuebi + fString("coin"));
        if (product.gift > 0) {
            // The gift count is appended after the base coin text, so the row reads like
            // "3000coin200coin" with the resource string in place of "coin".
            holder.tvCoins.append(product.gift + fString("coin"));
        }
        holder.rlRecharge.setSelected(position == selectIndex ? true : false);
        return convertView;
    }

    class ViewHolder {
        private RelativeLayout rlRecharge;
        private TextView tvMoney;
        private TextView tvCoins;
        private TextView tvzy;
    }

}
