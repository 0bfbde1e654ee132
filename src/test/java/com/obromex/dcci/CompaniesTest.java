/*
 * Tests the Companies screen opened from the drawer: row contents and actions, paging with its
 * loading dialogs, rotating top logos, search by classification, retry after an offline or refused
 * request, and a company built by hand. openCompanies launches the app and waits for the first
 * page. row renders a company by unwrapping the list's header adapter, so its index counts
 * companies only. DirectoryService.start runs before each test, and events are matched by rule and
 * company id.
 */
package com.obromex.dcci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.google.gson.Gson;
import com.obromex.dcci.activities.MainActivity;
import com.obromex.dcci.adapters.CompanyAdapter;
import com.obromex.dcci.adapters.PlacesAutoCompleteAdapter;
import com.obromex.dcci.beans.response.GetCompanyListResponse;
import com.obromex.dcci.fragments.CategoryCompaniesFragment;
import com.obromex.dcci.fragments.CompanyDescriptionFragment;
import com.obromex.dcci.fragments.UpdateListing1Fragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.DirectoryService;

@RunWith(RobolectricTestRunner.class)
public class CompaniesTest {

    @Before
    public void startService() throws Exception {
        DirectoryService.start();
    }

    @Test
    public void rowsShowCompaniesAndTheirActionsWork() throws Exception {
        MainActivity main = openCompanies();
        View row = row(main, 0);
        // Visible texts only: the phone shows the area code with its leading zero, and hidden
        // views are left out.
        assertEquals(Arrays.asList("Gulf Star Trading LLC", "+971-04-6875371", "www.gulfstar.example",
                "Update listing"), AppRun.visibleTexts(row));
        // A company with a website gets the earth icon; one without gets earth_gray, as checked
        // further down.
        assertEquals(R.mipmap.earth, shadowOf(((ImageView) row.findViewById(R.id.imageViewWebsite)).getDrawable())
                .getCreatedFromResId());

        row.findViewById(R.id.linearLayoutWebsite).performClick();
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.gulfstar.example", browser.getDataString());
        awaitEvent("website_visited", 101);

        row.findViewById(R.id.linearLayoutPhone).performClick();
        Dialog call = ShadowDialog.getLatestDialog();
        assertEquals("+971 04 6875371", ((TextView) call.findViewById(R.id.textview_dialog_message)).getText().toString());
        // Granting before OK lets this first tap start the call.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        call.findViewById(R.id.btn_ok).performClick();
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        // Dialog text +971 04 6875371 becomes the URI tel:+971-04-6875371.
        assertEquals("tel:+971-04-6875371", dial.getDataString());
        awaitEvent("phone_dialled", 101);

        row.findViewById(R.id.linearLayoutUpdateList).performClick();
        AppRun.idle();
        assertTrue(AppRun.shown(main) instanceof UpdateListing1Fragment);
        assertEquals("Gulf Star Trading LLC", ((EditText) main.findViewById(R.id.editTextCompanyName)).getText().toString());

        main.onBackPressed();
        AppRun.idle();
        ListView list = main.findViewById(R.id.listViewCategories);
        // Back on the list, position 1 is the first company because the header is row 0.
        list.performItemClick(null, 1, 1);
        AppRun.idle();
        assertTrue(AppRun.shown(main) instanceof CompanyDescriptionFragment);
        Bundle page = AppRun.shown(main).getArguments();
        // The description page gets the company's id, the type 'company' and its coordinates as
        // strings.
        assertEquals(Arrays.asList("101", "company", "25.2697", "55.3082"), Arrays.asList(page.getString("companyID"),
                page.getString("type"), page.getString("latitude"), page.getString("longitude")));
    }

    @Test
    public void scrollingToTheEndLoadsPagesUntilAnEmptyOne() throws Exception {
        MainActivity main = openCompanies();
        ListView list = main.findViewById(R.id.listViewCategories);
        // Two scrolls bring pages of 20 and then 5 companies: 40 and 45 rows, plus the header in
        // the adapter count.
        for (int rows : new int[] {40, 45}) {
            scrollToEnd(list);
            AppRun.idleUntil(() -> list.getAdapter().getCount() == rows + 1);
        }
        // Company 25 has no website: that text is hidden and the icon is earth_gray.
        View websiteless = row(main, 25);
        assertEquals(Arrays.asList("Khalid Mohammed Trading Est.", "+971-04-8082146", "Update listing"),
                AppRun.visibleTexts(websiteless));
        assertEquals(R.mipmap.earth_gray, shadowOf(((ImageView) websiteless.findViewById(R.id.imageViewWebsite))
                .getDrawable()).getCreatedFromResId());

        // Each page load shows a dialog. A new one appears for the empty fourth page, and once it
        // closes a further scroll shows none, so no further page is asked for.
        Dialog thirdPage = ShadowDialog.getLatestDialog();
        scrollToEnd(list);
        Dialog emptyPage = ShadowDialog.getLatestDialog();
        assertNotSame(thirdPage, emptyPage);
        AppRun.idleUntil(() -> !emptyPage.isShowing());
        scrollToEnd(list);
        assertSame(emptyPage, ShadowDialog.getLatestDialog());
        // 46 is the header plus 45 companies: the empty page added nothing.
        assertEquals(46, list.getAdapter().getCount());
    }

