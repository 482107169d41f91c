/*
 * Shows a prompt that offers to open a membership. The close icon and the decline button only
 * dismiss it, while the open button calls the activity's openVip and then dismisses.
 */
package code.reader.nreader.page;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import code.reader.common.utils.ResUtils;

/**
 * 开通会员提示
 */

public class DialogOpenVipTip extends AlertDialog implements View.OnClickListener {
    private HReaderPageReaderActivity mActivity;
    private ImageView imgClose;
    private TextView tvNo;
    private TextView tvOpen;

    /**
     * Removes the title and uses a transparent background, looked up by name, so only the layout's
     * own card shows.
     */
    public DialogOpenVipTip(HReaderPageReaderActivity context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int id = ResUtils.getIdByName(getContext(), "color", "transparent");
        getWindow().setBackgroundDrawableResource(id);
        mActivity = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout id is resolved by name through the application context.
        setContentView(ResUtils.getIdByName(mActivity.getApplicationContext(), "layout", "dialog_listener_open_vip_tip"));
        // Back presses and taps outside are ignored, so only the three buttons can close the
        // prompt.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        initViews();
        initData();
        initListener();
    }


    private void initViews() {
        imgClose = fView("imgClose");
        tvNo = fView("tvNo");
        tvOpen = fView("tvOpen");
    }


    private void initData() {

    }

    private void initListener() {
        imgClose.setOnClickListener(this);
        tvNo.setOnClickListener(this);
        tvOpen.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == imgClose.getId()) {
            dismiss();
        }

        if (view.getId() == tvNo.getId()) {
            dismiss();
        }
        if (view.getId() == tvOpen.getId()) {
            mActivity.openVip();
            dismiss();
        }
    }

    private <T extends View> T fView(String id) {
        return findViewById(ResUtils.getIdByName(mActivity, "id", id));
    }
}
