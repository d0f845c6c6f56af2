package com.soltarix.ratopatireader;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.LinearLayout;

import java.io.FileOutputStream;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as its host would: the stand-in servers, then Landing from the launcher, then the
 * activity that Landing opens. Prints the rows of the list and saves the screen to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @ClassRule
    public static final ExternalResource server = Waits.standIn();

    @Test
    public void start() throws Exception {
        Robolectric.buildActivity(Landing.class).setup();
        Intent[] next = new Intent[1];
        Waits.until(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        ListPosts list = Robolectric.buildActivity(ListPosts.class, next[0]).setup().visible().get();
        LinearLayout rows = (LinearLayout) list.findViewById(R.id.ll);
        Waits.until(() -> rows.getChildAt(0) instanceof BannerLayout);
        for (int i = 0; i < rows.getChildCount(); i++) {
            BannerLayout row = (BannerLayout) rows.getChildAt(i);
            System.out.println(row.heading.getText() + " | " + row.timesince.getText() + " | " + row.category.getText());
        }
        View screen = list.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to target/screen.png");
    }
}
