/*
 * Stand-in for the autolayout library's AutoLayoutActivity (not served by any registry): a plain
 * AppCompatActivity, so the app keeps the support fragment manager. Views are scaled by AutoUtils.
 */
package com.zhy.autolayout;

import android.support.v7.app.AppCompatActivity;

public class AutoLayoutActivity extends AppCompatActivity {
}
