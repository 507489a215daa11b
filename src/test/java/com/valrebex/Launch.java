/*
 * Runs the app once on a 360x640 dp xhdpi screen with real drawing. It brings up the billing
 * binding, the main page and the update service that page starts, then saves a screenshot and
 * prints the visible texts. Nothing is asserted; the output is for looking at.
 */
package com.valrebex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.valrebex.activity.MainActivity;
import com.valrebex.tools.FaxUpdateService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

/**
 * Starts the app the way the device would: the launcher's MainActivity, the service it starts and
 * the store's billing service bound to its intent. Draws the screen to target/main.png and prints
 * its texts. Run with: mvn test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launch {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Bound before the activity starts, so its billing connection finds the store.
        AppTestBase.bindStore(app);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Robolectric only records startService calls, so the started intent is taken and the
        // service is created by hand.
        Robolectric.buildService(FaxUpdateService.class, shadowOf(app).getNextStartedService()).create();
        ShadowLooper.idleMainLooper();

        View root = activity.getWindow().getDecorView();
        // Sized to the laid-out decor view; NATIVE graphics mode makes the drawing produce real
        // pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // A relative path, resolved against the test's working directory.
        try (FileOutputStream out = new FileOutputStream("target/main.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.print(AppTestBase.shownTexts(root));
    }
}
