/*
 * A popup for one book on the shelf that shows its cover, name and author and offers actions on
 * it. Clicks go through mClick. The details entry opens BookInfoActivity for the book, the
 * book-list entry only shows a toast, and the delete entry hands deletion to the IDelBook
 * callback. Each of these, like a tap on the dismiss area, closes the popup afterwards.
 */
package code.reader.pop;

import android.app.Activity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import code.reader.bean.BookInfo;
import code.reader.bookInfo.BookInfoActivity;
import code.reader.common.base.BasePopWindow;
import code.reader.common.callback.IDelBook;
import code.reader.common.glide.ImgUtils;

public class PopBookShelfEidt extends BasePopWindow {

    private View viewDismiss;
    private ImageView imgBook;
    private TextView tvBookName;
    private TextView tvAuthor;
    private TextView tvBookInfo;
    private BookInfo bookInfo;
    private Switch switchTop;
    private Switch switchAuto;
    private LinearLayout llBookList;
    private LinearLayout llDel;
    /**
     * Supplied by the caller, which carries out the actual removal when delete is chosen.
     */
    private IDelBook callBack;


    public PopBookShelfEidt(Activity context, BookInfo bookInfo, IDelBook callBack) {
        super(context);
        this.bookInfo = bookInfo;
        this.callBack = callBack;
        init(fLayoutId("pop_bookshelf_edit"));

    }


    @Override
    protected void initView() {
        viewDismiss = fView("viewDismiss");
        imgBook = (ImageView) fView("imgBook");
        tvBookName = (TextView) fView("tvBookName");
        tvAuthor = (TextView) fView("tvAuthor");
        tvBookInfo = (TextView) fView("tvBookInfo");
        switchTop = (Switch) fView("switchTop");
        switchAuto = (Switch) fView("switchAuto");
        llBookList = (LinearLayout) fView("llBookList");
        llDel = (LinearLayout) fView("llDel");


        // With a null book, the labels and cover keep their layout defaults. A null name or author
        // is shown as empty text.
        if (bookInfo != null) {
            tvBookName.setText(bookInfo.mBookName != null ? bookInfo.mBookName : "");
            tvAuthor.setText(bookInfo.mBookAuthor != null ? bookInfo.mBookAuthor : "");

            ImgUtils.setBookPic(context, imgBook, bookInfo);
        }
    }

    @Override
    protected void addListener() {
        setClick(viewDismiss);
        setClick(tvBookInfo);
        setClick(llBookList);
        setClick(llDel);

        switchTop.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

            }
        });
        switchAuto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

            }
        });
    }

    @Override
    protected void mClick(View v) {
        if (v.getId() == viewDismiss.getId()) {
            dismiss();
        }
        if (v.getId() == tvBookInfo.getId()) {
            // Passes the book's id and name along with fixed argument values and a source label;
            // what those arguments mean is up to BookInfoActivity.
            BookInfoActivity.starActivity(context, bookInfo.mBookId, "", "1", "", bookInfo.mBookName, "书架长按图书");
            dismiss();
        }
        if (v.getId() == llBookList.getId()) {
            showShort("添加到书单");
            dismiss();
        }
        if (v.getId() == llDel.getId()) {
            // The popup doesn't touch the shelf itself; it only signals the callback and then
            // closes.
            callBack.delClick();
            dismiss();
        }

    }


}
