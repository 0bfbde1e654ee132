package com.obromex.dcci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.obromex.dcci.fragments.CategoryCompaniesFragment;
import com.obromex.dcci.supportclasses.Utils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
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
        awaitSent(main);
        assertEquals(List.of("main"), sent("impression_on_ads", "ad-main.png"));

        advance(10);
        awaitSent(main);
        assertEquals(List.of("main", "home"), sent("impression_on_ads", "ad-main.png"));

        banner.performClick();
        Intent site = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("https://tradeportal.example/", site.getDataString());
        awaitSent(main);
        assertEquals(List.of("home"), sent("clicks_on_ads", "ad-main.png"));
    }

    @Test
    public void categoryPageTopLogoIsReportedUnderItsOwnRules() throws Exception {
        Activity main = AppRun.launch();
        ((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 2, 2);
        AppRun.idle();
        ImageView logo = main.findViewById(R.id.imageTopAdd);
        ImageView banner = main.findViewById(R.id.mImageAdd);
        AppRun.idleUntil(() -> logo.getDrawable() instanceof GlideBitmapDrawable
                && banner.getDrawable() instanceof GlideBitmapDrawable);
        awaitSent(main);
        assertEquals(List.of("top"), sent("impression_on_category_page_logo", "ad-top.png"));

        advance(10);
        awaitSent(main);
        assertEquals(List.of("top", "category"), sent("impression_on_category_page_logo", "ad-top.png"));
        assertEquals(List.of("main", "category"), sent("impression_on_ads", "ad-bottom.png"));

        logo.performClick();
        assertEquals("http://www.desertrose.example", shadowOf(main).getNextStartedActivity().getDataString());
        awaitSent(main);
        assertEquals(List.of("category"), sent("clicks_on_category_page_logo", "ad-top.png"));
    }

    @Test
    public void leavingTheCategoryPageStopsItsRotationAndASitelessBannerOnlyCountsTheClick() throws Exception {
        Activity main = AppRun.launch();
        ((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 2, 2);
        AppRun.idle();
        ListView categories = main.findViewById(R.id.listViewCategories);
        ImageView categoriesBanner = main.findViewById(R.id.mImageAdd);
        AppRun.idleUntil(() -> categoriesBanner.getDrawable() instanceof GlideBitmapDrawable
                && categories.getAdapter() != null && categories.getAdapter().getCount() > 2);

        categories.performItemClick(null, 2, 2);
        AppRun.idle();
        assertEquals(CategoryCompaniesFragment.class, AppRun.shown(main).getClass());
        ImageView banner = main.findViewById(R.id.mImageAdd);
        AppRun.idleUntil(() -> banner.getDrawable() instanceof GlideBitmapDrawable);
        advance(30);
        awaitSent(main);
        assertEquals(List.of("main"), sent("impression_on_ads", "ad-bottom.png"));

        banner.performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        awaitSent(main);
        assertEquals(List.of("company"), sent("clicks_on_ads", "ad-bottom-2.png"));
    }

    private static void advance(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Waits until every report sent so far has arrived: the app's network tasks run one at a time. */
    private static void awaitSent(Activity activity) throws Exception {
        String marker = "marker-" + System.nanoTime();
        Utils.callTrackingService(activity, new JSONObject().put("rule", marker));
        AppRun.idleUntil(() -> DirectoryService.events().toString().contains(marker));
    }

    /** The types of the events of the rule about the image that the stand-in received, oldest first. */
    private static List<String> sent(String rule, String imageFile) {
        List<String> types = new ArrayList<>();
        for (JSONObject event : DirectoryService.events()) {
            if (rule.equals(event.optString("rule")) && event.optString("image").endsWith("/images/" + imageFile)) {
                types.add(event.optString("type"));
            }
        }
        return types;
    }
}
