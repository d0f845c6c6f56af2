/*
 * Checks what a tapped row in ListPosts opens, on a normal screen and on a large one. On a normal
 * screen, a tap starts PostViewer with the post id as the POSTID string extra, and the built
 * viewer shows the stored heading, time, category, content and cover image. On a large screen
 * nothing is started. Instead, the post is drawn in the R.id.post_viewer_fragment pane, whose link
 * and share buttons start their own intents.
 */
package com.soltarix.ratopatireader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class PostViewerTest {
    @ClassRule
    public static final ExternalResource server = Waits.standIn();

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Taps the row of the given post and builds the PostViewer that the tap starts. */
    static PostViewer open(ListPosts list, int postid) {
        // The row is found by its view id, which equals the post id.
        Waits.tap(list.findViewById(R.id.ll).findViewById(postid));
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(PostViewer.class.getName(), intent.getComponent().getClassName());
        // The extra holds the id as text, so post 114 gives the string 114.
        assertEquals("" + postid, intent.getStringExtra("POSTID"));
        return Robolectric.buildActivity(PostViewer.class, intent).setup().get();
    }

    @Test
    public void tappedBannerAndCardRowsOpenTheirPost() throws Exception {
        ListPosts list = ListPostsTest.startList(true).get();
        View post = open(list, 114).getWindow().getDecorView();
        assertEquals("Cabinet names a new minister", text(post, R.id.post_viewer_heading));
        assertEquals("2026-12-14 09:30:00", text(post, R.id.post_viewer_time));
        assertEquals("Politics", text(post, R.id.post_viewer_category));
        assertEquals("The cabinet met on Monday.", text(post, R.id.post_viewer_content));
        assertEquals(View.VISIBLE, post.findViewById(R.id.post_viewer_coverimage).getVisibility());
        assertEquals("", text(post, R.id.post_viewer_link));

        // Style 2 makes the rows CardLayouts. The list is started again without a fetch, so it
        // picks up the new style and shows the posts already stored.
        PreferenceManager.getDefaultSharedPreferences(list).edit().putString("listPostStyle", "2").commit();
        list = ListPostsTest.startList(false).get();
        assertTrue(list.findViewById(R.id.ll).findViewById(102) instanceof CardLayout);
        post = open(list, 102).getWindow().getDecorView();
        assertEquals("Heavy rain closes the highway", text(post, R.id.post_viewer_heading));
        // Post 102 opens with its cover image GONE, unlike post 114.
        assertEquals(View.GONE, post.findViewById(R.id.post_viewer_coverimage).getVisibility());
    }

    @Test
    @Config(qualifiers = "large")
    public void largeScreenDrawsTheTappedPostInThePane() throws Exception {
        ListPosts list = ListPostsTest.startList(true).get();
        View pane = list.findViewById(R.id.post_viewer_fragment);
        // Before any tap, the pane shows the themered background and the soltarix drawable, with
        // framelayoutblack hidden.
        assertEquals(View.GONE, pane.findViewById(R.id.framelayoutblack).getVisibility());
        assertEquals(RuntimeEnvironment.getApplication().getResources().getColor(R.color.themered),
                ((ColorDrawable) pane.getBackground()).getColor());
        assertEquals(R.drawable.soltarix, shadowOf(((android.widget.ImageView) pane.findViewById(R.id.post_viewer_coverimage)).getDrawable()).getCreatedFromResId());

        Waits.tap(list.findViewById(R.id.ll).findViewById(108));
        // No activity is started here; the pane is filled instead, and framelayoutblack becomes
        // visible.
        assertNull(shadowOf(list).getNextStartedActivity());
        assertEquals(View.VISIBLE, pane.findViewById(R.id.framelayoutblack).getVisibility());
        assertEquals("What the morning papers say", text(pane, R.id.post_viewer_heading));

        pane.findViewById(R.id.post_viewer_link).performClick();
        Intent link = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://www.newsportal.example/patrika/108", link.getDataString());
        assertEquals("Share News", text(pane, R.id.post_viewer_sharer));
        pane.findViewById(R.id.post_viewer_sharer).performClick();
        Intent share = shadowOf(list).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text begins with the heading, a newline and the link.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("What the morning papers say\nhttp://www.newsportal.example/patrika/108"));
    }
}
