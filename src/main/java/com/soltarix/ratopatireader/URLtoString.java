package com.soltarix.ratopatireader;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Downloads the body of a URL as a String with a plain GET.
 */
public class URLtoString {
    /**
     * Returns the body, or null when the request fails or the status is not 200.
     */
    public String get(URL url) {
        HttpClient httpClient = new DefaultHttpClient();
        HttpGet httpGet = new HttpGet(url.toExternalForm());
        try {
            HttpResponse response = httpClient.execute(httpGet);
            if (response.getStatusLine().getStatusCode() != 200) {
                Log.e(URLtoString.class.toString(), "Failed to download file");
                return null;
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
            StringBuilder build = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                build.append(line);
            }
            return build.toString();
        } catch (IOException e) {
            return null;
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }
}
