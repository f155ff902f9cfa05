/*
 * Stand-in of the host app's phone live screen: the TV screen's code and layout under the phone
 * screen's class name.
 */
package com.dorvetia.pro.activities.mobile;

import com.dorvetia.pro.activities.LiveActivity;

public class LiveMobileActivity extends LiveActivity {
}
