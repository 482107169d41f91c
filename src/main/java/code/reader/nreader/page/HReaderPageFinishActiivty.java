/*
 * Shown when a book's end is reached. The intent extra "type" picks the layout: "0" shows the
 * second button and one end image, and anything else hides that button and shows the other image.
 * A marker for this book and chapter in ReaderConfig.getCuiGengId() disables and greys the second
 * button. btn_1 closes the screen, and btn_2 and addFindBook only show toasts.
 */
package code.reader.nreader.page;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import code.reader.common.base.BaseActivity;
import code.reader.common.config.ReaderConfig;

import java.util.ArrayList;
import java.util.Map;

public class HReaderPageFinishActiivty extends BaseActivity {
    private String type;
    private ImageView actv_text1;
    private Button btn_1, btn_2;
    private ArrayList<Map<String, Object>> data = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(fLayoutId("activity_hreader_finish"));
        actv_text1 = fView("actv_text1");
        GridView gv = fView("gv");
        btn_1 = fView("btn_1");
        btn_2 = fView("btn_2");
        type = getIntent().getStringExtra("type");
        if ("0".equals(type)) {
            btn_2.setVisibility(View.VISIBLE);
            actv_text1.setBackgroundResource(fDrawableId("icon_finish_wanjie2"));
        } else {
            btn_2.setVisibility(View.GONE);
            actv_text1.setBackgroundResource(fDrawableId("icon_finish_wanjie1"));
        }
        // Looks for the marker "##" + bookId + "@" + chaptId in the stored string; for example,
        // bookId 42 and chaptId 7 search for "##42@7".
        if (ReaderConfig.getCuiGengId().contains("##" + getIntent().getStringExtra("bookId") + "@" + getIntent().getStringExtra("chaptId"))) {
            //已经催更的按钮置灰且不可点击
            btn_2.setClickable(false);
            btn_2.setFocusable(false);
            btn_2.setEnabled(false);
            btn_2.setBackgroundColor(Color.parseColor("#88666666"));
            btn_2.setText("已催更");
        }
        btn_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btn_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShort("催更了");
            }
        });

        addFindBook();
    }

    private void addFindBook() {
        showShort("添加推荐图书了");
    }

    @Override
    protected void mClick(int viewId) {

    }
}
