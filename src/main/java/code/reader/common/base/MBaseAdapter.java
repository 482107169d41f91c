/*
 * Base list adapter over a raw ArrayList that subclasses render. It supplies the count, the items
 * and position-based ids, plus helpers that resolve view ids, layouts, strings and colors by
 * resource name through ResUtils.
 */
package code.reader.common.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;

import code.reader.common.utils.ResUtils;

import java.util.ArrayList;

public abstract class MBaseAdapter extends BaseAdapter {
    protected ArrayList list;
    protected Context mContext;
    protected LayoutInflater inflater;

    public MBaseAdapter(Context ct) {
        mContext = ct;
        inflater = LayoutInflater.from(mContext);
    }

    public MBaseAdapter(Context ct, ArrayList mlist) {
        this(ct);
        list = mlist;
    }

    @Override
    public int getCount() {
        // A null list, as the single-argument constructor leaves it, counts as empty.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so an item's id changes when it moves.
        return position;
    }

    public int fID(String value) {
        return ResUtils.getIdByName(mContext, "id", value);
    }

    public <T extends View> T fView(View convertView, String value) {
        int id = fID(value);
        return convertView.findViewById(id);
    }

    public int fLayoutId(String value) {
        return ResUtils.getIdByName(mContext, "layout", value);
    }

    /**
     * Resolves the string id by name first, then reads the text through ResUtils.resStr.
     */
    public String fString(String s) {
        int stringId = ResUtils.getIdByName(mContext, "string", s);
        return ResUtils.resStr(stringId);
    }

    public int fColor(String s) {
        int colorId = ResUtils.getIdByName(mContext, "color", s);
        return ResUtils.resColor(colorId);
    }

}
