/*
 * Drives MainActivity's left drawer under Robolectric to check screen switches, back-button
 * handling and survival across recreation. Each test launches the app through AppRun and clicks
 * drawer rows by position. It then runs the main looper with AppRun.idle and checks the fragment
 * that AppRun.shown reports, along with the support fragment manager's back stack. Drawer rows 1
 * to 6 are the screens under test, and row 0 is never clicked.
 */
package com.obromex.dcci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.obromex.dcci.activities.MainActivity;
import com.obromex.dcci.fragments.AboutUsFragment;
import com.obromex.dcci.fragments.CategoriesFragment;
import com.obromex.dcci.fragments.ComapaniesFragment;
import com.obromex.dcci.fragments.ContactUsFragment;
import com.obromex.dcci.fragments.HomeFragment;
import com.obromex.dcci.fragments.UpdateListing1Fragment;
import com.obromex.dcci.fragments.UpdateListing2Fragment;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stub.DirectoryService;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    /**
     * Runs once for the class, so the stub service is up before any test launches the app.
     */
    @BeforeClass
    public static void startService() throws Exception {
        DirectoryService.start();
    }

    @Test
    public void eachItemOpensItsScreenAsTheOnlyEntry() throws Exception {
        MainActivity main = (MainActivity) AppRun.launch();
        ListView drawer = main.findViewById(R.id.left_drawer);
        // screens[i] is the fragment expected after clicking drawer row i + 1, so position 1 gives
        // HomeFragment and position 6 gives ComapaniesFragment.
        Class<?>[] screens = {HomeFragment.class, CategoriesFragment.class, UpdateListing1Fragment.class,
                ContactUsFragment.class, AboutUsFragment.class, ComapaniesFragment.class};

        for (int position = 1; position <= screens.length; position++) {
            // With a null view, performItemClick goes straight to the list's item click listener;
            // the position is also passed as the row id.
            drawer.performItemClick(null, position, position);
            AppRun.idle();
            assertEquals(screens[position - 1], AppRun.shown(main).getClass());
            // Asserting 1 on every pass, including switches from one screen to another, shows that
            // a drawer pick never grows the back stack beyond a single entry.
            assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());
        }
    }

    @Test
    public void backClosesTheDrawerThenPopsThenAsksBeforeExit() throws Exception {
        MainActivity main = (MainActivity) AppRun.launch();
        DrawerLayout drawerLayout = main.findViewById(R.id.drawer_layout);
        // The drawer slides open over several frames rather than at once, so settle must run
        // before isDrawerOpen can report true.
        main.findViewById(R.id.nav_imageViewToggle).performClick();
        settle(main);
        assertTrue(drawerLayout.isDrawerOpen(Gravity.LEFT));

        // With the drawer open, the first back press only closes it; Home stays on screen.
        main.onBackPressed();
        settle(main);
        assertFalse(drawerLayout.isDrawerOpen(Gravity.LEFT));
        assertTrue(AppRun.shown(main) instanceof HomeFragment);

        ((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 3, 3);
        // Row 3 opens step one of Update Listing, and every field is filled (the e-mail one with a
        // well-formed address) so buttonNext passes validation.
        AppRun.idle();
        int[] fields = {R.id.editTextCompanyName, R.id.editTextPhone, R.id.editTextFax, R.id.editTextBox,
                R.id.editTextCity, R.id.editTextContactPerson, R.id.editTextWebsite};
        for (int field : fields) {
            ((EditText) main.findViewById(field)).setText("x");
        }
        ((EditText) main.findViewById(R.id.editTextEmailAddress)).setText("info@gulfstar.example");
        main.findViewById(R.id.buttonNext).performClick();
        AppRun.idle();
        assertTrue(AppRun.shown(main) instanceof UpdateListing2Fragment);

        // Back from step two pops one entry and returns to step one.
        main.onBackPressed();
        AppRun.idle();
        assertTrue(AppRun.shown(main) instanceof UpdateListing1Fragment);

        // When only one entry is left, back shows an exit confirmation dialog instead of
        // finishing; the activity finishes only once that dialog's OK button is tapped.
        main.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        assertFalse(main.isFinishing());
        exit.findViewById(R.id.btn_ok).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void aRecreatedMainScreenKeepsItsScreenAndBackStack() throws Exception {
        // setup() takes the activity through create, start and resume; row 5 then opens
        // AboutUsFragment.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ((ListView) controller.get().findViewById(R.id.left_drawer)).performItemClick(null, 5, 5);
        AppRun.idle();
        // recreate() destroys and rebuilds the activity as a configuration change would, so the
        // same fragment and exactly one back stack entry must come back.
        controller.recreate();
        AppRun.idle();
        assertTrue(AppRun.shown(controller.get()) instanceof AboutUsFragment);
        assertEquals(1, controller.get().getSupportFragmentManager().getBackStackEntryCount());
    }

    /** Runs the drawer's slide: it moves on each frame that draws the window. */
    private static void settle(Activity activity) {
        View window = activity.getWindow().getDecorView();
        // The window is drawn into an off-screen bitmap the size of the decor view, because only
        // drawing advances the drawer's slide.
        Canvas canvas = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        // Forty 25 ms steps add up to one second of main-looper time, with a draw after each step
        // so the animation moves frame by frame.
        for (int frame = 0; frame < 40; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            window.draw(canvas);
        }
    }
}
