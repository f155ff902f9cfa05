/*
 * For the tests: the host's phone player screen, known to PlayerHook by this name, which hides it
 * while Media3 looks for its stream. It plays like the standard player stand-in.
 */
package com.dorvetia.pro.activities;

public class LiveChannelMobileActivity extends LiveChannelActivity {
}
