/*
 * Downloads a JSON list of posts for one category on a background thread, turns each entry into a
 * Post, stores the batch in MySQLite and reports the outcome through local broadcasts. pull picks
 * the URL from a numeric category string and starts the thread, which reads the body with
 * URLtoString and hands it to storetodb. storetodb sends unknown-host when there was no body,
 * new-posts-available when the stored post count grew and stop_spinning when it did not; a
 * database failure is only logged and sends no broadcast.
 */
package com.soltarix.ratopatireader;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchPosts{
    private Context context;
    public FetchPosts(Context context) {
        this.context=context;
    }
    public void pull(String category){
        // Default batch size of 20 posts.
        pull(category,20);
    }
    public void pull(String category,int limit){
        String url;
        // category must be a decimal integer string, or parseInt throws NumberFormatException out
        // of pull before any thread starts; 1 to 13 select section feeds and every other number, 0
        // included, the general posts endpoint.
        switch(Integer.parseInt(category)){
            case 1:
                url="http://www.newsportal.example/politics?json=1&count="+limit;
                break;
            case 2:
                url="http://www.newsportal.example/latest-news?json=1&count="+limit;
                break;
            case 3:
                url="http://www.newsportal.example/nation?json=1&count="+limit;
                break;
            case 4:
                url="http://www.newsportal.example/world?json=1&count="+limit;
                break;
            case 5:
                url="http://www.newsportal.example/science?json=1&count="+limit;
                break;
            case 6:
                url="http://www.newsportal.example/health?json=1&count="+limit;
                break;
            case 7:
                url="http://www.newsportal.example/entertainment?json=1&count="+limit;
                break;
            case 8:
                url="http://www.newsportal.example/patrika?json=1&count="+limit;
                break;
            case 9:
                url="http://www.newsportal.example/model?json=1&count="+limit;
                break;
            case 10:
                url="http://www.newsportal.example/rochak?json=1&count="+limit;
                break;
            case 11:
                url="http://www.newsportal.example/literature?json=1&count="+limit;
                break;
            case 12:
                url="http://www.newsportal.example/sports?json=1&count="+limit;
                break;
            case 13:
                url="http://www.newsportal.example/interview?json=1&count="+limit;
                break;
            default:
                url="http://www.newsportal.example/api/get_posts/?count="+limit;
                break;
        }
        // A final copy so the anonymous thread can read it.
        final String requestUrl=url;
        Log.d("URL to fetch", requestUrl);
        try {
            new Thread(){
                // The URL is built in a field initialiser, which runs while the thread object is
                // constructed on the calling thread, so a MalformedURLException is thrown here and
                // caught below rather than inside run.
                URL fullurl=new URL(requestUrl);
                @Override
                public void run() {
                    URLtoString urlObj=new URLtoString();
                    String json=urlObj.get(fullurl);
                    // A null response is handed on too: storetodb then sends "unknown-host".
                    FetchPosts.this.storetodb(json);
                }
            }.start();
        }
        catch(MalformedURLException e){
            e.printStackTrace();
        }
    }
    public long stringtotimestamp(String dateString){
        // Expects year-month-day hour:minute:second and reads it in the device's default time
        // zone, since the formatter is given none.
        SimpleDateFormat sdf1=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",new Locale("NP"));
        Date date = null;
        try{
            date = sdf1.parse(dateString);
        }catch (ParseException pe){
            pe.printStackTrace();
            // An unreadable date is stored as 0 (the epoch), so the post is still kept.
            return 0;
        }
        return date.getTime();
    }
    public void storetodb(String json){
        // Keeps every post parsed before a JSON error, so a bad entry drops itself and all entries
        // after it but not the earlier ones.
        List<Post> posts=new ArrayList<Post>();
        if(json==null){
            // The database step is skipped on this branch.
            Intent intent=new Intent("unknown-host");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
        else{
            Log.d("Store to Db",json);
            try{
                JSONObject blob=new JSONObject(json);
                JSONArray postsjson=blob.getJSONArray("posts");
                int len=postsjson.length();
                for(int i=0; i<len; i++){
                    JSONObject post=postsjson.getJSONObject(i);
                    Post p=new Post();
                    // The id arrives as a string and is parsed to int; the card and banner layouts
                    // use it as their view id.
                    p.set_id(Integer.parseInt(post.getString("id")));
                    p.set_heading(post.getString("title"));
                    p.set_link(post.getString("url"));
                    p.set_content(post.getString("content"));
                    p.set_added(stringtotimestamp(post.getString("date")));
                    // Posts without an image field get the string "null", which the card and
                    // banner layouts test for; otherwise the first image URL is used.
                    if(post.getJSONObject("custom_fields").has("image"))
                        p.set_image(post.getJSONObject("custom_fields").getJSONArray("image").getString(0));
                    else
                        p.set_image("null");
                    // Only the first category is kept: its slug as the category and its title as
                    // extra, which the layouts display.
                    p.set_category(post.getJSONArray("categories").getJSONObject(0).getString("slug"));
                    p.set_author("NewsPortal");
                    p.set_views(0L);
                    p.set_extra(post.getJSONArray("categories").getJSONObject(0).getString("title"));
                    posts.add(p);
                }
            }
            catch(JSONException e){
                e.printStackTrace();
            }
            Intent intent=new Intent("new-posts-available");
            try{
                MySQLite mSQL=new MySQLite(context);
                // Comparing counts tells whether batchinsert added anything: 120 before and 125
                // after sends new-posts-available, while 120 and 120, as after an empty list,
                // sends stop_spinning.
                int before=mSQL.getPostsCount();
                mSQL.batchinsert(posts);
                int after=mSQL.getPostsCount();
                if(after-before>0){
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    Log.d("Database","Changed");
                }
                else{
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("stop_spinning"));
                }

            }
            catch(Exception e){
                Log.d("SQL",e.toString());
            }
        }
    }
}
