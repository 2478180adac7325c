package stubs.host;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import stubs.backend.BackendStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the Android device that hosts the app here: starts the back-end stand-in, then runs the app in
 * Robolectric the way a launcher would (the Application from the manifest, then the launcher activity) and
 * follows the screens it opens, printing each, until the app settles.
 * Usage: AppHost [port] [seconds to run, default 10]
 */
public class AppHost {

    static int seconds = 10;

    public static void main(String[] args) {
        BackendStandIn backend = BackendStandIn.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        seconds = args.length > 1 ? Integer.parseInt(args[1]) : seconds;
        System.setProperty("newshare.baseUrl", backend.baseUrl());
        System.setProperty("newshare.shareUrl", backend.shareUrl());
        Result result = JUnitCore.runClasses(Run.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        backend.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Run {

        @Test
        public void launch() throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(app.getPackageName());
            ResolveInfo launcher = app.getPackageManager().resolveActivity(intent, 0);
            intent.setClassName(app, launcher.activityInfo.name);
            long end = System.currentTimeMillis() + seconds * 1000L;
            while (intent != null || System.currentTimeMillis() < end) {
                if (intent != null) {
                    Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName())
                            .asSubclass(Activity.class);
                    System.out.println("Screen: " + screen.getSimpleName());
                    ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent);
                    // Unlike Android, which pauses the screen that starts another, each earlier
                    // activity here stays resumed, as its controller is never paused.
                    controller.setup();
                }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(50);
                intent = shadowOf(app).getNextStartedActivity();
            }
        }
    }
}
