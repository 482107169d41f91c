/*
 * Adapts a list of BookInfo into a ranked list of at most six rows, each with a cover, name,
 * author, finished or ongoing label and a one-based rank number. The first three positions also
 * get medal images from compiled drawables. The row layout and widget ids are looked up by name
 * through ResUtils, using the Context passed to the constructor. Binding reads the book at the
 * row's position, fills every widget, and then attaches click handling when a listener is set.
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

import com.cyvetec.reader.R;

import java.util.List;

public class AdapterRvHor extends RecyclerView.Adapter<AdapterRvHor.MyViewHolder> {

    private Context context;
    private List<BookInfo> list;

    public AdapterRvHor(Context context, List<BookInfo> list) {
        this.context = context;
        this.list = list;
    }

    //item  recyclerview点击接口
    private OnItemClickListener listener;

    /**
     * Set this before rows bind, because onBindViewHolder reads the field at that moment and rows
     * bound earlier do not get the handler.
     */
    public void setOnItemClickLitener(OnItemClickListener listener) {
        this.listener = listener;
    }

    private OnItemLongClickListener longListener;

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //创建ViewHolder，返回每一项的布局
        View inflate = LayoutInflater.from(parent.getContext()).inflate(ResUtils.getIdByName(context, "layout", "item_mall_hor"), parent, false);
        return new MyViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder bindHolder, final int position) {

        //绑定每一项的数据
        BookInfo bookInfo = list.get(position);
        bindHolder.tvAuthor.setText(bookInfo.mBookAuthor);
        bindHolder.tvName.setText(bookInfo.mBookName);

        // A flag of 1 gives 完结 with the label unselected, and any other value gives 连载 with it
        // selected. Both branches set both values, so recycled holders are fully overwritten.
        if (bookInfo.mFinshFlag == 1) {
            bindHolder.tvState.setSelected(false);
            bindHolder.tvState.setText("完结");
        } else {
            bindHolder.tvState.setSelected(true);
            bindHolder.tvState.setText("连载");
        }

        ImgUtils.setBookPic(context, bindHolder.imgBook, bookInfo);

        // Positions 0, 1 and 2 pick the first, second and third medal drawables. Any other
        // position matches no case and leaves the image unchanged, which the visibility step below
        // covers.
        switch (position) {
            case 0:
                bindHolder.imgSort.setImageResource(R.drawable.icon_mall_first);
                break;
            case 1:
                bindHolder.imgSort.setImageResource(R.drawable.icon_mall_second);
                break;
            case 2:
                bindHolder.imgSort.setImageResource(R.drawable.icon_mall_third);
                break;
        }

        // Visibility is set on every bind because holders are recycled. A holder that showed a
        // medal at position 1 and is rebound at position 4 gets hidden, and in the reverse case it
        // is shown again. INVISIBLE keeps the image's layout space.
        if (position > 2) {
            bindHolder.imgSort.setVisibility(View.INVISIBLE);
        } else {
            bindHolder.imgSort.setVisibility(View.VISIBLE);
        }

        // The rank is one-based: position 0 shows "1" and position 5 shows "6".
        bindHolder.tvSort.setText(String.valueOf(position + 1));

        if (listener != null) {
            bindHolder.itemView.setOnClickListener(view -> listener.onItemClick(bindHolder.itemView, position));
        }

        if (longListener != null) {
            bindHolder.itemView.setOnLongClickListener(view -> {
                longListener.onItemLongClick(bindHolder.itemView, position);
                return true;
            });
        }
    }

    @Override
    public int getItemCount() {
        // Caps the ranking at six: a list of 10 gives 6, a list of 4 gives 4, and null gives 0.
        // Only positions 0 to 5 are ever bound.
        return list != null ? list.size() > 6 ? 6 : list.size() : 0;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView imgBook;
        private ImageView imgSort;
        private TextView tvSort;
        private TextView tvName;
        private TextView tvAuthor;
        private TextView tvState;

        public MyViewHolder(View itemView) {
            super(itemView);
            //绑定界面控件
            imgBook = fView(itemView, "imgBook");
            imgSort = fView(itemView, "imgSort");
            tvSort = fView(itemView, "tvSort");
            tvName = fView(itemView, "tvName");
            tvAuthor = fView(itemView, "tvAuthor");
            tvState = fView(itemView, "tvState");
        }
    }

    /**
     * Finds a child of the given view by an id name that ResUtils resolves with the adapter's
     * Context. The return type is generic, so callers need no cast.
     */
    public <T extends View> T fView(View view, String id) {
        return view.findViewById(ResUtils.getIdByName(context, "id", id));
    }
}
