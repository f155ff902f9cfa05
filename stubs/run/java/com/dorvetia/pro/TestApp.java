/*
 * The host Application as runs and tests boot it (Robolectric takes a Test-prefixed Application
 * when there is one): the stand-in server and the host rewrite are in place before the modules
 * install and make their first requests.
 */
package com.dorvetia.pro;

import com.dorvetia.stub.HostRewrite;

import java.io.IOException;
import java.io.UncheckedIOException;

public class TestApp extends App {
    @Override
    public void onCreate() {
        try {
            HostRewrite.install();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        super.onCreate();
    }
}
