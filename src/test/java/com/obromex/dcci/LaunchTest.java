/*
 * Checks the app's start. The launcher reaches MainActivity showing Home, with a drawer listing
 * six titles and an ad banner whose impression is reported to the stub service. Pressing back on
 * the splash and destroying it leaves nothing to start afterwards.
 */
package com.obromex.dcci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.obromex.dcci.activities.MainActivity;
import com.obromex.dcci.fragments.HomeFragment;
import com.obromex.dcci.projectionclasses.Drawer;
import com.obromex.dcci.splash.SplashActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stub.DirectoryService;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @BeforeClass
    public static void startService() throws Exception {
        DirectoryService.start();
    }

    @Test
    public void launcherOpensHomeWithItsDrawerAndBanner() throws Exception {
        Activity main = AppRun.launch();

        assertTrue(main instanceof MainActivity);
        assertTrue(AppRun.shown(main) instanceof HomeFragment);
        ListView drawer = main.findViewById(R.id.left_drawer);
        List<String> items = new ArrayList<>();
        // Row 0 is skipped, so the six titles read are rows 1 to 6, the positions DrawerTest
        // clicks.
        for (int i = 1; i < drawer.getAdapter().getCount(); i++) {
            items.add(((Drawer) drawer.getAdapter().getItem(i)).getTitle());
        }
        assertEquals(Arrays.asList("Home", "Categories", "Update Listing", "Contact Us", "About Us", "Companies"), items);

        ImageView banner = main.findViewById(R.id.imageSwitcherAdd);
        // The banner is loaded through Glide, so the test waits until the image view holds a
        // GlideBitmapDrawable.
        AppRun.idleUntil(() -> banner.getDrawable() instanceof GlideBitmapDrawable);
        // The events list's string form is searched, so any recorded event containing
        // impression_on_ads satisfies the wait.
        AppRun.idleUntil(() -> DirectoryService.events().toString().contains("impression_on_ads"));
    }

    @Test
    public void backDuringTheSplashOpensNothingLater() throws Exception {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // The splash is backed out of and then fully torn down before any time passes.
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        // Running three seconds of looper time gives any delayed start posted by the splash the
        // chance to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }
}
