/*
 * Stand-in of the host app's launcher screen: the views the modules look for on a home screen
 * and a button for each host screen.
 */
package com.dorvetia.pro.activities;

import android.app.Activity;
import android.os.Bundle;

import pro.dorvetia.player.R;

public class HomeActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
    }
}
