/*
 * Dialog that lists the given strings for single choice through AdapterReport. Tapping a row marks
 * it; OK passes the marked string, or an empty string when none is marked, to the IChoiceReport
 * listener and closes; Cancel only closes. In onCreate the layout and view ids are looked up by
 * name through ResUtils before the listeners are attached. Each time the window gains focus it is
 * set to 80% of screen width, and its height is capped.
 */
package code.reader.report;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import code.reader.common.callback.IChoiceReport;
import code.reader.common.utils.ResUtils;

import java.util.ArrayList;

public class DialogReport extends AlertDialog implements android.view.View.OnClickListener, AdapterView.OnItemClickListener {
	
	private ListView lv;
	private TextView tvCancle;
	private TextView tvOK;
	private ArrayList<String> list = new ArrayList<String>();
	private AdapterReport adapter;
	private Context context;
	private IChoiceReport choiceListener;

	public DialogReport(Context context,ArrayList<String> list,IChoiceReport choiceListener) {
		super(context);
		this.context = context;
		this.choiceListener = choiceListener;
		// The list is copied, so later changes to the caller's list do not reach the adapter.
		this.list.clear();
		this.list.addAll(list);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The default window background is replaced with an empty BitmapDrawable, leaving the
		// layout's own background to show.
		this.getWindow().setBackgroundDrawable(new BitmapDrawable());
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResUtils.getIdByName(context, "layout", "dialog_report"));
		initView();
		addListener();
	}

	private void initView() {
		lv = (ListView) findViewById(ResUtils.getIdByName(context, "id", "lv"));
		tvCancle = (TextView) findViewById(ResUtils.getIdByName(context, "id", "tvCancle"));
		tvOK = (TextView) findViewById(ResUtils.getIdByName(context, "id", "tvOK"));
		adapter = new AdapterReport(getContext(), list);
		lv.setAdapter(adapter);
	}
	
	private void addListener(){
		tvCancle.setOnClickListener(this);
		tvOK.setOnClickListener(this);
		lv.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == tvCancle.getId()) {
			dismiss();
		}
		if (v.getId() == tvOK.getId()) {
			// If no row was tapped, the listener receives an empty string.
			choiceListener.choice(adapter.getSelect());
			dismiss();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		adapter.setSelect(position);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {		
		super.onWindowFocusChanged(hasFocus);
    	// The size is set only when focus is gained; losing focus leaves the window unchanged.
    	if (!hasFocus) return;
    	Window dialogWindow = getWindow();
     	DisplayMetrics d = this.getContext().getResources().getDisplayMetrics(); // 获取屏幕尺寸
		WindowManager.LayoutParams p = dialogWindow.getAttributes();
		int viewHeight = dialogWindow.getDecorView().getHeight();
		int halfHeight = 0;
		// The height is capped only when the decor view is at least 0.6 of the screen height. On a
		// 2000 px screen the limit is 1200, so a 1500 px dialog becomes 1200 and a 900 px one
		// keeps its height.
		if (viewHeight >= (int) (d.heightPixels*1.2/2)) {
			halfHeight = (int) (d.heightPixels*1.2/2);
			p.height = halfHeight;
		}
		p.width = (int) (d.widthPixels * 0.8); // 宽度设置为屏幕的0.8
		dialogWindow.setAttributes(p);
	}

}
