/*
 * Binds a list of BookInfo entries to vertical book rows and shows at most six of them.
 * onCreateViewHolder inflates the row layout and MyViewHolder finds its child views by name
 * through fView. onBindViewHolder fills in the title, description, author, status, score, cover
 * and up to three tags. It also attaches the click handlers that were set before that bind. The
 * list is read at bind time, so changes to it appear only after the adapter is notified.
 */
package code.reader.app.home.page.mall;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import code.reader.bean.BookInfo;
import code.reader.common.base.TApplication;
import code.reader.common.callback.OnItemClickListener;
import code.reader.common.callback.OnItemLongClickListener;
import code.reader.common.glide.ImgUtils;
import code.reader.common.utils.ResUtils;
import code.reader.common.utils.StringUtils;

import com.cyvetec.reader.R;

import java.util.List;

public class AdapterRvVer extends RecyclerView.Adapter<AdapterRvVer.MyViewHolder> {

    private Context context;
    private List<BookInfo> list;

    private OnItemClickListener listener;
    /**
     * Call this before rows are bound, because onBindViewHolder attaches a click handler only when
     * a listener is present at that moment.
     */
    public void setOnItemClickLitener(OnItemClickListener listener) {
        this.listener = listener;
    }
    private OnItemLongClickListener longListener;


    public AdapterRvVer(Context context, List<BookInfo> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout is looked up through ResUtils by its type and name strings rather than by a
        // generated constant.
        View view = LayoutInflater.from(parent.getContext()).inflate(ResUtils.getIdByName(context, "layout", "item_mall_ver"), parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder,final int position) {
        BookInfo bookInfo = list.get(position);
        holder.tvName.setText(bookInfo.mBookName);
        holder.tvDesc.setText(bookInfo.mBookDes);
        holder.tvAuthor.setText(bookInfo.mBookAuthor);
        //是否完结
        if (bookInfo.mFinshFlag == 1) {
            holder.tvState.setSelected(false);
            holder.tvState.setText("完结");
        } else {
            holder.tvState.setSelected(true);
            holder.tvState.setText("连载");
        }
        //评分
        if(!StringUtils.isEmpty(bookInfo.score) && !"NONE".equals(bookInfo.score.toUpperCase())) holder.tvFen.setText(TApplication.instance.getString(R.string.fen,bookInfo.score));
        else holder.tvFen.setText("");
        //封面图
        ImgUtils.setBookPic(context,holder.imgBook, bookInfo);
        //标签
        if(!TextUtils.isEmpty(bookInfo.tag)){
            // Only the first three comma-separated tags are shown. A non-empty tag string can
            // still give zero parts: ",".split(",") returns an empty array because trailing empty
            // strings are dropped, so it reaches the last else and all three tags are hidden.
            String[] tag = bookInfo.tag.split(",");
            if(tag.length == 1){
                holder.tvTag1.setVisibility(View.VISIBLE);
                holder.tvTag2.setVisibility(View.GONE);
                holder.tvTag3.setVisibility(View.GONE);
                holder.tvTag1.setText(tag[0]);
            }else if(tag.length == 2){
                holder.tvTag1.setVisibility(View.VISIBLE);
                holder.tvTag2.setVisibility(View.VISIBLE);
                holder.tvTag3.setVisibility(View.GONE);
                holder.tvTag1.setText(tag[0]);
                holder.tvTag2.setText(tag[1]);
            }else if(tag.length >= 3){
                holder.tvTag1.setVisibility(View.VISIBLE);
                holder.tvTag2.setVisibility(View.VISIBLE);
                holder.tvTag3.setVisibility(View.VISIBLE);
                holder.tvTag1.setText(tag[0]);
                holder.tvTag2.setText(tag[1]);
                holder.tvTag3.setText(tag[2]);
            }else{
                holder.tvTag1.setVisibility(View.GONE);
                holder.tvTag2.setVisibility(View.GONE);
                holder.tvTag3.setVisibility(View.GONE);
            }
        }else{
            holder.tvTag1.setVisibility(View.GONE);
            holder.tvTag2.setVisibility(View.GONE);
            holder.tvTag3.setVisibility(View.GONE);
        }
        // Each handler reports the position that was passed to this bind call.
        if(listener != null) holder.itemView.setOnClickListener(view -> listener.onItemClick(holder.itemView,position));
        if(longListener != null) holder.itemView.setOnLongClickListener(view -> {
            longListener.onItemLongClick(holder.itemView,position);
            return true;
        });
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView imgBook;
        private TextView tvName;
        private TextView tvDesc;
        private TextView tvTag1;
        private TextView tvTag2;
        private TextView tvTag3;
        private TextView tvFen;
        private TextView tvState;
        private TextView tvAuthor;

        public MyViewHolder(View itemView) {
            super(itemView);
            imgBook = fView(itemView,"imgBook");
            tvName = fView(itemView,"tvName");
            tvDesc = fView(itemView,"tvDesc");
            tvTag1 = fView(itemView,"tvTag1");
            tvTag2 = fView(itemView,"tvTag2");
            tvTag3 = fView(itemView,"tvTag3");
            tvFen = fView(itemView,"tvFen");
            tvState = fView(itemView,"tvState");
            tvAuthor = fView(itemView,"tvAuthor");
        }
    }

    @Override
    public int getItemCount() {
        if (list != null) {
            // Caps the row count at six. For example, a list of 10 books shows rows 0 to 5 only,
            // and a null list counts as empty.
            if(list.size() > 6) return 6;
            return list.size();
        } else {
            return 0;
        }
    }

    /**
     * Generic so that callers get the view type they assign to without a cast. The id is resolved
     * from its name through ResUtils with the adapter's context.
     */
    public <T extends View> T fView(View view, String id){
        return view.findViewById(ResUtils.getIdByName(context,"id", id));
    }
}
