/*
 * Opens Settings from a running ListPosts, changes its preferences in code, and checks that each
 * change reaches the list through the broadcasts Settings sends. A new post limit changes the rows
 * of the same activity. Changes to nightmode, fontsize and listPostStyle each replace the
 * activity, which the test sees as controller.get() returning a new instance.
 */
package com.soltarix.ratopatireader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.view.ViewGroup;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @ClassRule
    public static final ExternalResource server = Waits.standIn();

    @Test
    @SuppressWarnings("deprecation")
    public void changesOnTheScreenReachTheRunningList() throws Exception {
        ActivityController<ListPosts> controller = ListPostsTest.startList(true);
        ListPosts list = controller.get();
        shadowOf(list).clickMenuItem(R.id.action_settings);
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(Settings.class.getName(), intent.getComponent().getClassName());
        Settings settings = Robolectric.buildActivity(Settings.class, intent).setup().get();

        ((ListPreference) settings.findPreference("numposts")).setValue("10");
        // Waiting on the old instance works because the limit change does not replace the
        // activity.
        Waits.until(() -> ListPostsTest.rows(list).getChildCount() == 10);

        ((CheckBoxPreference) settings.findPreference("nightmode")).setChecked(true);
        Waits.until(() -> controller.get() != list);
        assertEquals("Dark", controller.get().theme);

        ((ListPreference) settings.findPreference("fontsize")).setValue("4");
        ListPosts bigger = controller.get();
        Waits.until(() -> controller.get() != bigger);
        BannerLayout banner = (BannerLayout) ListPostsTest.rows(controller.get()).getChildAt(0);
        // Font size 4 gives a 21 sp heading, compared in pixels through scaledDensity.
        assertEquals(21f * banner.getResources().getDisplayMetrics().scaledDensity, banner.heading.getTextSize(), 0.01);

        ((ListPreference) settings.findPreference("listPostStyle")).setValue("2");
        ListPosts banners = controller.get();
        Waits.until(() -> controller.get() != banners);
        ViewGroup rows = ListPostsTest.rows(controller.get());
        // The limit of 10 still holds after the rebuilds, and style 2 has turned the rows into
        // CardLayouts.
        assertEquals(10, rows.getChildCount());
        assertTrue(rows.getChildAt(0) instanceof CardLayout);
    }
}
