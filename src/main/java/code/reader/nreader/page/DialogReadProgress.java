/*
 * Declares a dialog that listens for clicks, seek-bar changes and its own dismissal, but every
 * callback and setChaptName has an empty body, so none of these events changes anything.
 */
package code.reader.nreader.page;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.SeekBar;

public class DialogReadProgress extends Dialog implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, DialogInterface.OnDismissListener {

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
    }

    public void setChaptName(int index) {

    }

    /**
     * Protected and taking no context, so only subclasses or code in this package can create one.
     */
    protected DialogReadProgress() {
        super(null);
    }

}
