/*
 * Drives the About screen through the real launch path against the local DirectoryService. It
 * checks the title, the logo being hidden and the web text. It checks that the website button
 * opens a browser intent, and that the bottom banner loads and reports an impression and a click.
 * Once no app can open sites, a banner click must start nothing.
 */
package com.obromex.dcci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.DirectoryService;

@RunWith(RobolectricTestRunner.class)
public class AboutUsTest {

    /**
     * Full image address that the banner events must carry; sent compares it exactly, not by
     * suffix.
     */
    private static final String AD = "https://tradeportal.example/images/ad-bottom.png";

    /**
     * Runs once before the class, so the splash launch and every ad request reach the same running
     * service.
     */
    @BeforeClass
    public static void startService() throws Exception {
        DirectoryService.start();
    }

    @Test
    public void aboutShowsItsTextTitleWebsiteAndBanner() throws Exception {
        Activity main = AppRun.launch();
        ((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 5, 5);
        // Drawer position 5 opens About; idle runs the fragment transaction that the click queues.
        AppRun.idle();

        TextView title = main.findViewById(R.id.txt_title);
        assertEquals(View.VISIBLE, title.getVisibility());
        assertEquals("About TradePortal", title.getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.logo).getVisibility());
        WebView about = main.findViewById(R.id.webViewAboutUs);
        assertTrue(shadowOf(about).getLastLoadData().data.contains(main.getString(R.string.about_us)));

        main.findViewById(R.id.visitWebsite1).performClick();
        Intent website = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, website.getAction());
        assertEquals("https://tradeportal.example/", website.getDataString());

        ImageView banner = main.findViewById(R.id.mImageAdd);
        // The impression is typed 'main' even on this page, while the click below is reported as
        // 'aboutus'.
        AppRun.idleUntil(() -> banner.getDrawable() instanceof GlideBitmapDrawable);
        AppRun.idleUntil(() -> sent("impression_on_ads", "main"));
        banner.performClick();
        assertEquals("http://www.alnoorprint.example", shadowOf(main).getNextStartedActivity().getDataString());
        AppRun.idleUntil(() -> sent("clicks_on_ads", "aboutus"));

        // With activity checks on, an intent that no app resolves is not recorded, so the click
        // must leave nothing started.
        AppRun.noAppOpensSites();
        banner.performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    private static boolean sent(String rule, String type) {
        return DirectoryService.events().stream().anyMatch(e -> e.optString("rule").equals(rule)
                && e.optString("type").equals(type) && e.optString("image").equals(AD));
    }
}
