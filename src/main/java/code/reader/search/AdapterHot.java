/*
 * Supplies the rows of a hot-search keyword list, each showing one keyword string from the
 * constructor's list next to an icon. getView inflates a row layout only when no recycled view is
 * offered, keeps its two child views in a ViewHolder stored as the view's tag, and rebinds the
 * icon and text on every call.
 */
package code.reader.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import code.reader.common.base.MBaseAdapter;

import com.cyvetec.reader.R;

import java.util.ArrayList;

public class AdapterHot extends MBaseAdapter {
    private Context context;
    private ArrayList<String> list;

    public AdapterHot(Context context, ArrayList<String> list) {
        super(context);
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        if (list == null)
            return 0;
        return list.size();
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
            view = LayoutInflater.from(context).inflate(R.layout.item_search_hot, null);
            holder.imgIcon = (ImageView) fView(view, "imgIcon");
            holder.tvName = (TextView) fView(view, "tvName");
            view.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        }
        // The icon follows the clock value modulo 3 at bind time, not the position, so the same
        // row may show a different icon each time it is rebound.
        if (System.currentTimeMillis() % 3 == 0)
            holder.imgIcon.setImageResource(R.drawable.icon_search_x);
        else if (System.currentTimeMillis() % 3 == 1)
            holder.imgIcon.setImageResource(R.drawable.icon_search_j);
        else if (System.currentTimeMillis() % 3 == 2)
            holder.imgIcon.setImageResource(R.drawable.icon_search_r);
        holder.tvName.setText(list.get(position));
        return view;
    }

    class ViewHolder {
        private ImageView imgIcon;
        private TextView tvName;
    }
}
