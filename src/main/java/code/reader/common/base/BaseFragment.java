/*
 * Base for fragments hosted by a BaseActivity. It inflates the subclass layout and, once the view
 * exists, runs the subclass hooks init, addListener and getData in that order; initData runs
 * later, once the activity is created. The root view is kept so fView can find children by
 * resource name. Clicks pass through a shared debounce to mClick, page start and end go to
 * analytics on resume and pause, and one progress dialog at a time is shown on the UI thread.
 */
package code.reader.common.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import code.reader.common.utils.ResUtils;
import code.reader.common.utils.ViewUtils;
import code.reader.pop.DialogProgress;

import com.umeng.analytics.MobclickAgent;

public abstract class BaseFragment extends Fragment {
    /**
     * Set in onAttach; showShort and both progress-dialog methods depend on it.
     */
    protected BaseActivity mActivity;

    /**
     * Stored in onViewCreated; fView searches it, so fView only works from that point on.
     */
    private View view;

    public void showShort(CharSequence str) {
        ViewUtils.toast(mActivity, str.toString(), Toast.LENGTH_SHORT);
    }

    /**
     * Time of the last accepted click, shared by every view passed to setClick, so a tap on one
     * view blocks taps on all of them for the next 300 ms.
     */
    private long cTime = 0;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host to be a BaseActivity; any other host throws
        // ClassCastException here.
        mActivity = (BaseActivity) context;
    }

    protected void setClick(final View vClick) {
        vClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ignore clicks that follow the previous one within 300 ms
                if (System.currentTimeMillis() - cTime < 300L) {
                    return;
                }
                cTime = System.currentTimeMillis();
                mClick(v.getId());
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(setView(), container, false);
        return rootView;
    }

    public <T extends View> T fView(String value) {
        int layoutId = ResUtils.getIdByName(getContext(), "id", value);
        return view.findViewById(layoutId);
    }

    public int fLayoutId(String value) {
        return ResUtils.getIdByName(getContext(), "layout", value);
    }

    public int fDimenId(String value) {
        return ResUtils.getIdByName(getContext(), "dimen", value);
    }

    public int fDrawableId(String value) {
        return ResUtils.getIdByName(getContext(), "drawable", value);
    }


    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        view = v;
        // getData runs here, before onActivityCreated calls initData, so it cannot rely on state
        // that initData sets.
        init(v);
        addListener();
        getData();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The simple class name is the page key, and onPause must send the same key so that start
        // and end pair up.
        MobclickAgent.onPageStart(getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    abstract protected int setView();

    abstract protected void init(View root);

    abstract protected void initData(Bundle savedInstanceState);

    abstract protected void getData();

    abstract protected void addListener();

    abstract protected void mClick(int id);


    /**
     * Only one dialog is kept; showing a new one first dismisses the current one.
     */
    private DialogProgress mProgressDialog = null;

    public void showProgressDialog(final String message) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // This already runs on the UI thread, so runOnUiThread inside
                    // hideProgressDialog runs its action at once, and the old dialog is gone
                    // before the new one is built.
                    hideProgressDialog();
                    mProgressDialog = new DialogProgress(mActivity, message);
                    if (mProgressDialog != null && mActivity != null &&
                            !mActivity.isFinishing()) {
                        mProgressDialog.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void hideProgressDialog() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                        mProgressDialog = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


}
