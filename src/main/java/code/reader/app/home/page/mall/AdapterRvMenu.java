/*
 * Shows the home page shortcut menu: each MenuData is drawn with its name and with an icon chosen
 * by matching that name, and any unmatched name gets a placeholder image. A tap is forwarded to
 * the listener set through setOnItemClickLitener, together with the bound position. The click
 * handler is attached only when a listener exists at bind time, so the listener must be set before
 * the rows are bound. At most ten entries are shown.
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

import code.reader.bean.MenuData;
import code.reader.common.callback.OnItemClickListener;
import code.reader.common.callback.OnItemLongClickListener;
import code.reader.common.utils.ResUtils;

import java.util.List;

public class AdapterRvMenu extends RecyclerView.Adapter<AdapterRvMenu.MyViewHolder> {

    private Context context;
    /**
     * Kept by reference. A null list gives a count of zero.
     */
    private List<MenuData> list;

    public AdapterRvMenu(Context context, List<MenuData> list) {
        this.context = context;
        this.list = list;
    }

    private OnItemClickListener listener;

    public void setOnItemClickLitener(OnItemClickListener listener) {
        this.listener = listener;
    }

    private OnItemLongClickListener longListener;

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(ResUtils.getIdByName(context, "layout", "item_mall_menu"), parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final MenuData menuData = list.get(position);
        holder.tvMenu.setText(menuData.menuName);
        // The placeholder image is the default, and each name check below may replace it.
        int imgRes = ResUtils.getIdByName(context, "drawable", "img_book_none");
        if (!TextUtils.isEmpty(menuData.menuName) && menuData.menuName.equals("榜单")) {
            imgRes = ResUtils.getIdByName(context, "drawable", "icon_menu_rank");
        }
        if (!TextUtils.isEmpty(menuData.menuName) && menuData.menuName.equals("分类")) {
            imgRes = ResUtils.getIdByName(context, "drawable", "icon_menu_classify");
        }
        if (!TextUtils.isEmpty(menuData.menuName) && menuData.menuName.equals("故事会")) {
            imgRes = ResUtils.getIdByName(context, "drawable", "icon_menu_story");
        }
        if (!TextUtils.isEmpty(menuData.menuName) && menuData.menuName.equals("完结")) {
            imgRes = ResUtils.getIdByName(context, "drawable", "icon_menu_over");
        }
        holder.imgMenu.setImageResource(imgRes);

        // 如果设置了回调，则设置点击事件
        if (listener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the position captured at bind time, which is the entry's index in
                    // list.
                    listener.onItemClick(holder.itemView, position);
                }
            });
        }

        if (longListener != null) {
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    longListener.onItemLongClick(holder.itemView, position);
                    // Returns true, so the long press is consumed and does not also trigger other
                    // handling.
                    return true;
                }
            });
        }
    }


    @Override
    public int getItemCount() {
        if (list != null) {
            // The count is capped at ten. For example, twelve entries show only the first ten, and
            // the last two are never bound.
            if (list.size() > 10) {
                return 10;
            }
            return list.size();
        }
        return 0;
    }

    /**
     * Same name-based lookup as the mall adapter, resolved with this adapter's context.
     */
    public <T extends View> T fView(View view, String name) {
        return view.findViewById(ResUtils.getIdByName(context, "id", name));
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private ImageView imgMenu;
        private TextView tvMenu;

        public MyViewHolder(View view) {
            super(view);
            imgMenu = fView(view, "imgMenu");
            tvMenu = fView(view, "tvMenu");
        }
    }

}
