/*
 * Shows a dialog that the user cannot cancel, with a contact ID and a QR image that can be saved
 * or copied before the user is sent to the matching chat app. The constructor stores the type, the
 * ID and the image source, then sets up the window. onCreate inflates the layout by name, initView
 * binds and fills the views, and addListener wires the three buttons through setClick. Each
 * accepted tap goes to mClick, which dispatches on the view id; save and copy both end by
 * dismissing after trying to open the app chosen by type.
 */
package code.reader.common.dialog;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import code.reader.common.glide.ImgUtils;
import code.reader.common.utils.BitmapUtils;
import code.reader.common.utils.ResUtils;
import code.reader.widget.FontView;

import com.cyvetec.reader.wxapi.WXUtils;

public class DialogWxKF extends AlertDialog
{

	private RelativeLayout rlImg;
	private TextView tvWXID, tvSave, tvCopy;
	private ImageView imgEwm;
	private FontView fvClose;
	private String wxID, wxImg;
	private int type;// 1,个人微信 2、企业微信

	public DialogWxKF(Context context, int type, String wxID, String wxImg)
	{
		super(context);
		// This sits in the constructor because the window feature must be requested before
		// setContentView runs in onCreate. The empty BitmapDrawable replaces the default dialog
		// frame, so only the layout's own background shows.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setBackgroundDrawable(new BitmapDrawable());
		// The back key and outside taps don't close the dialog; only fvClose, a successful save or
		// a copy dismiss it.
		this.setCancelable(false);
		this.type = type;
		this.wxID = wxID;
		this.wxImg = wxImg;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The layout and view ids are looked up by name at runtime, so renaming dialog_wx_kf or
		// any of the ids must be matched in these strings.
		setContentView(ResUtils.getIdByName(getContext(), "layout", "dialog_wx_kf"));
		initView();
		addListener();
	}

	public void initView()
	{
		int rlImgId = ResUtils.getIdByName(getContext(), "id", "rlImg");
		int tvWXIDId = ResUtils.getIdByName(getContext(), "id", "tvWXID");
		int tvSaveId = ResUtils.getIdByName(getContext(), "id", "tvSave");
		int tvCopyId = ResUtils.getIdByName(getContext(), "id", "tvCopy");
		int imgEwmId = ResUtils.getIdByName(getContext(), "id", "imgEwm");
		int fvCloseId = ResUtils.getIdByName(getContext(), "id", "fvClose");
		rlImg = findViewById(rlImgId);
		tvWXID = findViewById(tvWXIDId);
		tvSave = findViewById(tvSaveId);
		tvCopy = findViewById(tvCopyId);
		imgEwm = findViewById(imgEwmId);
		fvClose = findViewById(fvCloseId);
		tvWXID.setText(wxID);
		// Any type other than 2 keeps the layout's default copy label.
		if (type == 2)
			tvCopy.setText("复制企业微信添加");
		ImgUtils.setImg(getContext(), imgEwm, wxImg, null, null);
	}

	public void addListener()
	{
		setClick(tvSave);
		setClick(tvCopy);
		setClick(fvClose);
	}

	protected void mClick(int id)
	{
		if (id == tvSave.getId())
		{
			// Saves a snapshot of the whole rlImg container, not just the QR image. On failure the
			// dialog stays open so the user can retry.
			boolean saved = BitmapUtils.saveImg(rlImg, getContext());
			if (!saved)
			{
				Toast.makeText(getContext(), "保存失败", Toast.LENGTH_SHORT).show();
				return;
			}
			// Only type 1 opens the personal app; every other value, not just 2, takes the
			// enterprise branch.
			if (type == 1)
			{
				if (!WXUtils.isInstallWX(getContext()))
				{
					Toast.makeText(getContext(), "您未安装微信", Toast.LENGTH_SHORT).show();
				} else
					WXUtils.openWX(getContext());
			} else
			{
				if (!WXUtils.isInstallQYWX(getContext()))
				{
					Toast.makeText(getContext(), "您未安装企业微信", Toast.LENGTH_SHORT).show();
				} else
					WXUtils.openQYWX(getContext());
			}
			// Dismissed whether or not the app was installed and opened.
			dismiss();
		}

		if (id == tvCopy.getId())
		{
			ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
			// 将文本内容放到系统剪贴板里。
			cmb.setPrimaryClip(ClipData.newPlainText("Label", wxID));
			if (type == 1)
			{
				if (!WXUtils.isInstallWX(getContext()))
				{
					Toast.makeText(getContext(), "您未安装微信", Toast.LENGTH_SHORT).show();
				} else
					WXUtils.openWX(getContext());
			} else
			{
				if (!WXUtils.isInstallQYWX(getContext()))
				{
					Toast.makeText(getContext(), "您未安装企业微信", Toast.LENGTH_SHORT).show();
				} else
					WXUtils.openQYWX(getContext());
			}
			dismiss();
		}

		if (id == fvClose.getId())
			dismiss();
	}

	/**
	 * Time of the last accepted click, shared by all three buttons.
	 */
	private long cTime = 0;

	private void setClick(View v)
	{
		v.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Taps within 300 ms of the last accepted one on any button are dropped and don't
				// move cTime. For example, if a tap is accepted at 1000, a tap at 1200 is ignored
				// and one at 1350 passes, since 350 ≥ 300.
				if (System.currentTimeMillis() - cTime < 300)
					return;
				cTime = System.currentTimeMillis();
				mClick(v.getId());
			}
		});
	}

}
