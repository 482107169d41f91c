/*
 * A popup that lets the user rate a book on a rating bar and submit the rating. The bar's listener
 * turns stars into a score kept in a field. The submit button reports a statistics event, shows
 * the host activity's progress dialog and sends the score through BookStoreUtils. The popup is
 * dismissed when that callback returns.
 */
package code.reader.pop;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import code.reader.bean.BookInfo;
import code.reader.bookInfo.BookStoreUtils;
import code.reader.common.base.BaseActivity;
import code.reader.common.base.BasePopWindow;
import code.reader.common.data.StatisticsUtils;
import code.reader.common.glide.ImgUtils;

public class PopBookScore extends BasePopWindow {

    private View viewDismiss;
    private ImageView imgBook;
    private RatingBar rb;
    private TextView tvScore;
    private TextView tvSub;
    private BookInfo bookInfo;
    /**
     * Starts at 8, so submitting without touching the bar sends 8.
     */
    private int score = 8;

    public PopBookScore(Activity context, BookInfo bookInfo) {
        super(context);
        this.bookInfo = bookInfo;
        init(fLayoutId("pop_book_score"));
    }


    @Override
    protected void initView() {
        viewDismiss = fView("viewDismiss");
        imgBook = (ImageView) fView("imgBook");
        rb = (RatingBar) fView("rb");
        tvScore = (TextView) fView("tvScore");
        tvSub = (TextView) fView("tvSub");

        if (bookInfo != null) {
            ImgUtils.setBookPic(context, imgBook, bookInfo);
        }
    }

    @Override
    protected void addListener() {
        setClick(viewDismiss);
        setClick(tvSub);
        rb.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Doubles the star value; for example 3.5 stars gives 7, shown as "7分".
                score = (int) (rating * 2);
                tvScore.setText(score + "分");
            }
        });

    }

    @Override
    protected void mClick(View v) {
        if (v.getId() == viewDismiss.getId()) {
            dismiss();
        }
        if (v.getId() == tvSub.getId()) {
            sub();
        }
    }


    private void sub() {
        // A zero score, reached by clearing the bar, is refused with a toast and nothing is sent.
        if (score == 0) {
            showShort("请选择书籍评分");
            return;
        }
        StatisticsUtils.onEventScore(context, bookInfo.mBookId, bookInfo.mBookName, bookInfo.categoryName, score);

        ((BaseActivity) context).showProgressDialog(null);
        BookStoreUtils.bookScore(context, bookInfo.mBookId, score, new BookStoreUtils.BookScoreCallback() {
            @Override
            public void result(boolean success) {
                ((BaseActivity) context).hideProgressDialog();
                if (success) {
                    showShort("书籍评分成功");
                } else {
                    showShort("评分成功");
                }
                dismiss();
            }
        });

    }

}
