/*
 * Shows the about screen, applying the dark theme and a black window background when the nightmode
 * preference is set, with a toolbar whose up button closes the activity. Taps on the expozit text
 * are counted, and every seventh tap resets the count and opens the Bishal activity.
 */
package com.soltarix.ratopatireader;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

public class AboutUs extends ActionBarActivity implements View.OnClickListener {
    /**
     * Taps on the expozit view since this instance was created or last reset; a recreated activity
     * is a new instance and starts again at zero.
     */
    int touched=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Boolean nightmode = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("nightmode", false);
        // The theme has to be set before setContentView below, so the inflated views take it on.
        if (nightmode) {
            setTheme(R.style.AppThemeDark);
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        }
        setContentView(R.layout.aboutus);

        Toolbar toolbar = (Toolbar)findViewById(R.id.materialToolbar);
        setSupportActionBar(toolbar);

        //Show the up button in the toolbar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("About NewsPortal");
        TextView expozit = (TextView)findViewById(R.id.expozit);
        expozit.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch(item.getItemId())
        {
            // The toolbar's up button reports as android.R.id.home; finishing returns to the
            // activity beneath.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        touched++;
        Log.wtf("Touched",""+touched);
        // Example: taps one to six only log the count; the seventh resets it to zero and launches,
        // so the next launch needs seven more taps.
        if(touched==7){
            touched=0;
            startActivity(new Intent(this,Bishal.class));
        }
    }
}
