/*
 * Renders the rank category list. Each row shows a RankData title, and the row at selIndex is
 * drawn as selected with bold text while the other rows get normal text. The first row uses border
 * drawables instead of plain background colors.
 */
package code.reader.app.rank;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import code.reader.bean.RankData;
import code.reader.common.base.MBaseAdapter;

import com.cyvetec.reader.R;

import java.util.ArrayList;

/**
 * 榜单列表adapter
 */

public class AdapterRank extends MBaseAdapter {

    public AdapterRank(Context ctx, ArrayList list) {
        super(ctx, list);
    }

    /**
     * Row position drawn as selected. It starts at 0, so the first row appears selected before
     * setSelIndex is ever called.
     */
    private int selIndex;

    /**
     * Redraws every visible row so that both the old and the new selection update.
     */
    public void setSelIndex(int selIndex) {
        this.selIndex = selIndex;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(fLayoutId("item_rank"), null);
            holder.ll = (LinearLayout) fView(convertView, "ll");
            holder.tv = (TextView) fView(convertView, "tv");
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Both branches set the background, the selected state and the typeface because recycled
        // rows keep whatever the previous position left on them. Example: with selIndex 2, row 0
        // gets border_rank_lv_unsel and row 2 gets a white background with bold text.
        if (selIndex == position) {
            if (position == 0) {
                holder.ll.setBackgroundResource(R.drawable.border_rank_lv_sel);
            } else {
                holder.ll.setBackgroundColor(fColor("white"));
            }
            holder.tv.setSelected(true);
            holder.tv.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            if (position == 0) {
                holder.ll.setBackgroundResource(R.drawable.border_rank_lv_unsel);
            } else {
                holder.ll.setBackgroundColor(fColor("activityBg"));
            }
            holder.tv.setSelected(false);
            holder.tv.setTypeface(Typeface.create(holder.tv.getTypeface(), Typeface.NORMAL), Typeface.NORMAL);
            holder.tv.invalidate();
        }

        RankData data = (RankData) list.get(position);
        holder.tv.setText(data.title);

        return convertView;
    }

    class ViewHolder {
        private LinearLayout ll;
        private TextView tv;
    }
}
