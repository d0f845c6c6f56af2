/*
 * Drives ListPosts under Robolectric against the server from Waits.standIn(), which the whole
 * class shares as a ClassRule. The helpers build the activity after setting the startupfetch
 * preference, wait when a fetch runs until the first row is a BannerLayout, and tap a drawer row
 * by its index. The tests then check the post rows in R.id.ll, the toasts, the action bar title
 * and the activities started. The refresh cases are a pull that finds posts, one that finds none,
 * no network and an unreachable server; drawer, recreation, share and AboutUs behaviour are also
 * covered.
 */
package com.soltarix.ratopatireader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.time.Duration;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ListPostsTest {
    @ClassRule
    public static final Waits.StandIn server = Waits.standIn();

    /**
     * The post rows are the children of R.id.ll, and each row's view id is its post id, so 114,
     * the newest, comes first.
     */
    static LinearLayout rows(ListPosts list) {
        return (LinearLayout) list.findViewById(R.id.ll);
    }

    static ActivityController<ListPosts> buildList(boolean fetch) {
        // commit writes synchronously, so the value is in place before the activity is built.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("startupfetch", fetch).commit();
        return Robolectric.buildActivity(ListPosts.class).setup().visible();
    }

    static ActivityController<ListPosts> startList(boolean fetch) throws Exception {
        ActivityController<ListPosts> controller = buildList(fetch);
        // Only a start with a fetch is waited on; the wait ends when the first row has become a
        // BannerLayout.
        if (fetch)
            Waits.until(() -> rows(controller.get()).getChildAt(0) instanceof BannerLayout);
        return controller;
    }

    /** Taps the drawer row of category n. */
    static void chooseCategory(ListPosts list, int n) {
        // The drawer rows are the children of the scroller's first child view; one test counts 14
        // of them.
        ViewGroup drawer = (ViewGroup) ((ViewGroup) list.findViewById(R.id.left_drawer_scroller)).getChildAt(0);
        drawer.getChildAt(n).performClick();
    }

    @Test
    public void startupFetchListsEveryPostNewestFirst() throws Exception {
        // With a startup fetch every stored post appears: 14 rows, with ids running from 114 down
        // to 101, newest first.
        LinearLayout rows = rows(startList(true).get());
        assertEquals(14, rows.getChildCount());
        BannerLayout first = (BannerLayout) rows.getChildAt(0);
        assertEquals(114, first.getId());
        assertEquals("Cabinet names a new minister", first.heading.getText().toString());
        assertEquals("Politics", first.category.getText().toString());
        assertTrue(first.timesince.getText().toString().endsWith("days ago"));
        assertEquals(101, rows.getChildAt(13).getId());
    }

    @Test
    public void refreshPullsTheShownCategoryThenFindsNothingNewThenNoInternet() throws Exception {
        ListPosts list = startList(false).get();
        // Index 12 is the Sports row. With no startup fetch, the tap on R.id.ll below starts a
        // pull of the shown category.
        chooseCategory(list, 12);
        assertEquals("Sports", list.getSupportActionBar().getTitle());
        rows(list).performClick(); // "Download News"
        assertEquals("Fetching new posts", ShadowToast.getTextOfLatestToast());
        Waits.until(() -> rows(list).getChildAt(0) instanceof BannerLayout);
        // Exactly one post reaches the database, in category sports, so the pull asked only for
        // the shown category.
        List<Post> stored = new MySQLite(list).getAllPosts(40);
        assertEquals(1, stored.size());
        assertEquals("sports", stored.get(0).get_category());

        // A second refresh finds nothing new. Afterwards the busy counter is back at 0 and the
        // spinner has stopped.
        shadowOf(list).clickMenuItem(R.id.Refresh);
        assertEquals("Fetching new posts", ShadowToast.getTextOfLatestToast());
        Waits.until(() -> "No new posts".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, list.isRefreshinginbackground);
        assertFalse(list.srl.isRefreshing());

        ConnectivityManager cm = (ConnectivityManager) list.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the refresh stops at the connectivity check and toasts straight
        // away, with nothing to wait for.
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(list).clickMenuItem(R.id.Refresh);
        assertEquals("No Internet :(", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unreachableServerSaysSoAndFreesRefresh() throws Exception {
        ListPosts list = startList(false).get();
        // server.after() stops the shared server for this test, and the finally block starts it
        // again so the later tests in the class still have it.
        server.after();
        try {
            shadowOf(list).clickMenuItem(R.id.Refresh);
            assertEquals("Fetching new posts", ShadowToast.getTextOfLatestToast());
            Waits.until(() -> "Can't reach Internet".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(0, list.isRefreshinginbackground);
            // A second refresh has to start a new pull, which shows that the failed pull released
            // isRefreshinginbackground.
            shadowOf(list).clickMenuItem(R.id.Refresh);
            assertEquals("Fetching new posts", ShadowToast.getTextOfLatestToast());
            Waits.until(() -> "Can't reach Internet".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            server.before();
        }
    }

    @Test
    public void startupPullEndingBeforeTheMenuIsBuiltFreesRefresh() throws Exception {
        ListPosts list = buildList(true).get();
        // No clock advance, so no frame: the pull's broadcast comes before the menu is built.
        Waits.until(() -> rows(list).getChildAt(0) instanceof BannerLayout, Duration.ZERO);
        // Had the early broadcast left refresh marked busy, this tap would not toast Fetching new
        // posts.
        shadowOf(list).clickMenuItem(R.id.Refresh);
        assertEquals("Fetching new posts", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void drawerChoosesCategoryAndTitlesTheBar() throws Exception {
        ListPosts list = startList(true).get();
        DrawerLayout drawer = (DrawerLayout) list.findViewById(R.id.drawer_layout);
        assertEquals(14, ((ViewGroup) ((ViewGroup) list.findViewById(R.id.left_drawer_scroller)).getChildAt(0)).getChildCount());
        // Opening and closing without animation changes the title at once: Categories while the
        // drawer is open, Soltarix once it is closed.
        drawer.openDrawer(GravityCompat.START, false);
        assertEquals("Categories", list.getSupportActionBar().getTitle());
        drawer.closeDrawer(GravityCompat.START, false);
        assertEquals("Soltarix", list.getSupportActionBar().getTitle());

        drawer.openDrawer(GravityCompat.START, false);
        // Index 1 is Politics; choosing it starts the drawer's closing slide.
        chooseCategory(list, 1);
        Waits.until(() -> {
            drawer.computeScroll(); // the slide goes on from frame to frame
            return !drawer.isDrawerOpen(GravityCompat.START);
        });
        assertEquals("Politics", list.getSupportActionBar().getTitle());
        // Politics holds two posts, 114 and 101, again with the highest id first.
        assertEquals(2, rows(list).getChildCount());
        assertEquals(114, rows(list).getChildAt(0).getId());
        assertEquals(101, rows(list).getChildAt(1).getId());
    }

    @Test
    public void recreatedListKeepsTheCategory() throws Exception {
        ActivityController<ListPosts> controller = startList(true);
        chooseCategory(controller.get(), 3);
        // recreate destroys and rebuilds the activity, so the chosen category has to survive the
        // rebuild. Index 3 is Nation, which holds only post 103.
        controller.recreate();
        ListPosts list = controller.get();
        assertEquals("Nation", list.getSupportActionBar().getTitle());
        assertEquals(1, rows(list).getChildCount());
        assertEquals(103, rows(list).getChildAt(0).getId());
    }

    @Test
    public void shareOpensAChooserWithTheAppText() throws Exception {
        ListPosts list = startList(false).get();
        shadowOf(list).clickMenuItem(R.id.Share);
        Intent chooser = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Soltarix is an amazing news app"));
    }

    @Test
    public void aboutOpensFromTheMenuAndItsSeventhTapOpensThePortal() throws Exception {
        ListPosts list = startList(false).get();
        shadowOf(list).clickMenuItem(R.id.action_aboutus);
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(AboutUs.class.getName(), intent.getComponent().getClassName());
        AboutUs about = Robolectric.buildActivity(AboutUs.class, intent).setup().get();
        // The first six taps on R.id.expozit start nothing; the seventh starts Bishal.
        for (int i = 0; i < 6; i++)
            about.findViewById(R.id.expozit).performClick();
        assertNull(shadowOf(about).getNextStartedActivity());
        about.findViewById(R.id.expozit).performClick();
        assertEquals(Bishal.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
        shadowOf(about).clickMenuItem(android.R.id.home);
        assertTrue(about.isFinishing());
    }

    @Test
    public void aboutInNightModeTakesTheDarkThemeWithOnlyItsToolbar() {
        // The preference is set before AboutUs is built, so the theme applies at creation.
        // getActionBar is null because only the toolbar serves as the bar, and colorPrimary
        // resolves to drawer_black.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("nightmode", true).commit();
        AboutUs about = Robolectric.buildActivity(AboutUs.class).setup().get();
        assertNull(about.getActionBar());
        TypedValue primary = new TypedValue();
        about.getTheme().resolveAttribute(R.attr.colorPrimary, primary, true);
        assertEquals(about.getResources().getColor(R.color.drawer_black), primary.data);
    }
}
