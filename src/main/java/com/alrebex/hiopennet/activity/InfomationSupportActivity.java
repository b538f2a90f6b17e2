/*
 * An empty activity that adds no layout or behavior to AppCompatActivity.
 */
package com.alrebex.hiopennet.activity;

import androidx.appcompat.app.AppCompatActivity;

public class InfomationSupportActivity extends AppCompatActivity {
}
