/*
 * Builds a dark, card-styled update dialog entirely in code. It holds a title, an optional
 * version, body and notes, a progress bar and status line that start hidden, a full-width primary
 * button and an optional secondary text button. Callers create it with build, attach an Action to
 * each button, and then drive its state with setBusy, setProgress, setInstalling and setError. A
 * button with no Action simply dismisses the dialog. The primary button takes focus when the
 * dialog is built and again after an error, so key navigation starts there.
 */
package com.dorvetia.updater;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorvetia.common.L10n;

final class UpdateDialog extends Dialog {

    /**
     * Fixed palette. CARD and PANEL fill the card and the notes box, ACCENT marks the primary
     * button, and ERROR colours the status text in setError.
     */
    private static final int CARD = Color.rgb(22, 23, 28);
    private static final int PANEL = Color.rgb(31, 33, 39);
    private static final int BORDER = Color.rgb(49, 52, 61);
    private static final int TEXT = Color.rgb(244, 242, 238);
    private static final int MUTED = Color.rgb(167, 166, 173);
    private static final int ACCENT = Color.rgb(232, 160, 58);
    private static final int ACCENT_FOCUS = Color.rgb(255, 190, 92);
    private static final int ERROR = Color.rgb(255, 138, 128);
    private static final int BUTTON_FOCUS = Color.rgb(48, 51, 60);

    /**
     * Created hidden in the constructor and shown by the state methods.
     */
    private final ProgressBar progress;
    private final TextView status;
    private final Button positive;
    /**
     * Null when no secondary text was given, so every later use checks for null.
     */
    private final TextView negative;
    /**
     * A null action makes its button dismiss the dialog.
     */
    private Action primaryAction;
    private Action secondaryAction;

    private UpdateDialog(Activity a, String title, String version, String body, String notes,
                         String positiveText, String negativeText, boolean cancelable) {
        super(a);
        // Children are added in display order: accent bar, title, version, body, notes, progress,
        // status, then the buttons.
        LinearLayout root = new LinearLayout(a);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(dp(a, 24), dp(a, 24), dp(a, 24), dp(a, 24));
        root.setBackground(card(a));
        root.setFocusableInTouchMode(true);

        View accent = new View(a);
        accent.setBackgroundColor(ACCENT);
        // Short 38 × 3 dp accent bar above the title.
        LinearLayout.LayoutParams accentLp = new LinearLayout.LayoutParams(dp(a, 38), dp(a, 3));
        accentLp.bottomMargin = dp(a, 18);
        root.addView(accent, accentLp);

        TextView h = text(a, title, 22, TEXT, true, true);
        root.addView(h, top(a, 0));
        // Each optional row is skipped when its text is null or empty.
        if (version != null && version.length() > 0) {
            TextView v = text(a, version, 12, MUTED, true, false);
            root.addView(v, top(a, 6));
        }

        if (body != null && body.length() > 0) {
            TextView b = text(a, body, 14, TEXT, false, false);
            b.setLineSpacing(dp(a, 4), 1.0f);
            root.addView(b, top(a, 12));
        }

        if (notes != null && notes.length() > 0) {
            TextView n = text(a, notes, 13, MUTED, false, false);
            n.setLineSpacing(dp(a, 3), 1.0f);
            // Long notes are cut at 8 lines with a trailing ellipsis.
            n.setMaxLines(8);
            n.setEllipsize(TextUtils.TruncateAt.END);
            n.setPadding(dp(a, 14), dp(a, 12), dp(a, 14), dp(a, 12));
            n.setBackground(panel(a));
            LinearLayout.LayoutParams lp = top(a, 16);
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            root.addView(n, lp);
        }

        // Horizontal style with max 100, so setProgress values act as percentages.
        progress = new ProgressBar(a, null, android.R.attr.progressBarStyleHorizontal);
        progress.setMax(100);
        progress.setProgress(0);
        progress.setProgressTintList(ColorStateList.valueOf(ACCENT));
        progress.setVisibility(View.GONE);
        LinearLayout.LayoutParams plp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(a, 4));
        plp.topMargin = dp(a, 18);
        root.addView(progress, plp);

        status = text(a, "", 12, MUTED, true, false);
        status.setVisibility(View.GONE);
        root.addView(status, top(a, 8));

