package code.reader.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import code.reader.common.base.MBaseAdapter;

import com.cyvetec.reader.R;

import java.util.ArrayList;

/**
 * 搜索联想词
 */
public class AdapterAutoWord extends MBaseAdapter {
    private Context context;
    private ArrayList<String> list;

    public AdapterAutoWord(Context context, ArrayList<String> list) {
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
            view = LayoutInflater.from(context).inflate(R.layout.item_auto_word, null);
            holder.tvName = (TextView) fView(view, "tvName");
            view.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        }
        holder.tvName.setText(list.get(position));
        return view;
    }

    class ViewHolder {
        private TextView tvName;
    }
}
