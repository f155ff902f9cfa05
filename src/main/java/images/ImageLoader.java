/*
 * Starts a Glide load into an ImageView and toggles an optional placeholder view around it. The
 * placeholder is made visible before the request, hidden once a drawable is ready, and made
 * visible again if the load fails.
 */
package images;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * Loads a picture through Glide (and so through MyGlideModule's OkHttp client). The logo view
 * shows until the picture is there, and again when it fails.
 */
public final class ImageLoader {
    private ImageLoader() {
    }

    /**
     * Returns at once, and the listener callbacks run later. A null logo skips every visibility
     * change, so callers with no placeholder can pass null.
     */
    public static void load(Context context, ImageView image, String url, View logo) {
        if (logo != null) logo.setVisibility(View.VISIBLE);
        Glide.with(context).load(url).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean first) {
                if (logo != null) logo.setVisibility(View.VISIBLE);
                // Returning false lets Glide go on with its usual failure handling on the target
                // after the logo is shown.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                           DataSource source, boolean first) {
                if (logo != null) logo.setVisibility(View.GONE);
                // Returning false leaves it to Glide to put the drawable into the ImageView.
                return false;
            }
        }).into(image);
    }
}
