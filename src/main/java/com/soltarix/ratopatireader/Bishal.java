/*
 * Shows a screen with a fixed title and a toolbar whose up button closes it, a button that starts
 * NotificationService directly, and two text views that each open a fixed web page through an
 * ACTION_VIEW intent. Unlike the about screen, it does not read the nightmode preference.
 */
package com.soltarix.ratopatireader;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class Bishal extends ActionBarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bishal);
        Toolbar toolbar = (Toolbar) findViewById(R.id.materialToolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("Secret Portal");

        TextView me = (TextView)findViewById(R.id.meTwitter);
        TextView yuvi = (TextView)findViewById(R.id.YuviFB);
        Button b = (Button)findViewById(R.id.notification);
        // Starts the same NotificationService that Landing's daily alarm fires, without waiting
        // for the alarm.
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showNotification();
            }
        });
        me.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri= Uri.parse("https://www.twitter.com/example_dev");
                // ACTION_VIEW hands the URI to whichever app handles web links; if no such app is
                // installed, startActivity throws ActivityNotFoundException.
                startActivity(new Intent(Intent.ACTION_VIEW,uri));
            }
        });
        yuvi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("http://www.facebook.com/100000001");
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch(item.getItemId())
        {
            // Up closes this activity and returns to the one beneath, which in this code is the
            // about screen that starts it.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Starting a service that is already running does not create a second instance; the running
     * service just receives the intent again.
     */
    protected void showNotification()
    {
        startService(new Intent(this,NotificationService.class));
    }
}
