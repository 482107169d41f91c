/*
 * Adapts a list of BookInfo into at most eight grid cells, each showing a cover, a book name and a
 * finished or ongoing label. The cell layout and each widget id are looked up by name through
 * ResUtils, so they depend on the Context passed to the constructor. Binding reads the book at the
 * cell's position, fills the widgets, hands the cover view to ImgUtils, and then attaches click
 * handling when a listener is set.
 */
package code.reader.app.home.page.mall;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import code.reader.bean.BookInfo;
import code.reader.common.callback.OnItemClickListener;
import code.reader.common.callback.OnItemLongClickListener;
import code.reader.common.glide.ImgUtils;
import code.reader.common.utils.ResUtils;

import java.util.List;

public class AdapterRvGrid extends RecyclerView.Adapter<AdapterRvGrid.MyViewHolder> {

    private Context context;
    private List<BookInfo> list;

    /**
     * Keeps the list reference as given; getItemCount and onBindViewHolder read this same list
     * each time they run.
     */
    public AdapterRvGrid(Context context, List<BookInfo> list) {
        this.context = context;
        this.list = list;
    }

    //item  recyclerview点击接口
    private OnItemClickListener listener;

    /**
     * Only cells bound after this call get the handler, because onBindViewHolder reads the field
     * at bind time.
     */
    public void setOnItemClickLitener(OnItemClickListener listener) {
        this.listener = listener;
    }

    private OnItemLongClickListener longListener;

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //创建ViewHolder，返回每一项的布局
        View inflate = LayoutInflater.from(parent.getContext()).inflate(ResUtils.getIdByName(context, "layout", "item_mall_grid"), parent, false);
        return new MyViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder bindHolder, final int position) {

        //绑定每一项的数据
        BookInfo bookInfo = list.get(position);
        bindHolder.tvName.setText(bookInfo.mBookName);

        // A flag of 1 shows 完结 with the label unselected, and any other value, such as 0, shows 连载
        // with it selected. Both branches set both the text and the selected state, so a recycled
        // holder never keeps the previous book's values.
        if (bookInfo.mFinshFlag == 1) {
            bindHolder.tvState.setSelected(false);
            bindHolder.tvState.setText("完结");
        } else {
            bindHolder.tvState.setSelected(true);
            bindHolder.tvState.setText("连载");
        }

        ImgUtils.setBookPic(context, bindHolder.imgBook, bookInfo);

        // When no listener is set this step is skipped, and the cell gets no new click handler.
        if (listener != null) {
            bindHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(bindHolder.itemView, position);

                }
            });
        }

        if (longListener != null) {
            bindHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    longListener.onItemLongClick(bindHolder.itemView, position);

                    return true;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Caps the count at eight: 12 books give 8, 5 books give 5, and a null list gives 0.
        // Positions above 7 are therefore never bound.
        return list != null ? list.size() > 8 ? 8 : list.size() : 0;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView imgBook;
        private TextView tvName;
        private TextView tvState;

        public MyViewHolder(View itemView) {
            super(itemView);
            //绑定界面控件
            imgBook = fView(itemView, "imgBook");
            tvName = fView(itemView, "tvName");
            tvState = fView(itemView, "tvState");
        }
    }

    /**
     * Turns the id name into a resource id through ResUtils with the adapter's Context, then finds
     * that child under the given view. The generic return lets callers assign the result to any
     * View subtype without a cast.
     */
    public <T extends View> T fView(View view, String id) {
        return view.findViewById(ResUtils.getIdByName(context, "id", id));
    }


}
