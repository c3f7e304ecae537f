package meteor.test.and.grade.internet.connection.speed;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.speed.ui.SpeedTestFragment;
import app.speedtest.TestState;
import com.raltatia.sdk.data.task.TaskSdkService;

import meteor.test.and.grade.internet.connection.speed.activities.AgreementActivity;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;

/**
 * The start command (mvn -B test -Pstart): Robolectric, the app's host here, creates the app's own
 * Application and its launcher activity and follows it to the main screen; this saves a PNG of
 * the screen to target/start.png and prints the screen's visible text. It then taps Start, as a user
 * who allows the permissions, follows the test to its result and saves target/start-result.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {
    @Test
    public void start() throws Exception {
        // The test follows a real speed test, so the server it measures against is started first.
        speedserver.SpeedServer.startForApp();
        app.measure.video.VideoDecoders.install();
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric binds and starts no services by itself: the SDK's service is handed over.
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TaskSdkService.class),
                Robolectric.buildService(TaskSdkService.class).create().get().onBind(null));
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The first activity answering the launcher intent is taken as the start screen; none at
        // all fails here.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
        Class<? extends Activity> type = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, launch).setup().visible().get();
        // A first start shows the agreement and then the terms: both are accepted here as a user
        // would, and each screen started next is followed, up to the main screen.
        for (int i = 0; i < 4; i++) {
            Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
            // The agreement screen's button has a different id from the terms screen's button.
            View accept = activity.findViewById(type == AgreementActivity.class ? R.id.buttonAgree : R.id.acceptButton);
            // Accept only while no next screen has been started and this one is still open, so a
            // finishing screen is not clicked again.
            if (next == null && accept != null && !activity.isFinishing()) {
                System.out.println("Screen: " + type.getSimpleName());
                printText(activity.getWindow().getDecorView());
                System.out.println("(accepted)");
                accept.performClick();
            } else if (next != null) {
                type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                activity = Robolectric.buildActivity(type, next).setup().visible().get();
            }
        }
        // Runs posted main-thread work so the picture shows the settled screen.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        save(activity, "target/start.png");

        // The loop must end on MainActivity; any other screen throws ClassCastException here.
        SpeedTestFragment tab = ((MainActivity) activity).speedTestFragment;
        // Granted before the tap, so the start does not stop at the permission request.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        tab.startButton.performClick();
        // Waits at most 60 s for the test to complete.
        long end = System.currentTimeMillis() + 60_000;
        while (tab.testPhase != TestState.JUST_COMPLETED && System.currentTimeMillis() < end) {
            idle(app, 50);
        }
        // Three more seconds let work posted after the result run before the picture is taken.
        idle(app, 3000);
        save(activity, "target/start-result.png");
    }

    /** Keeps Robolectric's clock, which the transfers time themselves by, with real time. */
    private static void idle(Application app, long ms) throws InterruptedException {
        // Commands to the SDK's service are run as they come, since Robolectric starts none
        // itself.
        for (Intent command; (command = Shadows.shadowOf(app).getNextStartedService()) != null; ) {
            Robolectric.buildService(TaskSdkService.class, command).create().startCommand(0, 1);
        }
        // Up to 50 ms, real time and the looper clock move alike; a longer step moves the looper
        // clock further than real time.
        Thread.sleep(Math.min(ms, 50));
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void save(Activity activity, String path) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The decor view must already be laid out: a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(path);
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + activity.getClass().getSimpleName() + " (" + png.getAbsolutePath() + ")");
        printText(root);
    }

    private static void printText(View view) {
        // Both INVISIBLE and GONE views are skipped, together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printText(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
