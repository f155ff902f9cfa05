/*
 * Spinner that tells an optional listener each time it is clicked, before the superclass handles
 * the click.
 */
package com.dorvetia.pro.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSpinner;

public class CustomSpinner extends AppCompatSpinner {
    public SpinnerEventsListener listener;
    public CustomSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onWindowFocusChanged(boolean hasWindowFocus) {

    }

    @Override
    public final boolean performClick() {

        // The listener runs before super.performClick opens the popup, so it reacts first; with no
        // listener set, the click behaves as a plain spinner.
        if (listener != null)
            listener.onSpinnerClick();
        return super.performClick();
    }

    public void setSpinnerEventsListener(SpinnerEventsListener listener) {
        this.listener = listener;
    }

    public interface SpinnerEventsListener {
        void onSpinnerClick();
    }
}
