/*
 * Leanback horizontal row whose D-pad handling wraps the selection between the first and last item
 * when loop is set; page is only stored and returned here, for callers to use.
 */
package com.dorvetia.pro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.leanback.widget.HorizontalGridView;

public class LiveHorizontalGridView extends HorizontalGridView {
    public int page = 0;
    public boolean loop = true;
    public LiveHorizontalGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        // getSelectedPosition gives -1 when nothing is selected, and the guards below then skip
        // wrapping.
        int pos = getSelectedPosition();
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {

                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (pos != -1 && getAdapter() != null) {
                        int count = getAdapter().getItemCount();
                        // Wraps only from the last item: with 8 items, right on position 7 selects
                        // 0 and consumes the key, while other positions fall through to the
                        // superclass.
                        if (pos == count - 1) {
                            if (loop) {
                                setSelectedPosition(0);
                                return true;
                            }
                        }
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (pos != -1 && getAdapter() != null) {
                        int count = getAdapter().getItemCount();
                        // Left on position 0 selects count - 1, which is 7 for 8 items.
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
