package com.obromex.dcci;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.obromex.dcci.supportclasses.Utils;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stub.DirectoryService;

/**
 * Runs the app as its host does: the manifest's launcher activity first, then whatever it starts,
 * with the main looper driven by hand (Robolectric's paused looper).
 */
public final class AppRun {

    private AppRun() {
    }

    /** Starts the manifest's launcher activity, lets the splash timer run and returns what it opened. */
    public static Activity launch() throws Exception {
        // Must run before the first activity starts, or a load left by an earlier test could block
        // this test's images.
        forgetUnfinishedImageLoads();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity splash = start(launcher);
        // Moves the paused looper's clock by 3 seconds so the splash timer fires; no real time
        // passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The splash activity's intent is only recorded, not started, so it is built by hand here.
        return start(shadowOf(splash).getNextStartedActivity());
    }

    /**
     * Glide outlives each test's app: a load an earlier test left unfinished (its answer dropped
     * with that test's main looper) would keep every later load of the same image waiting.
     */
    private static void forgetUnfinishedImageLoads() throws Exception {
        // getDeclaredMethod and setAccessible reach the method whatever its access; it is static,
        // hence the null receiver below.
        Method tearDown = Glide.class.getDeclaredMethod("tearDown");
        tearDown.setAccessible(true);
        tearDown.invoke(null);
    }

    /** Creates, starts and resumes the activity that the intent names. */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) throws Exception {
        // The intent must name its component; with an implicit intent getComponent() is null and
        // this fails.
        Class<? extends Activity> type =
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup() takes the activity through create, start, resume and visible.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Runs the work posted during startup before the caller looks at the screen.
        idle();
        return activity;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Drives the main looper until the condition holds: network answers and images arrive on it. */
    public static void idleUntil(BooleanSupplier condition) {
        // The limit is 20 s of wall-clock time, because network answers come from real threads
        // that the paused looper cannot speed up.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Idles first, so a condition met by pending work returns without sleeping.
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            try {
                // Gives background threads time to post their results before the next idle.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until every report sent so far has arrived: the app's network tasks run one at a time. */
    public static void awaitSent(Activity activity) throws Exception {
        // The nanoTime suffix makes the rule unique, so only this call's own event matches.
        String marker = "marker-" + System.nanoTime();
        Utils.callTrackingService(activity, new JSONObject().put("rule", marker));
        idleUntil(() -> DirectoryService.events().toString().contains(marker));
    }

    /** As on a device with no browser: a site that no app opens. */
    public static void noAppOpensSites() {
        // With checking on, starting an intent that no known activity handles throws
        // ActivityNotFoundException, as on a device.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    }

    /** The fragment showing in MainActivity's content frame. */
    public static Fragment shown(Activity activity) {
        // Null when no fragment is in that frame.
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /** The texts of every visible TextView under the view, in layout order. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A view that is GONE or INVISIBLE is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out, so a hidden-by-blank field does not appear in the list.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
