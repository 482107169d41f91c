/*
 * Shows category names as a row of selectable text items and highlights only the row whose
 * position equals selIndex. Each bind attaches the owner's click listener to the row along with
 * that row's position. In this package's fragment, that listener calls setSelect, which redraws
 * every row so the highlight moves. The adapter keeps the owner's list reference, so items the
 * owner adds to that list appear after the next notify, and getSelClassify reads from the same
 * list.
 */
package code.reader.app.classify;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import code.reader.bean.CateGoryData;
import code.reader.common.callback.OnItemClickListener;
import code.reader.common.callback.OnItemLongClickListener;
import code.reader.common.utils.ResUtils;

import java.util.List;

public class AdapterRvClassify extends RecyclerView.Adapter<AdapterRvClassify.MyViewHolder> {

    private Context context;
    private List<CateGoryData> list;
    /**
     * Starts at 0, so the first item counts as selected before setSelect is ever called.
     */
    private int selIndex;
    private OnItemClickListener listener;
    private OnItemLongClickListener longListener;

    public AdapterRvClassify(Context context, List<CateGoryData> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Rebinds every row, because the previous index is overwritten here and the old row can't be
     * targeted on its own.
     */
    public void setSelect(int pos) {
        selIndex = pos;
        notifyDataSetChanged();
    }

    /**
     * Throws if the list has no item at selIndex, for example while it is still empty, so ask only
     * after categories have arrived.
     */
    public CateGoryData getSelClassify() {
        return list.get(selIndex);
    }

    public void setOnItemClickLitener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row layout is resolved by name at runtime through ResUtils, and the same layout name
        // serves both adapters in this package.
        View view = LayoutInflater.from(parent.getContext()).inflate(ResUtils.getIdByName(context, "layout", "item_classify"), parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder h, final int position) {
        CateGoryData bean = list.get(position);
        h.tvClassify.setText(bean.category);
        // Both branches are needed, because a recycled holder may still carry the selected state
        // from another position.
        if (position == selIndex) {
            h.tvClassify.setSelected(true);
        } else {
            h.tvClassify.setSelected(false);
        }
        // A listener set after a row is bound only takes effect once that row is bound again; the
        // captured position is the one from this bind.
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
        // A null list gives zero rows instead of failing.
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
     * Resolves the id by name and casts to whatever type the caller assigns to, so a wrong widget
     * type fails with ClassCastException at the assignment.
     */
    public <T extends View> T fView(View v, String id) {
        return (T) v.findViewById(ResUtils.getIdByName(context, "id", id));
    }

}
