/*
 * An empty activity with no layout or behavior of its own.
 */
package com.alrazo.android.app.views.activities.debug;

import androidx.appcompat.app.AppCompatActivity;

public class DebugSettingsActivity extends AppCompatActivity {
}
