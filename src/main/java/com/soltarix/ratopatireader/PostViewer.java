package com.soltarix.ratopatireader;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

/**
 * Hosts PostViewerFragment in one-pane layouts. The post is the "POSTID" string extra of the
 * intent, which the fragment reads.
 */
public class PostViewer extends ActionBarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme has to be applied before setContentView.
        Boolean nightmode = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("nightmode", false);
        if (nightmode) {
            setTheme(R.style.AppThemeDark);
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        }
        setContentView(R.layout.activity_post_viewer);

        Toolbar toolbar = (Toolbar) findViewById(R.id.materialToolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button just closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
