/*
 * Shows the books on the shelf as list rows, one row per BookInfo, using the project's base
 * adapter. getView inflates the "item_book_shelf" layout only when no recycled view is passed in,
 * and keeps its child views in a ViewHolder stored as the row's tag. Each row shows the name, the
 * author, a status label and a cover image.
 */
package code.reader.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import code.reader.bean.BookInfo;
import code.reader.common.base.MBaseAdapter;
import code.reader.common.glide.ImgUtils;

import java.util.ArrayList;

public class AdapterBookShelf extends MBaseAdapter {

    public Context context;
    public ArrayList<BookInfo> list;

    public AdapterBookShelf(Context context, ArrayList<BookInfo> list) {
        super(context);
        this.context = context;
        this.list = list;
    }

    /**
     * Swaps in the new list by reference and redraws at once. Changes made later to that same list
     * show up only after another refresh or notify.
     */
    public void refresh(ArrayList<BookInfo> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the adapter can be built before any data has loaded.
        return list == null ? 0 : list.size();
    }

    @Override
    public BookInfo getItem(int position) {
        return list == null ? null : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A recycled row already holds its ViewHolder in its tag, so inflation and the findView
        // lookups run only for new rows.
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(fLayoutId("item_book_shelf"), null);
            holder.imgPic = (ImageView) fView(convertView, "imgPic");
            holder.tvStatus = (TextView) fView(convertView, "tvStatus");
            holder.tvName = (TextView) fView(convertView, "tvName");
            holder.tvAuthor = (TextView) fView(convertView, "tvAuthor");
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        BookInfo info = list.get(position);
        holder.tvName.setText(info.mBookName);
        holder.tvAuthor.setText(info.mBookAuthor);
        // A flag of 0 shows "连载" with the label selected. Any other value, 1 or -1 alike, shows
        // "完结" with the label unselected.
        if (info.mFinshFlag == 0) {
            holder.tvStatus.setText("连载");
            holder.tvStatus.setSelected(true);
        } else {
            holder.tvStatus.setText("完结");
            holder.tvStatus.setSelected(false);
        }
        ImgUtils.setBookPic(context, holder.imgPic, info);
        return convertView;
    }

    class ViewHolder {
        ImageView imgPic;
        TextView tvName, tvAuthor;
        TextView tvStatus;
    }

}
