package com.renretec.jingqi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.garderel.guanjia.R;
import com.renretec.jingqi.ui.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import stubs.ContentServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way its host does (README: the start command): the content server stand-in
 * comes up, the launcher activity starts, and each activity the app starts is followed until none
 * is; the screen it lands on is written to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        ContentServer.start();
        try {
            Activity current = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
            Intent next;
            while ((next = waitForStartedActivity()) != null) {
                Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class);
                current = Robolectric.buildActivity(cls, next).setup().get();
            }

            View screen = current.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/start.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            TextView title = current.findViewById(R.id.title_text);
            System.out.println("Landed on " + current.getClass().getName() + ": "
                    + (title != null ? title.getText() : current.getTitle()) + " (target/start.png)");
        } finally {
            ContentServer.stop();
        }
    }

    /** Lets background work and up to three seconds of the app's clock pass. */
    private static Intent waitForStartedActivity() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                return next;
            }
        }
        return null;
    }
}
