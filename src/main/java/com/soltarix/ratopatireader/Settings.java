/*
 * Shows the preference screen built from R.xml.preferences and, for as long as the activity lives,
 * listens to the default shared preferences. A change to a look key or to numposts becomes one of
 * the local broadcasts named in the class comment, and any other key sends nothing.
 */
package com.soltarix.ratopatireader;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

/**
 * The user's settings. A change is announced to ListPosts with a local broadcast:
 * "theme_pref_changed" when the look changes, "numposts_pref_changed" when the post limit does.
 */
public class Settings extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onDestroy() {
        // Unregistering here pairs with the registration in onCreate, so the preferences stop
        // calling back into a destroyed activity.
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // A key that matches neither branch leaves action null, so a change to the notification
        // key, for example, sends no broadcast.
        String action = null;
        if (key.equals("nightmode") || key.equals("fontsize") || key.equals("listPostStyle"))
            action = "theme_pref_changed";
        else if (key.equals("numposts"))
            action = "numposts_pref_changed";
        if (action != null)
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(action));
    }
}
