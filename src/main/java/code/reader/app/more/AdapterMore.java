/*
 * Binds a list of BookInfo entries to ListView rows. Each new row inflates a layout looked up by
 * name and caches its child views in a ViewHolder stored as the view's tag. The list is the
 * caller's own ArrayList, held by reference, so callers change it in place and then call
 * notifyDataSetChanged; getCount reads its size each time. Each row shows the name, author,
 * description, cover image, two completion labels, an optional score and up to three tags. A top
 * or bottom spacer appears only on the first and last rows.
 */
package code.reader.app.more;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import code.reader.bean.BookInfo;
import code.reader.common.base.MBaseAdapter;
import code.reader.common.base.TApplication;
import code.reader.common.glide.ImgUtils;
import code.reader.common.utils.StringUtils;

import com.cyvetec.reader.R;

import java.util.ArrayList;

public class AdapterMore extends MBaseAdapter {

    private Context context;
    private ArrayList<BookInfo> list;

    public AdapterMore(Context context, ArrayList<BookInfo> list) {
        super(context);
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view shows no rows.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are plain positions, so an item's id changes when items before it are added or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are recycled. Only a fresh row inflates the layout and looks up its children; a
        // reused row gets its holder back from the tag set below.
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    fLayoutId("item_more"), null);
            holder.imgBook = (ImageView) fView(convertView, "imgBook");
            holder.tvName = (TextView) fView(convertView, "tvName");
            holder.tvDesc = (TextView) fView(convertView, "tvDesc");
            holder.tvStatus = (TextView) fView(convertView, "tvStatus");
            holder.tvAuthor = (TextView) fView(convertView, "tvAuthor");
            holder.viewTop = fView(convertView, "viewTop");
            holder.viewBottom = fView(convertView, "viewBottom");

            holder.tvTag1 = (TextView) fView(convertView, "tvTag1");
            holder.tvTag2 = (TextView) fView(convertView, "tvTag2");
            holder.tvTag3 = (TextView) fView(convertView, "tvTag3");
            holder.tvFen = (TextView) fView(convertView, "tvFen");

            holder.tvState = (TextView) fView(convertView, "tvState");

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        BookInfo info = list.get(position);
        // The spacers depend only on position: row 0 shows the top one, the last row shows the
        // bottom one, and all other rows show neither. In a one-item list the first branch wins,
        // so only the top spacer shows.
        if (0 == position) {
            holder.viewTop.setVisibility(View.VISIBLE);
            holder.viewBottom.setVisibility(View.GONE);
        } else if (position == list.size() - 1) {
            holder.viewTop.setVisibility(View.GONE);
            holder.viewBottom.setVisibility(View.VISIBLE);
        } else {
            holder.viewTop.setVisibility(View.GONE);
            holder.viewBottom.setVisibility(View.GONE);
        }

        holder.tvName.setText(info.mBookName);
        holder.tvAuthor.setText(info.mBookAuthor);
        holder.tvDesc.setText(info.mBookDes);

        // An mFinshFlag of 0 gives the ongoing status text ("连载中"); any other value gives the
        // finished one ("已完结").
        if (0 == info.mFinshFlag) {
            holder.tvStatus.setText("连载中");
        } else {
            holder.tvStatus.setText("已完结");
        }
        ImgUtils.setBookPic(context, holder.imgBook, info);
        // This label tests for 1 rather than 0. A flag of 2 would show the finished status above
        // but the ongoing label and selected state here.
        if (info.mFinshFlag == 1) {
            holder.tvState.setSelected(false);
            holder.tvState.setText("完结");
        } else {
            holder.tvState.setSelected(true);
            holder.tvState.setText("连载");
        }

        // The score is shown through the fen string resource only when it is non-empty and not
        // "none" in any letter case. Otherwise the text is cleared, so a recycled row drops the
        // previous book's score.
        if (!StringUtils.isEmpty(info.score) && !"NONE".equals(info.score.toUpperCase())) {
            holder.tvFen.setText(TApplication.instance.getString(R.string.fen, info.score));
        } else holder.tvFen.setText("");

        // Tags come as one comma-separated string. The first three pieces fill the three tag views
        // and the rest are ignored, e.g. "a,b,c,d" shows a, b and c.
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
                // String.split drops trailing empty pieces, so a tag string of only commas such as
                // ",," yields zero pieces and ends here with all tags hidden.
                holder.tvTag1.setVisibility(View.GONE);
                holder.tvTag2.setVisibility(View.GONE);
                holder.tvTag3.setVisibility(View.GONE);
            }
        } else {
            holder.tvTag1.setVisibility(View.GONE);
            holder.tvTag3.setVisibility(View.GONE);
            holder.tvTag2.setVisibility(View.GONE);
        }


        return convertView;
    }

    /**
     * Caches a row's child views so that getView does not search the layout again when the row is
     * reused.
     */
    class ViewHolder {
        private ImageView imgBook;
        private TextView tvName;
        private TextView tvDesc;
        private TextView tvStatus;
        private TextView tvAuthor;
        private View viewTop;
        private View viewBottom;
        private TextView tvTag1, tvTag2, tvTag3, tvState, tvFen;
    }
}
