/*
 * Chapter error report page. The caller passes the book and chapter in intent extras. The page
 * lists six fixed error types the user can toggle and a free-text field. Submitting sends the
 * selected titles, joined by commas, and the trimmed text through ApiReportUtils.reportError. A
 * progress dialog covers the request, and the callback shows success or failure and closes the
 * page in both cases.
 */
package code.reader.nreader.page;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import code.reader.bean.ReportError;
import code.reader.common.base.BaseActivity;
import code.reader.common.utils.ReaderUtils;
import code.reader.common.utils.ResUtils;
import code.reader.report.ApiReportUtils;

import java.util.ArrayList;

/**
 * 章节报错
 */
public class ReportErrorActivity extends BaseActivity {

    private LinearLayout mLLBack;
    private TextView mTvTitle;
    private TextView tvRight;
    private TextView tvBookName;
    private TextView tvChapterName;
    private LinearLayout llErrors;
    private EditText etContent;
    /**
     * The same ReportError objects are used by the row click listeners, which flip isSelect, and
     * by sub, which reads them back in list order.
     */
    private ArrayList<ReportError> errors = new ArrayList<ReportError>();
    private String bookId;
    private int chapterId;
    private String chapterName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views are looked up before the listeners are set and before initData fills them, so
        // initViews must run first.
        setContentView(fLayoutId("activity_report_error"));
        initViews();
        initListener();
        initData();
    }

    private void initViews() {
        mLLBack = fView("hreader_ll_back");
        mTvTitle = fView("hreader_tv_title");
        tvRight = fView("tvRight");
        tvBookName = fView("tvBookName");
        tvChapterName = fView("tvChapterName");
        llErrors = fView("llErrors");
        etContent = fView("etContent");
    }

    private void initListener() {
        setClick(mLLBack);
        setClick(tvRight);
    }

    @Override
    protected void mClick(int id) {
        // The back control closes the page, and the right-hand title text submits the report.
        if (id == mLLBack.getId()) {
            finish();
        }
        if (id == tvRight.getId()) {
            sub();
        }
    }

    private void initData() {
        setBarColor(Color.WHITE, fView("ll"));
        mTvTitle.setText("章节报错");
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText("提交");
        bookId = getIntent().getStringExtra("bookId");
        // The value is -1 when the caller passed no chapterId, and it is sent as it stands.
        chapterId = getIntent().getIntExtra("chapterId", -1);
        chapterName = getIntent().getStringExtra("chapterName");
        tvBookName.setText("书名：" + getIntent().getStringExtra("bookName"));
        tvChapterName.setText("章节：" + chapterName);
        // The order of these calls sets both the row order on screen and the order of the types in
        // the submitted string.
        errors.add(new ReportError("乱码"));
        errors.add(new ReportError("缺章"));
        errors.add(new ReportError("章节重复"));
        errors.add(new ReportError("内容错误"));
        errors.add(new ReportError("错别字"));
        errors.add(new ReportError("其他"));
        for (ReportError error : errors) {
            addErrorView(error);
        }
    }

    /**
     * 错误类型，点击选中或取消
     */
    private void addErrorView(final ReportError error) {
        // The row is inflated without attaching it and is appended by hand below, so rows appear
        // in insertion order; each row's checkmark is bound to its own ReportError.
        View view = LayoutInflater.from(this).inflate(fLayoutId("item_report"), llErrors, false);
        TextView tv = view.findViewById(fID("tv"));
        final View fvCheck = view.findViewById(fID("fvCheck"));
        tv.setText(error.title);
        fvCheck.setVisibility(error.isSelect ? View.VISIBLE : View.GONE);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap changes only the model and the checkmark; nothing is sent until submit.
                error.isSelect = !error.isSelect;
                fvCheck.setVisibility(error.isSelect ? View.VISIBLE : View.GONE);
            }
        });
        llErrors.addView(view);
    }

    private void sub() {
        String cuowu = "";
        for (ReportError error : errors) {
            if (error.isSelect) {
                // Example: selecting the first and fifth types gives "乱码,错别字"; a comma goes only
                // between titles, never before the first.
                cuowu = TextUtils.isEmpty(cuowu) ? error.title : cuowu + "," + error.title;
            }
        }
        // With no type selected, only a hint is shown; free text alone is not enough to submit.
        if (TextUtils.isEmpty(cuowu)) {
            showShort("请选择错误类型");
            return;
        }
        showProgressDialog(null);
        ApiReportUtils.reportError(this, bookId, chapterId, chapterName, cuowu, etContent.getText().toString().trim(), new ApiReportUtils.ReportCallback() {
            @Override
            public void result(boolean succ) {
                hideProgressDialog();
                if (succ) {
                    showShort("提交成功");
                } else {
                    showShort("提交失败，请稍后重试");
                }
                // The page closes on failure too, so retrying means opening it again.
                finish();
            }
        });
    }

    /**
     * These extra keys must match the ones read in initData.
     */
    public static void startActivity(Activity activity, String bookId, String bookName, int chapterId, String chapterName) {
        Intent intent = new Intent(activity, ReportErrorActivity.class);
        intent.putExtra("bookId", bookId);
        intent.putExtra("bookName", bookName);
        intent.putExtra("chapterId", chapterId);
        intent.putExtra("chapterName", chapterName);
        activity.startActivity(intent);
        ReaderUtils.overridePendingTransition(activity, ResUtils.getIdByName(activity, "anim", "hreader_push_left_in"), ResUtils.getIdByName(activity, "anim", "hreader_push_left_out"));
    }

}
