/*
 * Runs NotificationService the way the notification button on the Bishal screen starts it, against
 * a StandInServer whose notices file each test rewrites, then reads notification 0 from the shadow
 * NotificationManager. A notice under key 1 is shown with its title and subtitle. It opens the
 * store page when its destination is playstore and Landing otherwise. A notice under key 2 alone
 * produces nothing, and with no notices the notification preference decides whether the greeting
 * is posted. The links on Bishal are checked to open their pages.
 */
package com.soltarix.ratopatireader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    static StandInServer server;
    static File notices;

    @BeforeClass
    public static void startServer() throws Exception {
        notices = File.createTempFile("notices", ".json");
        // The property tells the server which temp file to read and is cleared once start returns.
        System.setProperty("standin.notices", notices.getPath());
        server = StandInServer.start();
        System.clearProperty("standin.notices");
    }

    @AfterClass
    public static void stopServer() {
        // Once all tests in the class are done, the server is stopped and the temp file deleted.
        server.stop();
        notices.delete();
    }

    /** Runs the service as Bishal's button starts it, with the given notices on the server. */
    static Notification run(String noticesJson, boolean greeting) throws Exception {
        // Each run overwrites the whole file, so a run sees only the notices passed to it.
        Files.write(notices.toPath(), noticesJson.getBytes("UTF-8"));
        Context app = RuntimeEnvironment.getApplication();
        // This preference decides whether the greeting is shown when no notice applies.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("notification", greeting).commit();
        Bishal bishal = Robolectric.buildActivity(Bishal.class).setup().get();
        bishal.findViewById(R.id.notification).performClick();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(NotificationService.class.getName(), service.getComponent().getClassName());
        // The started intent is handed to a Robolectric IntentService controller, so handleIntent
        // does the work on the test thread before the notification is read.
        Robolectric.buildIntentService(NotificationService.class, service).create().handleIntent();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 0 is read; null means the service posted nothing under that id.
        return shadowOf(nm).getNotification(0);
    }

    static Intent opens(Notification n) {
        // The saved Intent of the content intent is what a tap on the notification would start.
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    @Test
    public void portalLinksOpenTheirPages() {
        Bishal bishal = Robolectric.buildActivity(Bishal.class).setup().get();
        bishal.findViewById(R.id.meTwitter).performClick();
        assertEquals("https://www.twitter.com/example_dev", shadowOf(bishal).getNextStartedActivity().getDataString());
        bishal.findViewById(R.id.YuviFB).performClick();
        assertEquals("http://www.facebook.com/100000001", shadowOf(bishal).getNextStartedActivity().getDataString());
    }

    @Test
    public void noticeForThisVersionOpensTheStorePage() throws Exception {
        Notification n = run("{\"1\":{\"title\":\"Update\",\"subtitle\":\"New version\",\"destination\":\"playstore\"}}", false);
        assertEquals("Update", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("New version", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(Intent.ACTION_VIEW, opens(n).getAction());
        assertEquals("market://details?id=com.soltarix.ratopatireader", opens(n).getDataString());
    }

    @Test
    public void noticeWithOtherDestinationOpensTheApp() throws Exception {
        Notification n = run("{\"1\":{\"title\":\"Hello\",\"subtitle\":\"Read on\",\"destination\":\"app\"}}", false);
        assertEquals("Hello", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(Landing.class.getName(), opens(n).getComponent().getClassName());
    }

    @Test
    public void withoutNoticeTheSettingDecidesTheGreeting() throws Exception {
        // With the greeting off, a notice under key 2 alone yields no notification. With no
        // notices and the greeting on, the greeting is posted and opens Landing.
        assertNull(run("{\"2\":{\"title\":\"Old\",\"subtitle\":\"x\",\"destination\":\"app\"}}", false));
        Notification n = run("{}", true);
        assertEquals("शुभ प्रभात्!", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(Landing.class.getName(), opens(n).getComponent().getClassName());
    }
}
