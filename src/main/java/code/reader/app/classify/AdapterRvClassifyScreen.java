/*
 * Shows filter options as a row of selectable labels and remembers one selected index. Each
 * entry's name is displayed, and its value is what getSelValue hands to the caller. The owner
 * fills the list before creating the adapter, calls setSelect to pick a default, and sets a click
 * listener that moves the selection. The adapter then reads the chosen filter code on demand.
 */
package code.reader.app.classify;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import code.reader.bean.ClassifyScreen;
import code.reader.common.callback.OnItemClickListener;
import code.reader.common.callback.OnItemLongClickListener;
import code.reader.common.utils.ResUtils;

import java.util.List;

public class AdapterRvClassifyScreen extends RecyclerView.Adapter<AdapterRvClassifyScreen.MyViewHolder> {

    private Context context;
    private List<ClassifyScreen> list;
    /**
     * Defaults to 0, which in this package's fragment is the "all" entry of each filter list.
     */
    private int selIndex;
    private OnItemClickListener listener;
    private OnItemLongClickListener longListener;

    public AdapterRvClassifyScreen(Context context, List<ClassifyScreen> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Refreshes every row so the old highlight clears and the new one shows.
     */
    public void setSelect(int pos) {
        selIndex = pos;
        notifyDataSetChanged();
    }

    /**
     * Returns the code of the selected entry rather than its label, and throws if the list has no
     * item at selIndex.
     */
    public String getSelValue() {
        return list.get(selIndex).value;
    }

    public void setOnItemClickLitener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Shares the item_classify row layout with the category adapter, found by name at runtime.
        View view = LayoutInflater.from(parent.getContext()).inflate(ResUtils.getIdByName(context, "layout", "item_classify"), parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder h, final int position) {
        ClassifyScreen bean = list.get(position);
        h.tvClassify.setText(bean.name);
        // The selected flag is set explicitly in both cases, because holders are reused across
        // positions.
        if (position == selIndex) {
            h.tvClassify.setSelected(true);
        } else {
            h.tvClassify.setSelected(false);
        }
        // The click handler captures the position from this bind and reports it, together with the
        // row view, to the owner's listener.
        if (listener != null) {
            h.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    listener.onItemClick(h.itemView, position);
                }
            });
        }
        if (longListener != null) {
            h.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    longListener.onItemLongClick(h.itemView, position);
                    return true;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 when no list was supplied.
        return list != null ? list.size() : 0;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView tvClassify;

        public MyViewHolder(View itemView) {
            super(itemView);

            tvClassify = fView(itemView, "tvClassify");
        }
    }

    /**
     * Looks up a child view by its resource name and casts it to the caller's expected type.
     */
    public <T extends View> T fView(View v, String id) {
        return (T) v.findViewById(ResUtils.getIdByName(context, "id", id));
    }

}
