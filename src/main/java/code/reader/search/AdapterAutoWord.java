/*
 * Adapter for suggested search words: it keeps the hot-word adapter's list and lookups and only
 * supplies a row view of a single line of text.
 */
package code.reader.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvetec.reader.R;

import java.util.ArrayList;

/**
 * 搜索联想词: the hot-word list's adapter, with a plain text row.
 */
public class AdapterAutoWord extends AdapterHot {

    public AdapterAutoWord(Context context, ArrayList<String> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, so the text must be set on every call. A new row is
        // inflated without a parent.
        View view = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.item_auto_word, null);
        ((TextView) fView(view, "tvName")).setText((String) getItem(position));
        return view;
    }
}
