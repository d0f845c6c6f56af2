/*
 * Tests the rules for storing and reading posts: FetchPosts.storetodb on a JSON posts array,
 * MySQLite queries and upgrade, a pull for each category number, and the wording of the time since
 * a post. store wraps the given post objects, listens for the two broadcasts storetodb may send
 * and waits for the first one. Each call therefore reports whether new posts were stored or
 * nothing changed.
 */
package com.soltarix.ratopatireader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    final Context app = RuntimeEnvironment.getApplication();
    final List<String> broadcasts = new ArrayList<>();

    static String post(int id, String title, String fields, String categories) {
        return "{\"id\":\"" + id + "\",\"title\":\"" + title + "\",\"url\":\"http://n/" + id + "\",\"content\":\"c\","
                + "\"date\":\"2026-12-01 10:00:00\",\"custom_fields\":{" + fields + "},\"categories\":[" + categories + "]}";
    }

    void store(String... posts) throws InterruptedException {
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(app);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        };
        // One receiver is registered for both actions and removed after the wait, so a later store
        // starts with no receiver left over.
        lbm.registerReceiver(receiver, new IntentFilter("new-posts-available"));
        lbm.registerReceiver(receiver, new IntentFilter("stop_spinning"));
        new FetchPosts(app).storetodb("{\"posts\":[" + String.join(",", posts) + "]}");
        Waits.until(() -> !broadcasts.isEmpty());
        lbm.unregisterReceiver(receiver);
    }

    @Test
    public void storetodbKeepsFirstCategoryMarksMissingImageStopsAtBadPostAndSkipsDuplicates() throws Exception {
        String politics = "{\"slug\":\"politics\",\"title\":\"Politics\"}", world = "{\"slug\":\"world\",\"title\":\"World\"}";
        // Post 1 lists world before politics, post 2 has two images, post 3 has no categories, and
        // post 4 comes after post 3.
        store(post(1, "One", "", world + "," + politics),
                post(2, "Two", "\"image\":[\"http://n/a.png\",\"http://n/b.png\"]", politics),
                post(3, "Three", "", ""),
                post(4, "Four", "", politics));
        assertEquals(Arrays.asList("new-posts-available"), broadcasts);
        MySQLite db = new MySQLite(app);
        // Only posts 1 and 2 are kept: storing stops at post 3, so post 4 is never reached.
        assertEquals(2, db.getPostsCount());
        Post one = db.getPost(1);
        // A post without an image field gets the text null, the first category supplies both the
        // slug and the title, and of two images the first is kept.
        assertEquals("null", one.get_image());
        assertEquals("world", one.get_category());
        assertEquals("World", one.get_extra());
        assertEquals("http://n/a.png", db.getPost(2).get_image());
        // GregorianCalendar months count from 0, so 11 is the twelfth month. This matches the date
        // string post() writes, read in the default time zone.
        assertEquals(new java.util.GregorianCalendar(2026, 11, 1, 10, 0).getTimeInMillis(), one.get_added());

        broadcasts.clear();
        // Storing id 2 again changes nothing: the old heading stays and only stop_spinning is
        // sent.
        store(post(2, "Changed", "", politics));
        assertEquals(Arrays.asList("stop_spinning"), broadcasts);
        assertEquals("Two", db.getPost(2).get_heading());
    }

    @Test
    public void storetodbKeepsAPostWhoseDateItCannotRead() throws Exception {
        // A date in another form cannot be read; the post is still stored, with added set to 0.
        store(post(6, "Six", "", "{\"slug\":\"world\",\"title\":\"World\"}").replace("2026-12-01 10:00:00", "1 Dec 2026"));
        assertEquals(Arrays.asList("new-posts-available"), broadcasts);
        assertEquals(0, new MySQLite(app).getPost(6).get_added());
    }

    @Test
    public void upgradeRebuildsThePostsTable() {
        MySQLite helper = new MySQLite(app);
        helper.addPost(new Post(1, "h", "c", 1, "a", 0, "l", "c", "null", "x"));
        SQLiteDatabase db = helper.getWritableDatabase();
        // onUpgrade is called directly, from version 1 to version 2, and leaves the table empty.
        helper.onUpgrade(db, 1, 2);
        db.close();
        assertEquals(0, helper.getPostsCount());
    }

    @Test
    public void storedPostsComeBackByCategoryHighestIdFirstUpToTheLimit() {
        MySQLite db = new MySQLite(app);
        List<Post> posts = new ArrayList<>();
        for (int id : new int[]{5, 9, 2, 7, 4})
            posts.add(new Post(id, "h" + id, id % 2 == 0 ? "even" : "odd", id, "a", 0, "l", "c", "null", "x"));
        db.batchinsert(posts);
        // Both queries sort by id, highest first, and stop at the limit. odd with limit 2 gives 9
        // and 7; all posts with limit 4 give 9, 7, 5 and 4.
        List<Post> odd = db.getCategory("odd", 2);
        assertEquals(2, odd.size());
        assertEquals(9, odd.get(0).get_id());
        assertEquals(7, odd.get(1).get_id());
        List<Post> all = db.getAllPosts(4);
        assertEquals(4, all.size());
        assertEquals(9, all.get(0).get_id());
        assertEquals(4, all.get(3).get_id());
        assertEquals("h7", db.getPost(7).get_heading());
    }

    @Test
    public void eachCategoryNumberPullsItsOwnFeed() throws Exception {
        String[] slugs = {"politics", "latest-news", "nation", "world", "science", "health", "entertainment",
                "patrika", "model", "rochak", "literature", "sports", "interview"};
        MySQLite db = new MySQLite(app);
        StandInServer server = StandInServer.start();
        try {
            // Category numbers 1 to 13 map in order onto the slugs. Each pull passes its number as
            // a string with limit 40, and the stored count must rise before the check runs.
            for (int n = 1; n <= 13; n++) {
                String slug = slugs[n - 1];
                int stored = n + 1; // the politics feed holds two posts, every other feed one more
                new FetchPosts(app).pull("" + n, 40);
                Waits.until(() -> db.getPostsCount() == stored);
                assertFalse(slug, db.getCategory(slug, 40).isEmpty());
            }
        } finally {
            server.stop();
        }
    }

    @Test
    public void timeSinceIsWordedByTheLargestWholeUnit() {
        // Ages in seconds, each matched by index to its wording; for example, 90 seconds gives 1
        // minute ago and 7300 gives 2 hours ago.
        long[] ago = {30, 90, 600, 3700, 7300, 3 * 86400 + 10};
        String[] words = {"just now", "1 minute ago", "10 mins ago", "1hr", "2 hours ago", "3 days ago"};
        for (int i = 0; i < ago.length; i++) {
            Post p = new Post(1, "h", "c", System.currentTimeMillis() - ago[i] * 1000, "a", 0, "l", "c", "null", "x");
            BannerLayout banner = new BannerLayout(app);
            banner.make(p, 2, false, Typeface.DEFAULT);
            CardLayout card = new CardLayout(app);
            card.make(p, 2);
            assertEquals(words[i], banner.timesince.getText().toString());
            assertEquals(words[i], card.timesince.getText().toString());
        }
    }
}
