/*
 * Listener that receives the long-pressed view and its position.
 */
package code.reader.common.callback;

import android.view.View;

@FunctionalInterface
public interface OnItemLongClickListener{
    void onItemLongClick(View v, int p);
}
