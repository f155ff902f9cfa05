package callbacks;

import app.ui.adapters.MovieCreditAdapter;

import com.dorvetia.pro.activities.MovieCreditActivity;

/**
 * Hands the credits screen to MovieCreditAdapter, which shows the chosen credit on it.
 */
public final class ActivityHolder implements MovieCreditAdapter.CreditCallback {
    public final MovieCreditActivity activity;

    public ActivityHolder(MovieCreditActivity activity) {
        this.activity = activity;
    }
}
