/*
 * Lets the user pick a page-turn mode and a spacing level, each from a row of five TextViews. Each
 * tap marks the chosen view as selected and rewrites the activity result. The result therefore
 * holds the latest pick from each row, even when the user leaves through the back control.
 */
package code.reader.nreader.page;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import code.reader.common.base.BaseActivity;
import code.reader.common.utils.ReaderUtils;
import code.reader.common.utils.ResUtils;

import com.cyvetec.reader.R;

/**
 * 更多设置: the page-turn mode (all five PageModes) and the line spacing. The choice goes back to
 * the reader (request 1006) as "animLev" (a PageMode ordinal) and "spaceLev" (a spacing level),
 * -1 for what was not changed; the reader applies and stores them.
 */
public class MoreSetActivity extends BaseActivity {
    private final TextView[] tvModes = new TextView[5];
    private final TextView[] tvSpaces = new TextView[5];
    /**
     * Both levels stay -1 until a view in that row is tapped, so the caller can tell which row was
     * left untouched.
     */
    private int animLev = -1;
    private int spaceLev = -1;

    public static void startActivity(Activity activity) {
        // Started for a result, so the caller gets back the extras that mClick sets.
        activity.startActivityForResult(new Intent(activity, MoreSetActivity.class), 1006);
        ReaderUtils.overridePendingTransition(activity, ResUtils.getIdByName(activity.getApplicationContext(), "anim", "hreader_push_left_in"),
                ResUtils.getIdByName(activity.getApplicationContext(), "anim", "hreader_push_left_out"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hreader_more_set_act);
        TextView tvTitle = fView("hreader_tv_title");
        tvTitle.setText("更多设置");
        setClick(fView("hreader_ll_back"));
        for (int i = 0; i < 5; i++) {
            tvModes[i] = fView("tvMode" + i);
            tvSpaces[i] = fView("tvSpace" + i);
            setClick(tvModes[i]);
            setClick(tvSpaces[i]);
        }
        // Both rows open on the stored values, with the page mode's ordinal indexing tvModes; an
        // index outside 0..4 leaves the row with nothing selected.
        select(tvModes, HReaderStylePf.getPageMode().ordinal());
        select(tvSpaces, HReaderStylePf.getFontSpace());
    }

    @Override
    protected void mClick(int id) {
        if (id == fID("hreader_ll_back")) {
            finish();
            return;
        }
        // An id that is in neither row leaves both levels unchanged, but the result below is still
        // written.
        for (int i = 0; i < 5; i++) {
            if (id == tvModes[i].getId()) {
                animLev = i;
                select(tvModes, i);
            }
            if (id == tvSpaces[i].getId()) {
                spaceLev = i;
                select(tvSpaces, i);
            }
        }
        // The result is rebuilt after every click with both levels, so a later finish returns the
        // last choices; finish itself does not touch the result.
        Intent data = new Intent();
        data.putExtra("animLev", animLev);
        data.putExtra("spaceLev", spaceLev);
        setResult(RESULT_OK, data);
    }

    /**
     * Only the view at index ends up selected; every other view in the row is cleared.
     */
    private void select(TextView[] views, int index) {
        for (int i = 0; i < views.length; i++) views[i].setSelected(i == index);
    }
}
