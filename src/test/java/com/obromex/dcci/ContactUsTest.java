/*
 * Opens the contact screen from drawer row 4 through open and checks what its taps start: website,
 * mail, the advert banner, and the call flow with its permission request and confirm dialogs. The
 * stub DirectoryService is started once for the class, and sent reads the ad events it records.
 * confirm reads and taps OK on whichever dialog is latest, so the order of taps decides which
 * dialog it sees.
 */
package com.obromex.dcci;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.obromex.dcci.utils.HelperMessage;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stub.DirectoryService;

@RunWith(RobolectricTestRunner.class)
public class ContactUsTest {

    /**
     * The image URL every expected ad event must carry.
     */
    private static final String AD = "https://chamber-info.example/images/ad-bottom.png";

    @BeforeClass
    public static void startService() throws Exception {
        // Neither test stops the service, so one start serves the whole class.
        DirectoryService.start();
    }

    @Test
    public void websiteMailAndBannerOpenTheirTargets() throws Exception {
        Activity main = open();
        main.findViewById(R.id.layotWebsite).performClick();
        Intent website = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, website.getAction());
        assertEquals("https://chamber-info.example/", website.getDataString());

        main.findViewById(R.id.linearLayoutEmail).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Mail goes through a chooser wrapping an ACTION_SEND whose EXTRA_EMAIL is a one-element
        // array.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {"info@chamber-info.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        ImageView banner = main.findViewById(R.id.imageViewAdd);
        // The banner must finish loading through Glide before the impression event and the click
        // are checked.
        AppRun.idleUntil(() -> banner.getDrawable() instanceof GlideBitmapDrawable);
        // The impression event is expected with type "main", while the click below is expected
        // with type "contactus".
        AppRun.idleUntil(() -> sent("impression_on_ads", "main"));
        banner.performClick();
        assertEquals("http://www.alnoorprint.example", shadowOf(main).getNextStartedActivity().getDataString());
        AppRun.idleUntil(() -> sent("clicks_on_ads", "contactus"));

        AppRun.noAppOpensSites();
        banner.performClick();
        // After AppRun.noAppOpensSites, the test expects a banner tap to start no activity.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void callAsksForThePermissionSendsARefusalToSettingsAndDialsOnceAllowed() throws Exception {
        Activity main = open();
        main.findViewById(R.id.layoutPhone).performClick();
        // Robolectric records the permission request as a started activity, so it is taken off the
        // queue here before the later checks read the next started activity.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(main).getNextStartedActivity().getAction());
        ShadowActivity.PermissionsRequest ask = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.CALL_PHONE}, ask.requestedPermissions);
        // A denial is fed back, and the app is expected to show the call-permission message;
        // confirming it opens this app's details in Settings.
        main.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(HelperMessage.MESSAGE_CALL_PHONE_REQUEST, confirm());
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.obromex.dcci", settings.getDataString());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        main.findViewById(R.id.layoutPhone).performClick();
        // Once the permission is granted, nothing starts until OK is tapped on the confirm dialog.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("+971 4 55 501 23", confirm());
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The dialog text and the tel URI group the digits differently.
        assertEquals("tel:+971 4 5550123", call.getDataString());
    }

    private static Activity open() throws Exception {
        Activity main = AppRun.launch();
        ((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 4, 4);
        AppRun.idle();
        return main;
    }

    /** Taps OK on the dialog showing and returns its message. */
    private static String confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Asserting isShowing makes a stale, already dismissed dialog fail here instead of
        // yielding an old message.
        assertTrue(dialog.isShowing());
        String message = ((TextView) dialog.findViewById(R.id.textview_dialog_message)).getText().toString();
        dialog.findViewById(R.id.btn_ok).performClick();
        return message;
    }

    private static boolean sent(String rule, String type) {
        // An event counts only if rule, type and image all match.
        return DirectoryService.events().stream().anyMatch(e -> e.optString("rule").equals(rule)
                && e.optString("type").equals(type) && e.optString("image").equals(AD));
    }
}