    @Test
    public void topLogosShowAndRotateWithImpressions() throws Exception {
        MainActivity main = openCompanies();
        ImageView logo = main.findViewById(R.id.imageTopAdd);
        AppRun.idleUntil(() -> logo.getDrawable() instanceof GlideBitmapDrawable);
        // One impression first, then one more after each 10-second step; the two logos alternate,
        // logo1, logo2, logo1.
        AppRun.idleUntil(() -> logoImpressions().size() == 1);
        for (int shown = 2; shown <= 3; shown++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            // Copied to an effectively final local for the lambda.
            int expected = shown;
            AppRun.idleUntil(() -> logoImpressions().size() == expected);
        }
        assertEquals(Arrays.asList("logo1.png", "logo2.png", "logo1.png"), logoImpressions());

        AppRun.noAppOpensSites();
        logo.performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void searchPicksAClassificationToListItsCompanies() throws Exception {
        MainActivity main = openCompanies();
        AutoCompleteTextView search = main.findViewById(R.id.autoCompleteTextView);
        PlacesAutoCompleteAdapter suggestions = (PlacesAutoCompleteAdapter) search.getAdapter();
        search.setText("bank");
        // Typing 'bank' yields two suggestions, a company then a classification, each labelled
        // with its kind; the company's label has two spaces before it.
        AppRun.idleUntil(() -> suggests(suggestions, "Emirates Commercial Bank  (company)", "Banks (classification)"));

        // Index 1 picks the classification, which opens its company list titled Banks.
        search.getOnItemClickListener().onItemClick(null, null, 1, 1);
        AppRun.idle();
        assertTrue(AppRun.shown(main) instanceof CategoryCompaniesFragment);
        TextView title = main.findViewById(R.id.txt_title);
        AppRun.idleUntil(() -> "Banks".equals(title.getText().toString()));
    }

    @Test
    public void aPageAskedOfflineOrRefusedIsAskedForAgain() throws Exception {
        MainActivity main = openCompanies();
        ListView list = main.findViewById(R.id.listViewCategories);
        // The current network and its info are kept so the same connection can be restored after
        // clearing.
        ConnectivityManager connectivity = main.getSystemService(ConnectivityManager.class);
        Network network = connectivity.getAllNetworks()[0];
        NetworkInfo info = connectivity.getNetworkInfo(network);
        shadowOf(connectivity).clearAllNetworks();
        scrollToEnd(list);
        // The toast is read right after the scroll, with no wait for a network answer.
        assertEquals("Your are not connected to internet.", ShadowToast.getTextOfLatestToast());

        shadowOf(connectivity).addNetwork(network, info);
        DirectoryService.failWith(503);
        scrollToEnd(list);
        AppRun.idleUntil(() -> ShadowToast.getTextOfLatestToast().startsWith("Error"));
        // A 503 is shown with its status text, and no page is added: the list stays at 21 rows.
        assertEquals("Error: Service Unavailable", ShadowToast.getTextOfLatestToast());
        assertEquals(21, list.getCount());

        DirectoryService.failWith(0);
        scrollToEnd(list);
        // failWith(0) lets the same page load, taking the list from 21 to 41 rows.
        AppRun.idleUntil(() -> list.getCount() == 41);
    }

    @Test
    public void aCompanyWithoutANumericKeyStillOffersTheCall() throws Exception {
        MainActivity main = openCompanies();
        // key1 is an empty string, giving a company with no numeric key.
        GetCompanyListResponse.DetailsBean company = new Gson().fromJson("{\"name\":\"Desert Rose Hotel Apartments\","
                + "\"key1\":\"\",\"dial_code\":\"971\",\"phone_code\":\"04\",\"phone\":\"6971913\"}",
                GetCompanyListResponse.DetailsBean.class);
        // The adapter is built on its own over a one-company list, with the real list as the row's
        // parent.
        View row = new CompanyAdapter(main, new ArrayList<>(List.of(company)), main.getSupportFragmentManager())
                .getView(0, null, main.findViewById(R.id.listViewCategories));
        row.findViewById(R.id.linearLayoutPhone).performClick();
        // Dialog text joins dial code, phone code and number with spaces: 971, 04 and 6971913 give
        // +971 04 6971913.
        assertEquals("+971 04 6971913", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.textview_dialog_message)).getText().toString());
    }

    private static MainActivity openCompanies() throws Exception {
        MainActivity main = (MainActivity) AppRun.launch();
        ((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 6, 6);
        AppRun.idle();
        ListView list = main.findViewById(R.id.listViewCategories);
        AppRun.idleUntil(() -> list.getAdapter().getCount() == 21);
        return main;
    }

    private static View row(MainActivity main, int index) {
        ListView list = main.findViewById(R.id.listViewCategories);
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(index, null, list);
    }

    /** The suggestions once the search has answered: the adapter has no list before that. */
    private static boolean suggests(PlacesAutoCompleteAdapter suggestions, String... items) {
        try {
            List<String> shown = new ArrayList<>();
            for (int i = 0; i < suggestions.getCount(); i++) {
                shown.add(suggestions.getItem(i));
            }
            return shown.equals(Arrays.asList(items));
        } catch (NullPointerException e) {
            return false;
        }
    }

    private static void scrollToEnd(ListView list) {
        // Selecting the last row is what starts the next page load.
        list.setSelection(list.getCount() - 1);
        AppRun.idle();
    }

    private static void awaitEvent(String rule, int companyId) {
        // type_id is read with optInt, so an event without it reads 0 and matches no company.
        AppRun.idleUntil(() -> DirectoryService.events().stream().anyMatch(
                e -> rule.equals(e.optString("rule")) && e.optInt("type_id") == companyId));
    }

    private static List<String> logoImpressions() {
        List<String> images = new ArrayList<>();
        for (JSONObject e : DirectoryService.events()) {
            if ("impression_on_category_page_logo".equals(e.optString("rule"))) {
                String image = e.optString("image");
                // Only the file name after the last '/' is kept, so the list compares logo file
                // names.
                images.add(image.substring(image.lastIndexOf('/') + 1));
            }
        }
        return images;
    }
}
