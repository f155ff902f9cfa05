/*
 * Leanback vertical list whose D-pad handling wraps the selection between the last and first row
 * when loop is set; page is stored and returned here without being read by this class.
 */
package com.dorvetia.pro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.leanback.widget.VerticalGridView;

public class LiveVerticalGridView extends VerticalGridView {
    public int page = 0;
    public boolean loop = true;
    public LiveVerticalGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        // -1 means no selection, and the guards below then skip wrapping.
        int pos = getSelectedPosition();
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {

                case KeyEvent.KEYCODE_DPAD_DOWN:
                    if (pos != -1 && getAdapter() != null) {
                        int count = getAdapter().getItemCount();
                        // Down on the last row wraps: with 5 items, position 4 selects 0 and the
                        // key is consumed, while other rows move as usual through the superclass.
                        if (pos == count - 1) {
                            if (loop) {
                                setSelectedPosition(0);
                                return true;
                            }
                        }
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                    if (pos != -1 && getAdapter() != null) {
                        int count = getAdapter().getItemCount();
                        // Up on row 0 jumps to count - 1, which is position 4 for 5 items.
                        if (pos == 0 && loop) {
                            setSelectedPosition(count - 1);
                            return true;
                        }
                        return false;
                    }
                    break;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    public int getPage() {
        return page;
    }
    public void setPage(int page) {
        this.page = page;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }
}
