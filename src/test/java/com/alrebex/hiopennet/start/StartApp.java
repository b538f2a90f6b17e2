/*
 * Runs the app once for a person to look at and checks nothing. It serves the base_url port with a
 * StubServer, or reuses whatever already listens there, then fires the app's launch intent. It
 * keeps building each activity that gets started until none starts for 2 s. It then prints the
 * final screen's class and visible texts and draws its window into a PNG file. Native graphics
 * mode makes the screenshot hold real pixels.
 */
package com.alrebex.hiopennet.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alrebex.hiopennet.R;

import java.io.File;
import java.io.FileOutputStream;
import java.net.BindException;
import java.net.URI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stub.server.StubServer;

/**
 * The start command (README "Start the app"), not a test: starts the stand-in server on the port of
 * the app's base_url setting (or uses one already running there), starts the launcher as the
 * device does, follows the screens it opens while the server answers, then prints the screen shown
 * with its visible texts and writes a screenshot to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        URI base = URI.create(app.getString(R.string.base_url));
        StubServer server = new StubServer();
        try {
            // A BindException means the port is already taken, so the app talks to whatever is
            // listening there.
            server.start(base.getPort());
        } catch (BindException e) {
            System.out.println("Using the server already running at " + base);
            // null marks that this run does not own the server, so finally does not stop it.
            server = null;
        }
        try {
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity activity = open(launch);
            // follow the screens the app starts until nothing happens for 2 s
            long quietUntil = System.currentTimeMillis() + 2000;
            while (System.currentTimeMillis() < quietUntil) {
                shadowOf(Looper.getMainLooper()).idle();
                Intent next = shadowOf(app).getNextStartedActivity();
                // An intent without a component is a request to the system and cannot be built as
                // an activity, so it is only printed.
                if (next != null && next.getComponent() == null) {
                    System.out.println("Asked the system: " + next.getAction()); // e.g. the phone-state permission
                } else if (next != null) {
                    activity = open(next);
                    // Each new screen resets the 2 s quiet window, so a chain of screens is
                    // followed to its end.
                    quietUntil = System.currentTimeMillis() + 2000;
                } else {
                    // A short real sleep lets network answers arrive before the looper is drained
                    // again.
                    Thread.sleep(50);
                }
            }

            View root = activity.getWindow().getDecorView();
            System.out.println("Screen: " + activity.getClass().getName());
            printTexts(root);
            // The bitmap takes the laid-out size of the decor view, and createBitmap throws if the
            // width or height is 0.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The path is relative to the working directory, and the write fails if the target
            // folder does not exist there.
            File file = new File("target/start-screen.png").getAbsoluteFile();
            try (FileOutputStream out = new FileOutputStream(file)) {
                // The quality value of 100 has no effect for PNG, which is lossless.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + file + " (" + root.getWidth() + "x" + root.getHeight() + ")");
        } finally {
            if (server != null) server.stop();
        }
    }

    private static Activity open(Intent intent) throws ClassNotFoundException {
        // The class name comes from the component of the explicit intent.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("Started " + type.getSimpleName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void printTexts(View view) {
        // isShown is false when the view or any of its ancestors is hidden, so whole hidden
        // subtrees are skipped.
        if (!view.isShown()) return;
        // A text view prints its text, or its hint in brackets when the text is empty.
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0) System.out.println("  " + text.getText());
            else if (text.getHint() != null) System.out.println("  [" + text.getHint() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
