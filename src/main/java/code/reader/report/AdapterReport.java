/*
 * Backs a single-choice list in which each row shows one string from the data and shows its check
 * icon only on the row whose position matches the stored selection. Setting the selection redraws
 * every row, and getSelect returns the chosen row's string, or an empty string when nothing is
 * chosen.
 */
package code.reader.report;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import code.reader.common.base.MBaseAdapter;
import code.reader.widget.FontView;

import java.util.ArrayList;

public class AdapterReport extends MBaseAdapter {
	
	/**
	 * -1 means no row is chosen. Any other value is used as a list position, and getSelect does
	 * not check its range.
	 */
	private int selIndex = -1;

	public AdapterReport(Context context, ArrayList<String> data) {
		super(context, data);
	}
	
	public String getSelect(){
		if (selIndex!=-1) {
			return (String) list.get(selIndex);
		}else{
			return "";
		}
	}
	
	public void setSelect(int index){
		selIndex = index;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Views are found once per new row and kept in the holder tag, so recycled rows skip
			// the lookup.
			convertView = inflater.inflate(fLayoutId("item_report"), null);
			holder.tv = (TextView) fView(convertView, "tv");
			holder.fvCheck = (FontView) fView(convertView, "fvCheck");
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv.setText((String) list.get(position));
		// Visibility is set in both branches because a recycled row may still carry the check icon
		// from an earlier position.
		if (selIndex!=-1 && selIndex == position) {
			holder.fvCheck.setVisibility(View.VISIBLE);
		}else{
			holder.fvCheck.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	class ViewHolder {
		private TextView tv;
		private FontView fvCheck;
	}

}
