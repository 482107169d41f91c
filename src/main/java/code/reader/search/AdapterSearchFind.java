/*
 * Shows search results as a ranked list of at most ten books, each with name, author line, cover,
 * rank number with a badge, and up to three tags. getCount caps the row count while getItem and
 * getView index the full list, so positions stay in 0..9. Rows are recycled through a ViewHolder
 * stored as the view's tag. Every field, including tag visibility, is reset on each bind so a
 * reused row never keeps an earlier book's data.
 */
package code.reader.search;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import code.reader.bean.BookInfo;
import code.reader.common.base.MBaseAdapter;
import code.reader.common.glide.ImgUtils;

import com.cyvetec.reader.R;

import java.util.ArrayList;

public class AdapterSearchFind extends MBaseAdapter {
    private Context context;
    private ArrayList<BookInfo> list;

    public AdapterSearchFind(Context context, ArrayList<BookInfo> list) {
        super(context);
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        if (list == null)
            return 0;
        // With 25 results only the first 10 rows appear; with 4 results all 4 appear.
        return Math.min(list.size(), 10);
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view;
        if (convertView == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(fLayoutId("item_search_find"), null);
            holder.imgBook = (ImageView) fView(view, "imgBook");
            holder.imgSort = (ImageView) fView(view, "imgSort");
            holder.tvName = (TextView) fView(view, "tvName");
            holder.tvAuthor = (TextView) fView(view, "tvAuthor");
            holder.tvSort = (TextView) fView(view, "tvSort");
            holder.tvTag1 = (TextView) fView(view, "tvTag1");
            holder.tvTag2 = (TextView) fView(view, "tvTag2");
            holder.tvTag3 = (TextView) fView(view, "tvTag3");
            view.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        }
        BookInfo info = list.get(position);
        holder.tvName.setText(info.mBookName);
        holder.tvAuthor.setText("作者：" + info.mBookAuthor);
        ImgUtils.setBookPic(context, holder.imgBook, info);
        // Ranks are 1-based: position 0 shows "1" and position 9 shows "10".
        holder.tvSort.setText(String.valueOf(position + 1));
        // Positions 0 to 2 get their own badges; every row from position 3 on shares the fourth
        // badge.
        switch (position) {
            case 0:
                holder.imgSort.setImageResource(R.drawable.icon_mall_first);
                break;
            case 1:
                holder.imgSort.setImageResource(R.drawable.icon_mall_second);
                break;
            case 2:
                holder.imgSort.setImageResource(R.drawable.icon_mall_third);
                break;
            default:
                holder.imgSort.setImageResource(R.drawable.icon_mall_fourth);
                break;
        }
        // The tag string is comma-separated and only its first three parts are shown, so "a,b,c,d"
        // fills three tag views and drops "d".
        if (!TextUtils.isEmpty(info.tag)) {
            String[] tags = info.tag.split(",");
            if (tags.length == 1) {
                holder.tvTag1.setVisibility(View.VISIBLE);
                holder.tvTag2.setVisibility(View.GONE);
                holder.tvTag3.setVisibility(View.GONE);
                holder.tvTag1.setText(tags[0]);
            } else if (tags.length == 2) {
                holder.tvTag1.setVisibility(View.VISIBLE);
                holder.tvTag2.setVisibility(View.VISIBLE);
                holder.tvTag3.setVisibility(View.GONE);
                holder.tvTag1.setText(tags[0]);
                holder.tvTag2.setText(tags[1]);
            } else if (tags.length >= 3) {
                holder.tvTag1.setVisibility(View.VISIBLE);
                holder.tvTag2.setVisibility(View.VISIBLE);
                holder.tvTag3.setVisibility(View.VISIBLE);
                holder.tvTag1.setText(tags[0]);
                holder.tvTag2.setText(tags[1]);
                holder.tvTag3.setText(tags[2]);
            } else {
                holder.tvTag1.setVisibility(View.GONE);
                holder.tvTag2.setVisibility(View.GONE);
                holder.tvTag3.setVisibility(View.GONE);
            }
        } else {
            holder.tvTag1.setVisibility(View.GONE);
            holder.tvTag2.setVisibility(View.GONE);
            holder.tvTag3.setVisibility(View.GONE);
        }
        return view;
    }

    class ViewHolder {
        private ImageView imgBook;
        private ImageView imgSort;
        private TextView tvName;
        private TextView tvAuthor;
        private TextView tvSort;
        private TextView tvTag1;
        private TextView tvTag2;
        private TextView tvTag3;
    }
}
