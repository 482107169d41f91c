/*
 * Listener that receives the clicked view and its position.
 */
package code.reader.common.callback;

import android.view.View;

@FunctionalInterface
public interface OnItemClickListener{
    void onItemClick(View v, int p);
}
