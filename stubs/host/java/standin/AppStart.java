/*
 * The program's start on this machine (README): starts the dash cam stand-in on 127.0.0.1, then
 * the app in Robolectric as Android starts it (MyApp, then the launcher from the manifest) on a
 * phone whose Wi-Fi is connected. It accepts the first-run agreement as a new user would, lets
 * the app run against the cam for start.seconds (default 8), prints what the main screen shows
 * and saves a PNG of each screen it showed under target/screens. Not shipped in the app.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        DashCam cam = new DashCam().start();
        System.out.println("dash cam stand-in on 127.0.0.1:" + DashCam.CMD_PORT);
        Application app = RuntimeEnvironment.getApplication();
        Phone.setUp(app);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity main = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next != null) {
            Activity agreement = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            save(agreement, "agreement");
            System.out.println("first start: " + text(agreement, "text_title"));
            agreement.findViewById(id(agreement, "agree")).performClick();
            shadowOf(main).receiveResult(next, shadowOf(agreement).getResultCode(), shadowOf(agreement).getResultIntent());
            System.out.println("agreement accepted");
        }
        long end = System.currentTimeMillis() + 1000L * Integer.getInteger("start.seconds", 8);
        while (System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        System.out.println("main screen: status=" + text(main, "wlan") + ", resolution=" + text(main, "pixel")
                + ", clock=" + text(main, "time") + ", speed=" + text(main, "speed"));
        save(main, "main");
        cam.stop();
    }

    private static int id(Activity activity, String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    private static String text(Activity activity, String name) {
        return ((TextView) activity.findViewById(id(activity, name))).getText().toString();
    }

    private static void save(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens", name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file);
    }
}
