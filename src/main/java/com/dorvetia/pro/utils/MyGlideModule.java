package com.dorvetia.pro.utils;

import a2.a_2;

import android.content.Context;

import com.bumptech.glide.c_2;
import com.bumptech.glide.d;
import com.bumptech.glide.h_2;
import com.bumptech.glide.integration.okhttp3.b_2;

import java.io.InputStream;

import q8.w_2;

public class MyGlideModule extends a_2 {
    @Override
    public final void b(Context context, c_2 builder, h_2 registry) {
        w_2 client;
        try {
            w_2.a_2 okHttpClientBuilder = new w_2.a_2();
            client = new w_2(okHttpClientBuilder);

        } catch (Exception e) {
            // Rethrown unchecked because the overriding method declares no checked exceptions, so
            // a failure here stops registration instead of skipping the loader.
            throw new RuntimeException(e);
        }
        registry.i(InputStream.class, new b_2.a_2(client));
    }

    @Override
    public final void a(Context context, d defaultGlideBuilder) {
    }
}
