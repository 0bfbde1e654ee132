/*
 * Drives the company detail page inside MainActivity against the stub DirectoryService. The page
 * is opened either from a drawer category list or by pushing a CompanyDescriptionFragment with
 * search-style arguments through openPage. loaded waits until that fragment is shown and its phone
 * text is filled, so assertions run only after the service reply is rendered. Taps on phone,
 * email, website and location are checked by the intent each starts, and the phone, website and
 * map taps also by the event awaitEvent expects the service to record for the company id. The last
 * test feeds branch JSON straight to DataParser and BranchAdapter without the service.
 */
package com.obromex.dcci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obromex.dcci.activities.EmailActivity;
import com.obromex.dcci.activities.MainActivity;
import com.obromex.dcci.activities.ShowLocation;
import com.obromex.dcci.adapters.BranchAdapter;
import com.obromex.dcci.fragments.CompanyDescriptionFragment;
import com.obromex.dcci.fragments.HomeFragment;
import com.obromex.dcci.supportclasses.DataParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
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
public class CompanyPageTest {

    @Before
    public void startService() throws Exception {
        // Runs before every test, because unknownCompanyOrNoServiceShowsAToast stops the service
        // partway through.
        DirectoryService.start();
    }

    @Test
    public void companyRowOpensItsPageWhoseDetailsAct() throws Exception {
        MainActivity main = (MainActivity) AppRun.launch();
        ((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 6, 6);
        AppRun.idle();
        ListView companies = main.findViewById(R.id.listViewCategories);
        // Row 4 is the fifth row, so the list needs more than four entries before it can be
        // tapped; the entries arrive only after the service replies.
        AppRun.idleUntil(() -> companies.getAdapter().getCount() > 4);
        companies.performItemClick(null, 4, 4);
        View page = loaded(main);

        assertEquals("Gulf Horizon Shipping LLC", ((TextView) main.findViewById(R.id.txt_title)).getText().toString());
        // Expected order is the company name, then each label followed by its value, then each
        // branch as a name row and a phone row. Phone and fax use the +dial-area-number form.
        assertEquals(Arrays.asList("Gulf Horizon Shipping LLC", "Phone", "+971-4-7020184", "Fax", "+971-4-3747928",
                "P.O. Box", "2088, Dubai", "City", "Dubai", "Area", "Port Saeed", "E-mail", "info@gulfhorizon.example",
                "Website", "www.gulfhorizon.example", "Location (tap for map)", "Baniyas Road, Port Saeed",
                "Categories", "Shipping Agents", "Freight Forwarders", "Keywords", "Ship Chandling", "Cold Storage",
                "Branches", "Gulf Horizon Shipping LLC Jebel Ali Dubai", "+971-4-9602923",
                "Gulf Horizon Shipping LLC Al Khalidiyah Abu Dhabi", "+971-2-9610842"), AppRun.visibleTexts(page));

        page.findViewById(R.id.linearLayoutPhone).performClick();
        Dialog call = ShadowDialog.getLatestDialog();
        // The confirm dialog shows the number with spaces where the page shows dashes.
        assertEquals("+971 4 7020184", ((TextView) call.findViewById(R.id.textview_dialog_message)).getText().toString());
        // CALL_PHONE is granted before OK, so OK goes straight to ACTION_CALL instead of a
        // permission request, the path ContactUsTest covers.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        call.findViewById(R.id.btn_ok).performClick();
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        // The tel URI keeps the dashed form shown on the page, not the spaced dialog text.
        assertEquals("tel:+971-4-7020184", dial.getDataString());
        awaitEvent("phone_dialled", 104);

        page.findViewById(R.id.linearLayoutEmail).performClick();
        Intent email = shadowOf(main).getNextStartedActivity();
        // Email opens the in-app EmailActivity rather than an external mail app, and the id is
        // passed as text.
        assertEquals(EmailActivity.class.getName(), email.getComponent().getClassName());
        assertEquals(Arrays.asList("Gulf Horizon Shipping LLC", "104", "info@gulfhorizon.example"),
                extras(email, "companyname", "companyID", "email"));

        page.findViewById(R.id.linearLayoutWebsite).performClick();
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.gulfhorizon.example", browser.getDataString());
        awaitEvent("website_visited", 104);

        page.findViewById(R.id.linearLayoutLocation).performClick();
        Intent map = shadowOf(main).getNextStartedActivity();
        assertEquals(Arrays.asList("25.2553", "55.3356", "Gulf Horizon Shipping LLC"),
                extras(map, "Latitude", "Longitude", "companyname"));
        awaitEvent("map_viewed", 104);
        // Launching the map intent checks that it resolves to ShowLocation titled with the company
        // name.
        Activity location = AppRun.start(map);
        assertTrue(location instanceof ShowLocation);
        assertEquals("Gulf Horizon Shipping LLC", location.getTitle().toString());
    }

    @Test
    public void numbersDropOnlyAZeroTrunkCodeAndZeroMeansNone() throws Exception {
        MainActivity main = (MainActivity) AppRun.launch();
        View page = open(main, "139", "Sahara Food Stuff Trading");
        // Fax and P.O. Box labels appear with nothing after them, and no Keywords or Branches
        // sections appear. The phone has no area part between the dial code and the number.
        assertEquals(Arrays.asList("Sahara Food Stuff Trading", "Phone", "+971-508709669", "Fax", "P.O. Box",
                "City", "Dubai", "Area", "Al Qusais", "E-mail", "info@saharafood.example", "Website",
                "www.saharafood.example", "Location (tap for map)", "Al Qusais Industrial 2, Al Qusais", "Categories",
                "General Trading"), AppRun.visibleTexts(page));

        page = open(main, "141", "Muscat Gulf Trading Co.");
        // For this company the area part 24 stays in both the phone and the fax number.
        assertEquals(Arrays.asList("+968-24-8806211", "+968-24-4369787"), Arrays.asList(
                text(page, R.id.textViewPhoneNo), text(page, R.id.textViewFax)));
    }

    @Test
    public void tapsUseTheCompanysOwnCoordinatesAndSkipWhatIsMissing() throws Exception {
        MainActivity main = (MainActivity) AppRun.launch();
        View page = open(main, "139", "Sahara Food Stuff Trading");
        page.findViewById(R.id.linearLayoutLocation).performClick();
        // The extras must carry this company's own coordinates, not those of a page opened
        // earlier.
        assertEquals(Arrays.asList("25.2888", "55.3816", "Sahara Food Stuff Trading"),
                extras(shadowOf(main).getNextStartedActivity(), "Latitude", "Longitude", "companyname"));

        page = open(main, "126", "Khalid Mohammed Trading Est.");
        page.findViewById(R.id.linearLayoutLocation).performClick();
        page.findViewById(R.id.linearLayoutWebsite).performClick();
        AppRun.idle();
        // Company 126 is opened over the first page; its location and website taps start nothing
        // and record no event for its id. Idling first gives any request a chance to go out before
        // the checks.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(DirectoryService.events().stream().noneMatch(e -> e.optInt("type_id") == 126));
    }

    @Test
    public void unknownCompanyOrNoServiceShowsAToast() throws Exception {
        MainActivity main = (MainActivity) AppRun.launch();
        openPage(main, "999", "Nobody");
        // Id 999 gets a "No Result Found" toast.
        AppRun.idleUntil(() -> "No Result Found".equals(ShadowToast.getTextOfLatestToast()));

        DirectoryService.stop();
        openPage(main, "104", "Gulf Horizon Shipping LLC");
        // With the service stopped, the same open that worked earlier now gets the network toast
        // instead.
        AppRun.idleUntil(() -> "Network Problem. Try Again.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void branchRowsFormatTheCodesTheyHave() throws Exception {
        // Four branches cover dial code present or null, and phone code present or empty. Area and
        // city are null in some rows, so the name row shows only the parts that exist.
        JSONArray branches = new JSONArray()
                .put(branch("971", "04", "9602923", "Jebel Ali", "Dubai"))
                .put(branch("971", "", "9618761", null, "Sharjah"))
                .put(branch(null, "06", "9634599", null, null))
                .put(branch(null, "", "508709669", "Ruwi", null));
        ListView list = new ListView(RuntimeEnvironment.getApplication());
        // The service may send a missing value as JSON null or as the text "null".
        JSONArray asText = new JSONArray(branches.toString().replace("null", "\"null\""));
        // Both encodings must give identical rows, so a text "null" is treated like a JSON null.
        for (JSONArray sent : new JSONArray[] {branches, asText}) {
            BranchAdapter adapter = new BranchAdapter(RuntimeEnvironment.getApplication(),
                    new DataParser().parseBranchListData(sent), "Gulf Horizon");
            List<String> rows = new ArrayList<>();
            for (int i = 0; i < adapter.getCount(); i++) {
                // A null convertView makes getView build a fresh row for each position.
                rows.addAll(AppRun.visibleTexts(adapter.getView(i, null, list)));
            }
            assertEquals(Arrays.asList("Gulf Horizon Jebel Ali Dubai", "+971-4-9602923", "Gulf Horizon Sharjah",
                    "+971-4-9618761", "Gulf Horizon", "06-9634599", "Gulf Horizon", "508709669"), rows);
        }
    }

    /** Opens the page as the Home search does: name, id and type, no coordinates. */
    private static void openPage(MainActivity main, String id, String name) {
        Bundle bundle = new Bundle();
        bundle.putString("companyname", name);
        bundle.putString("companyID", id);
        bundle.putString("type", "company");
        CompanyDescriptionFragment fragment = new CompanyDescriptionFragment();
        fragment.setArguments(bundle);
        // The commit is asynchronous, so callers must idle before the fragment exists; open does
        // this through loaded.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment)
                .addToBackStack(HomeFragment.class.getName()).commit();
    }

    private static View open(MainActivity main, String id, String name) {
        openPage(main, id, name);
        return loaded(main);
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static JSONObject branch(String dial, String code, String phone, String area, String city)
            throws Exception {
        // Every branch key is filled, because DataParserTest shows a missing key makes
        // parseBranchListData throw. Keys the rows do not show get filler values.
        return new JSONObject().put("SERNO", "1").put("lat", "").put("lng", "").put("emirate_name", "")
                .put("branch_mst_id", "1").put("dial_code", orNull(dial)).put("phone_code", code)
                .put("phone", phone).put("areaname", orNull(area)).put("cityname", orNull(city));
    }

    private static Object orNull(String value) {
        // org.json removes a key when put is given Java null, so JSONObject.NULL is used to keep
        // the key present with a JSON null.
        return value == null ? JSONObject.NULL : value;
    }

    private static View loaded(MainActivity main) {
        AppRun.idle();
        assertTrue(AppRun.shown(main) instanceof CompanyDescriptionFragment);
        View page = AppRun.shown(main).getView();
        TextView phone = page.findViewById(R.id.textViewPhoneNo);
        // A non-empty phone text is the sign that the service data arrived, so this helper only
        // suits companies that have a phone.
        AppRun.idleUntil(() -> phone.getText().length() > 0);
        return page;
    }

    private static List<String> extras(Intent intent, String... keys) {
        List<String> values = new ArrayList<>();
        for (String key : keys) {
            // Values come back in key order, with null for any key the intent lacks.
            values.add(intent.getStringExtra(key));
        }
        return values;
    }

    private static void awaitEvent(String rule, int companyId) {
        // An event matches when both its rule text and its numeric type_id equal the expected
        // values.
        AppRun.idleUntil(() -> DirectoryService.events().stream().anyMatch(
                e -> rule.equals(e.optString("rule")) && e.optInt("type_id") == companyId));
    }
}
