/*
 * Checks how the app's ad images are shown, rotated and reported to DirectoryService. Each test
 * launches or builds MainActivity, waits for Glide to deliver the images, and reads back the
 * received events by rule, image file and type. Rotation is driven by moving the paused main
 * looper's clock. AppRun.awaitSent is called before each assertion, so every report queued so far
 * has arrived and the lists compared are complete. DirectoryService.start runs before each test.
 */
package com.obromex.dcci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.obromex.dcci.activities.MainActivity;
import com.obromex.dcci.fragments.AboutUsFragment;
import com.obromex.dcci.fragments.CategoriesFragment;
import com.obromex.dcci.fragments.CategoryCompaniesFragment;
import com.obromex.dcci.fragments.ComapaniesFragment;
import com.obromex.dcci.fragments.ContactUsFragment;
import com.obromex.dcci.fragments.HomeFragment;
import com.obromex.dcci.fragments.UpdateListing1Fragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.DirectoryService;

@RunWith(RobolectricTestRunner.class)
public class BannerTest {

    @Before
    public void startService() throws Exception {
        DirectoryService.start();
    }

    @Test
    public void homeBannerRotatesAndOpensItsSite() throws Exception {
        Activity main = AppRun.launch();
        ImageView banner = main.findViewById(R.id.imageSwitcherAdd);
        AppRun.idleUntil(() -> banner.getDrawable() instanceof GlideBitmapDrawable);
        AppRun.awaitSent(main);
        // Just after launch the home banner has one impression, typed 'main'.
        assertEquals(List.of("main"), sent("impression_on_ads", "ad-main.png"));

        // Ten seconds on, the same image is reported again, this time typed 'home'.
        advance(10);
        AppRun.awaitSent(main);
        assertEquals(List.of("main", "home"), sent("impression_on_ads", "ad-main.png"));

        banner.performClick();
        Intent site = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("https://tradeportal.example/", site.getDataString());
        AppRun.awaitSent(main);
        assertEquals(List.of("home"), sent("clicks_on_ads", "ad-main.png"));

        // From here no app resolves a site, so the second click must start nothing.
        AppRun.noAppOpensSites();
        banner.performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void categoryPageTopLogoIsReportedUnderItsOwnRules() throws Exception {
        Activity main = AppRun.launch();
        ((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 2, 2);
        // Drawer position 2 opens the category page, which shows a top logo and a bottom banner.
        AppRun.idle();
        ImageView logo = main.findViewById(R.id.imageTopAdd);
        ImageView banner = main.findViewById(R.id.mImageAdd);
        AppRun.idleUntil(() -> logo.getDrawable() instanceof GlideBitmapDrawable
                && banner.getDrawable() instanceof GlideBitmapDrawable);
        AppRun.awaitSent(main);
        assertEquals(List.of("top"), sent("impression_on_category_page_logo", "ad-top.png"));

        advance(10);
        AppRun.awaitSent(main);
        // Both ads repeat after 10 seconds: the logo goes from 'top' to 'category', the bottom
        // banner from 'main' to 'category'.
        assertEquals(List.of("top", "category"), sent("impression_on_category_page_logo", "ad-top.png"));
        assertEquals(List.of("main", "category"), sent("impression_on_ads", "ad-bottom.png"));

        logo.performClick();
        assertEquals("http://www.desertrose.example", shadowOf(main).getNextStartedActivity().getDataString());
        AppRun.awaitSent(main);
        assertEquals(List.of("category"), sent("clicks_on_category_page_logo", "ad-top.png"));

        AppRun.noAppOpensSites();
        logo.performClick();
        // Neither the logo nor the banner may start anything once no app opens sites; one null
        // check covers both clicks.
        banner.performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void leavingTheCategoryPageStopsItsRotationAndASitelessBannerOnlyCountsTheClick() throws Exception {
        Activity main = AppRun.launch();
        ((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 2, 2);
        AppRun.idle();
        ListView categories = main.findViewById(R.id.listViewCategories);
        ImageView categoriesBanner = main.findViewById(R.id.mImageAdd);
        // Waits for both the banner and more than two list rows, so position 2 below is a loaded
        // category.
        AppRun.idleUntil(() -> categoriesBanner.getDrawable() instanceof GlideBitmapDrawable
                && categories.getAdapter() != null && categories.getAdapter().getCount() > 2);

        categories.performItemClick(null, 2, 2);
        AppRun.idle();
        assertEquals(CategoryCompaniesFragment.class, AppRun.shown(main).getClass());
        ImageView banner = main.findViewById(R.id.mImageAdd);
        AppRun.idleUntil(() -> banner.getDrawable() instanceof GlideBitmapDrawable);
        // Thirty seconds would allow several rotations, yet the categories page's banner keeps its
        // single 'main' impression, so no 'category' impression follows once the page is replaced.
        advance(30);
        AppRun.awaitSent(main);
        assertEquals(List.of("main"), sent("impression_on_ads", "ad-bottom.png"));

        // This page's banner is ad-bottom-2.png: its click starts no activity but is still
        // reported, typed 'company'.
        banner.performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        AppRun.awaitSent(main);
        assertEquals(List.of("company"), sent("clicks_on_ads", "ad-bottom-2.png"));
    }

    @Test
    public void screensLeftBeforeTheirAdsArriveShowAndReportNone() throws Exception {
        // Built directly rather than through the splash, and drained twice so that reports queued
        // while the first wait ran are also in the baseline.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppRun.awaitSent(main);
        AppRun.awaitSent(main);
        long impressions = impressions();

        Bundle generalTrading = new Bundle();
        generalTrading.putString("category_id", "16");
        generalTrading.putString("term_type", "classification");
        Fragment companies = new CategoryCompaniesFragment();
        companies.setArguments(generalTrading);
        for (Fragment screen : new Fragment[] {new HomeFragment(), new CategoriesFragment(), companies,
                new ContactUsFragment(), new AboutUsFragment(), new ComapaniesFragment()}) {
            // Each screen is replaced at once by the update form, before the looper can deliver
            // its ad answers.
            open(main, screen);
            open(main, new UpdateListing1Fragment());
            AppRun.awaitSent(main);
        }
        // Any rotation timer left behind by a screen would fire within 30 seconds and raise the
        // impression count.
        advance(30);
        AppRun.awaitSent(main);
        assertEquals(impressions, impressions());
    }

    /** Opens the screen over the current one, as a tap in a list does, before anything else runs. */
    private static void open(MainActivity main, Fragment screen) {
        // executePendingTransactions applies the replace synchronously without idling the main
        // looper, so no network answer or queued task runs in between.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, screen)
                .addToBackStack(null).commit();
        main.getSupportFragmentManager().executePendingTransactions();
    }

    private static void advance(int seconds) {
        // The paused looper runs every task that falls due within the span, which is how rotation
        // timers fire here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static long impressions() {
        // Counts every impression rule, the banner's and the category logo's alike.
        return DirectoryService.events().stream().filter(e -> e.optString("rule").startsWith("impression")).count();
    }

    /** The types of the events of the rule about the image that the stand-in received, oldest first. */
    private static List<String> sent(String rule, String imageFile) {
        List<String> types = new ArrayList<>();
        for (JSONObject event : DirectoryService.events()) {
            // The '/images/' prefix keeps a file name from matching a longer name that ends with
            // it.
            if (rule.equals(event.optString("rule")) && event.optString("image").endsWith("/images/" + imageFile)) {
                types.add(event.optString("type"));
            }
        }
        return types;
    }
}