        positive = new Button(a);
        positive.setText(positiveText);
        positive.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        positive.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        positive.setAllCaps(false);
        // Dark text on the accent fill of the primary button.
        positive.setTextColor(Color.rgb(26, 18, 6));
        positive.setPadding(dp(a, 18), 0, dp(a, 18), 0);
        // Both pairs of minimum-size setters are cleared, so the 48 dp height and the padding
        // decide the size.
        positive.setMinWidth(0);
        positive.setMinimumWidth(0);
        positive.setMinHeight(0);
        positive.setMinimumHeight(0);
        positive.setBackground(buttonBackground(a, true));
        // A null animator removes the press elevation animation, which would otherwise change the
        // flat look.
        positive.setStateListAnimator(null);
        // Click reads the action when the button is pressed, so actions set after build still
        // apply.
        positive.setOnClickListener(new Click(this, true));
        LinearLayout.LayoutParams pb = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(a, 48));
        pb.topMargin = dp(a, 22);
        root.addView(positive, pb);

        if (negativeText != null && negativeText.length() > 0) {
            negative = new TextView(a);
            negative.setText(negativeText);
            negative.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            negative.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
            negative.setTextColor(MUTED);
            negative.setGravity(Gravity.CENTER);
            negative.setPadding(dp(a, 12), 0, dp(a, 12), 0);
            negative.setClickable(true);
            negative.setFocusable(true);
            negative.setBackground(secondaryBackground(a));
            negative.setOnClickListener(new Click(this, false));
            LinearLayout.LayoutParams nb = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(a, 44));
            nb.topMargin = dp(a, 6);
            root.addView(negative, nb);
        } else {
            negative = null;
        }

        setContentView(root);
        // cancelable controls both back-button cancel and cancel on an outside touch.
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelable);

        Window w = getWindow();
        if (w != null) {
            // A transparent window background lets the rounded corners of the card show.
            w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            w.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            WindowManager.LayoutParams lp = w.getAttributes();
            lp.dimAmount = 0.72f;
            w.setAttributes(lp);
            w.setGravity(Gravity.CENTER);
            int screenWidth = a.getResources().getDisplayMetrics().widthPixels;
            // For example, a 1080 px screen at density 3 gives min(950, 1680) = 950. The 320 dp
            // floor then raises it to 960 px.
            int width = Math.min((int) (screenWidth * 0.88f), dp(a, 560));
            w.setLayout(Math.max(width, dp(a, 320)), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Initial focus goes to the primary button.
        positive.requestFocus();
    }

    /**
     * The only way to create the dialog from outside, since the constructor is private.
     */
    static UpdateDialog build(Activity a, String title, String version, String body, String notes,
                              String positiveText, String negativeText, boolean cancelable) {
        return new UpdateDialog(a, title, version, body, notes, positiveText, negativeText, cancelable);
    }

    void setPrimaryAction(Action action) {
        this.primaryAction = action;
    }

    void setSecondaryAction(Action action) {
        this.secondaryAction = action;
    }

    /**
     * When busy, hides the buttons and shows progress and status. false only restores the buttons
     * and leaves progress and status as they are.
     */
    void setBusy(boolean busy) {
        positive.setVisibility(busy ? View.GONE : View.VISIBLE);
        if (negative != null) negative.setVisibility(busy ? View.GONE : View.VISIBLE);
        if (busy) {
            progress.setVisibility(View.VISIBLE);
            status.setVisibility(View.VISIBLE);
            status.setTextColor(MUTED);
        }
    }

    /**
     * A negative value switches to an indeterminate bar with empty status. 42 sets the bar to 42
     * and shows "42%". It does not hide the buttons.
     */
    void setProgress(int value) {
        progress.setVisibility(View.VISIBLE);
        progress.setIndeterminate(value < 0);
        if (value >= 0) progress.setProgress(value);
        status.setVisibility(View.VISIBLE);
        status.setTextColor(MUTED);
        status.setText(value >= 0 ? value + "%" : "");
    }

    /**
     * Indeterminate bar with the status hidden.
     */
    void setInstalling() {
        progress.setVisibility(View.VISIBLE);
        progress.setIndeterminate(true);
        status.setVisibility(View.GONE);
    }

    /**
     * Hides progress and shows the message in ERROR colour. It then relabels the primary button
     * with UPD_NOW, makes the buttons visible again with setBusy(false), relabels the secondary
     * button with UPD_CLOSE if it exists, and moves focus back to the primary button.
     */
    void setError(String message) {
        progress.setVisibility(View.GONE);
        status.setVisibility(View.VISIBLE);
        status.setTextColor(ERROR);
        status.setText(message);
        positive.setText(L10n.get(getContext(), L10n.UPD_NOW));
        setBusy(false);
        if (negative != null) negative.setText(L10n.get(getContext(), L10n.UPD_CLOSE));
        positive.requestFocus();
    }

    /**
     * Receives the dialog so a handler can change its state or dismiss it.
     */
    interface Action {
        void onClick(UpdateDialog dialog);
    }

    /**
     * Either the medium or the bold flag selects sans-serif-medium; otherwise plain sans-serif is
     * used.
     */
    private static TextView text(Activity a, String value, int sp, int color, boolean medium, boolean bold) {
        TextView t = new TextView(a);
        t.setText(value);
        t.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        t.setTextColor(color);
        t.setTypeface(Typeface.create(bold || medium ? "sans-serif-medium" : "sans-serif", Typeface.NORMAL));
        return t;
    }

    /**
     * Full-width, wrap-height params with the given top margin in dp.
     */
    private static LinearLayout.LayoutParams top(Activity a, int dpTop) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = dp(a, dpTop);
        return lp;
    }

    /**
     * Card background with 20 dp corners and a 1 dp BORDER stroke.
     */
    private static GradientDrawable card(Activity a) {
        GradientDrawable g = new GradientDrawable();
        g.setColor(CARD);
        g.setCornerRadius(dp(a, 20));
        g.setStroke(dp(a, 1), BORDER);
        return g;
    }

    private static GradientDrawable panel(Activity a) {
        GradientDrawable g = new GradientDrawable();
        g.setColor(PANEL);
        g.setCornerRadius(dp(a, 10));
        return g;
    }

    /**
     * Focused, pressed and hovered states share the lighter fill.
     */
    private static StateListDrawable buttonBackground(Activity a, boolean primary) {
        int normal = primary ? ACCENT : PANEL;
        int focused = primary ? ACCENT_FOCUS : BUTTON_FOCUS;
        GradientDrawable normalDrawable = round(a, normal);
        GradientDrawable focusedDrawable = round(a, focused);

        StateListDrawable states = new StateListDrawable();
        states.addState(new int[] { android.R.attr.state_focused }, focusedDrawable);
        states.addState(new int[] { android.R.attr.state_pressed }, focusedDrawable);
        states.addState(new int[] { android.R.attr.state_hovered }, focusedDrawable);
        // StateListDrawable uses the first state that matches. The empty set must stay last as the
        // default, or it would hide the states above it.
        states.addState(new int[] {}, normalDrawable);
        return states;
    }

    /**
     * Transparent at rest, with the BUTTON_FOCUS fill when focused, pressed or hovered.
     */
    private static StateListDrawable secondaryBackground(Activity a) {
        GradientDrawable normalDrawable = round(a, Color.TRANSPARENT);
        GradientDrawable focusedDrawable = round(a, BUTTON_FOCUS);

        StateListDrawable states = new StateListDrawable();
        states.addState(new int[] { android.R.attr.state_focused }, focusedDrawable);
        states.addState(new int[] { android.R.attr.state_pressed }, focusedDrawable);
        states.addState(new int[] { android.R.attr.state_hovered }, focusedDrawable);
        states.addState(new int[] {}, normalDrawable);
        return states;
    }

    /**
     * Solid fill with 10 dp corners, shared by both button backgrounds.
     */
    private static GradientDrawable round(Activity a, int color) {
        GradientDrawable g = new GradientDrawable();
        g.setColor(color);
        g.setCornerRadius(dp(a, 10));
        return g;
    }

    private static int dp(Activity a, int dp) {
        // The int cast truncates. For example, 3 dp at density 2.625 gives 7.875, which becomes 7
        // px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                a.getResources().getDisplayMetrics());
    }

    /**
     * Routes a button click to the primary or secondary Action.
     */
    static final class Click implements View.OnClickListener {
        private final UpdateDialog dialog;
        private final boolean primary;

        Click(UpdateDialog dialog, boolean primary) {
            this.dialog = dialog;
            this.primary = primary;
        }

        @Override
        public void onClick(View v) {
            // The action is looked up at click time, not when the listener was created.
            UpdateDialog.Action action = primary ? dialog.primaryAction : dialog.secondaryAction;
            if (action != null) {
                action.onClick(dialog);
            } else {
                // Used when no action is set. A failure to dismiss is ignored.
                try {
                    dialog.dismiss();
                } catch (Throwable ignored) {
                }
            }
        }
    }
}
