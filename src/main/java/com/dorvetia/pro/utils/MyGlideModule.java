/*
 * Routes Glide's image downloads through OkHttp: Glide's annotation processing picks up the
 * annotated module, and registerComponents swaps the loader that turns a GlideUrl into an
 * InputStream for one backed by a single default OkHttpClient.
 */
package com.dorvetia.pro.utils;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;

import java.io.InputStream;

import okhttp3.OkHttpClient;

@GlideModule
public class MyGlideModule extends AppGlideModule {
    @Override
    public final void registerComponents(Context context, Glide glide, Registry registry) {
        // Any exception from building the client is rethrown unchecked, so Glide setup fails
        // instead of running without a loader.
        OkHttpClient client;
        try {
            client = new OkHttpClient.Builder().build();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // replace drops the existing loaders for this model and data pair, so GlideUrl fetches go
        // through OkHttp rather than Glide's built-in HTTP loader.
        registry.replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(client));
    }

    @Override
    public final void applyOptions(Context context, GlideBuilder defaultGlideBuilder) {
    }
}
