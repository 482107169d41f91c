/*
 * List adapter that renders a book's ChapInfo list as chapter rows. Each row shows the chapter
 * name and shows the free label only when getIsVIP() is not 1. The name colour depends on whether
 * the chapter's file already exists on disk. The chapter whose id matches the value passed to
 * setChaptID is drawn in orange with a scrolling name. That id is only read inside getView, so a
 * change shows up on rows as they are next drawn.
 */
package code.reader.bookInfo;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import code.reader.bean.ChapInfo;
import code.reader.common.base.MBaseAdapter;
import code.reader.common.utils.FileUtils;
import code.reader.common.utils.ResUtils;
import code.reader.nreader.page.HReaderBookInfoUtils;
import code.reader.widget.FontView;

import java.util.List;

public class AdapterChapList extends MBaseAdapter {

    private Context mContext = null;
    private List<ChapInfo> mBookList = null;
    private String mBookId = ""; // 书本ID
    /**
     * -1 disables highlighting; any other value is compared against ChapInfo.getChapId() for each
     * row.
     */
    private int chaptID = -1; // 当前章节的ID

    public AdapterChapList(Context mContext, String bookId, List<ChapInfo> list) {
        super(mContext); // 将上下文传递给父类。
        this.mContext = mContext;
        this.mBookId = bookId;
        this.mBookList = list;
    }

    /**
     * 设置要高亮显示的chaptid
     */
    public void setChaptID(int id) {
        this.chaptID = id;
    }

    @Override
    //初始化成员数量
    public int getCount() {
        // A null list yields zero rows, so getView never indexes into it.
        return mBookList == null ? 0 : mBookList.size();
    }

    @Override
    //获取章节列表的item
    public Object getItem(int position) {
        // Returns null only for a null list; an out-of-range position still throws from List.get.
        return mBookList == null ? null : mBookList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are list positions, not chapter ids.
        return position;
    }

    @Override
    //初始化视图
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // New views get a holder stored in the tag, and recycled ones reuse it, avoiding repeated
        // view lookups.
        if (convertView == null) { // if it's not recycled, instantiate and initialize
            // 将布局"hreader_chapter_list_item"初始化为一个View

            convertView = LayoutInflater.from(mContext).inflate(fLayoutId("hreader_chapter_list_item"), null);
            holder = new ViewHolder();
            holder.tvChapName = (TextView) fView(convertView, "chapter_id");
            holder.fvIsFree = (FontView)fView( convertView, "fv_isFree");
            convertView.setTag(holder);
        }
        else { // else recycle old view, no unnecessary class instantiated
            holder = (ViewHolder) convertView.getTag();
        }
        // 设置内部显示内容
        ChapInfo ci = mBookList.get(position);
        String chapName = ci.getChapName();

        holder.tvChapName.setText(chapName);
        // INVISIBLE keeps the label's space so names stay aligned. Both branches are needed
        // because a recycled row keeps its previous visibility.
        if(ci.getIsVIP()==1){ //1 vip   是vip  章节不显示免费标签  不是vip   就是免费   显示
            holder.fvIsFree.setVisibility(View.INVISIBLE);
        }else
        {
            holder.fvIsFree.setVisibility(View.VISIBLE);
        }

        // 本地是否已经存在
        String chapterPathName = HReaderBookInfoUtils.getChapterFilePath(mBookId, ci.getChapId() + "");
        if (FileUtils.isExist(chapterPathName)) {
            int colorId = ResUtils.getIdByName(mContext, "color", "per87Black");
            holder.tvChapName.setTextColor(ResUtils.resColor(colorId));
        }
        else {
            int colorId = ResUtils.getIdByName(mContext, "color", "per54Black");
            holder.tvChapName.setTextColor(ResUtils.resColor(colorId));
        }


        // Every row is first reset to unselected, so a recycled view that was highlighted stops
        // scrolling; a MARQUEE name only scrolls while selected.
        holder.tvChapName.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        holder.tvChapName.setMarqueeRepeatLimit(-1);
        holder.tvChapName.setSelected(false);

        // 高亮显示
        if (chaptID != -1) {
            // This overrides the colour chosen above. With chaptID 12, only the row whose chapId
            // is 12 turns orange and scrolls.
            if (ci.getChapId() == chaptID) {
                //设置字体颜色
                holder.tvChapName.setTextColor(Color.parseColor("#FD930F"));
                //文字滚动的方式是首尾相连的滚动
                holder.tvChapName.setSelected(true);
                holder.tvChapName.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                holder.tvChapName.setMarqueeRepeatLimit(-1);
            }else {
                holder.tvChapName.setSelected(false);
            }
        }

        return convertView;
    }

    /**
     * Caches the row's two child views in the convertView tag.
     */
    public static final class ViewHolder {
        public TextView tvChapName = null;
        public FontView fvIsFree = null;
    }

}
