/*
 * Runs as an IntentService, so each start is handled on a worker thread and shows at most one
 * notification. It first fetches a JSON notice from a remote endpoint, sending the installed
 * version code. If the notice's status is not "error", that notice is shown and the job ends.
 * Otherwise, and only when the user's "notification" preference is on, it posts a fixed greeting
 * that opens the landing screen. All notifications use id 0, so a newer one replaces the one
 * already showing.
 */
package com.soltarix.ratopatireader;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationService extends IntentService {

    // Set the tag name right here
    public static final String TAG ="NotificationService";

    public NotificationService() {
        super("NotificationService");
    }

    /**
     * Called on a worker thread to handle the service intent
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        //Checks for notifications
        //Time difference between present time and last visited time
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("serviceprefs", MODE_PRIVATE);

        // Time of the last visit in milliseconds from "serviceprefs", or 0 if none is stored. It
        // is used only for the log line below: a visit 90,000 ms ago logs "Last Seen 90 secs ago".
        long lastvisitedtime = prefs.getLong("lastvisited",0);

        long presenttime = System.currentTimeMillis();

        long difference = presenttime - lastvisitedtime;

        Boolean notificationsEnabled = false;

        // The server notice takes priority. The local greeting is tried only when showServerNotice
        // returns false, which happens with no connection, a failed fetch, unparseable JSON or a
        // status of "error".
        if(!showServerNotice()) // No notification from the server
        {
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this); // To check if the notifications are enabled
            // Defaults to false, so no greeting is shown until the setting has been turned on.
            notificationsEnabled = sharedPrefs.getBoolean("notification",false);
            if(notificationsEnabled)
            {
                Log.d(TAG,"Last Seen "+difference/1000 + " secs ago");
                // A null destination makes ShowNotification open the landing screen.
                ShowNotification("शुभ प्रभात्!","रातोपाटीमा नयाँ समाचार पढ्नुहोस । ",null);
            }
        }
    }

    /*
    Function to check and retrieve notifications and show them
     */
    private boolean showServerNotice()
    {

        // Without an active or connecting network, nothing is fetched and the method returns
        // false.
        if(Connectivity()) // internet present
        {

            StringBuilder build = new StringBuilder();
            URL url;
            String line = null;
            // Stays 0 if the package lookup fails, and that 0 is then sent to the server.
            int versionCode = 0;
            try {
                PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                versionCode = pinfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {

            }

            try {
                url = new URL("http://www.app-notices.example/notices.php?versionCode="+versionCode);

                HttpClient httpClient = new DefaultHttpClient();

                HttpGet httpGet = new HttpGet( url.toExternalForm());

                try {
                    HttpResponse response = httpClient.execute(httpGet);

                    int statusCode = response.getStatusLine().getStatusCode();

                    // Only an HTTP 200 body is read, with its lines joined without separators. Any
                    // other status leaves the builder empty.
                    if (statusCode == 200) {

                        InputStream contentStream = response.getEntity().getContent();

                        BufferedReader reader = new BufferedReader(new InputStreamReader(contentStream));

                        while ((line = reader.readLine()) != null) {
                            build.append(line);
                        }
                        reader.close();
                    } else
                        Log.e(URLtoString.class.toString(), "Failed to download file");

                } catch (ClientProtocolException e) {
                    // Network exceptions are swallowed and leave the builder empty or partly
                    // filled, so the JSON step below decides the result.
                    e.printStackTrace();
                } catch (UnknownHostException u)
                    {}
                catch (IOException e) {

                }
                // Reached after the request has either succeeded or had its exception caught
                // above, so the client's connections are released in both cases.
                httpClient.getConnectionManager().shutdown();
            } catch (MalformedURLException e) {

            }

            //Returns the String in JSON format
            String response =  build.toString();
            // An empty or malformed body makes the JSONObject constructor throw JSONException,
            // which is caught below, so the method returns false.
            if(response != null)
            {
                try {
                    JSONObject jsonobject = new JSONObject(response);

                    String status = jsonobject.getString("status");
                    // Any status other than "error" counts as a notice. A missing "status", a
                    // missing "data" object or a missing title, subtitle or destination throws
                    // JSONException, and nothing is shown.
                    if(!status.equals("error")) // Has notification
                    {
                        String NotificationTitle = jsonobject.getJSONObject("data").getString("title");
                        String NotificationSubTitle = jsonobject.getJSONObject("data").getString("subtitle");
                        String NotificationDestination = jsonobject.getJSONObject("data").getString("destination");
                        ShowNotification(NotificationTitle,NotificationSubTitle,NotificationDestination);
                        return true;

                    }
                }catch (JSONException e)
                {
                    // Do nothing
                }
            }
        }
        return false;
    }

    /**
     * Builds an auto-cancelling notification with the default notification sound. Tapping it opens
     * the store listing when destination is "playstore" in any letter case, and the landing
     * activity otherwise.
     */
    private void ShowNotification(String title,String subtitle,String destination)
    {

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.notification)
                        .setContentTitle(title)
                        .setContentText(subtitle)
                        .setAutoCancel(true)
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
// Opens the store page or the app's landing activity
        Intent resultIntent ;
        if(destination != null && destination.equalsIgnoreCase("playstore"))
        {
            resultIntent = new Intent(Intent.ACTION_VIEW,
                 Uri.parse("market://details?id=com.soltarix.ratopatireader"));
        }
        else
            resultIntent = new Intent(this, Landing.class);


        // FLAG_ACTIVITY_NEW_TASK is added because the activity is started from a service rather
        // than from an activity. With request code 0 and no flags, a later call with an equivalent
        // intent gets back the existing PendingIntent.
        PendingIntent resultPendingIntent =
               PendingIntent.getActivity(this,0,resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),0);
        mBuilder.setContentIntent(resultPendingIntent);
        // Posting under a fixed id means each call replaces the previous notification from this
        // service.
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
// mId allows you to update the notification later on.
        mNotificationManager.notify(0, mBuilder.build());
    }

    // For checking the network connectivity
    public boolean Connectivity()
    {
        // Reports true when an active network exists and is connected or connecting.
        ConnectivityManager cm = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();

        return isConnected;
    }
}
