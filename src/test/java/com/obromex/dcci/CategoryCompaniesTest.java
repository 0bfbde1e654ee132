/*
 * Tests the company list that a category opens: its rows, row actions, paging and the empty case.
 * openCategory launches the app, opens Categories and taps a position, storing the activity in the
 * main field that later helpers and assertions use. row renders a company's row straight from the
 * adapter, and texts reads six of its fields. Reports are checked by rule and type_id with
 * awaitEvent, against one DirectoryService started for the whole class.
 */
package com.obromex.dcci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obromex.dcci.activities.EmailActivity;
import com.obromex.dcci.activities.MainActivity;
import com.obromex.dcci.activities.ShowLocation;
import com.obromex.dcci.fragments.CompanyDescriptionFragment;
import com.obromex.dcci.fragments.UpdateListing1Fragment;

import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.DirectoryService;

@RunWith(RobolectricTestRunner.class)
public class CategoryCompaniesTest {

    private static final int GENERAL_TRADING = 16;
    /**
     * Both numbers are row positions in the Categories list; 16 is also the type_id that the
     * category's visit event carries.
     */
    private static final int CLEANING_SERVICES = 9;

    /**
     * Set on each openCategory call; it is only valid after a test has opened a category.
     */
    private MainActivity main;

    @BeforeClass
    public static void startService() throws Exception {
        DirectoryService.start();
    }

    /** Taps the category in the Categories list (row 0 is the ad header) and returns its company list. */
    private ListView openCategory(int position) throws Exception {
        main = (MainActivity) AppRun.launch();
        CategoriesTest.openCategories(main).performItemClick(null, position, position);
        AppRun.idle();
        return main.findViewById(R.id.listViewCategories);
    }

    private ListView openGeneralTrading() throws Exception {
        ListView list = openCategory(GENERAL_TRADING);
        // A count above 1 means company rows have arrived beside the header.
        AppRun.idleUntil(() -> list.getCount() > 1);
        return list;
    }

    /** The company at index i, as its row shows it. */
    private static View row(ListView list, int i) {
        // i + 1 skips the header row; a null convertView makes the adapter inflate a fresh row.
        return list.getAdapter().getView(i + 1, null, list);
    }

    private static List<String> texts(View row) {
        // Order of the returned texts: name, phone, fax, box number, city, location.
        int[] ids = {R.id.textViewComapnyName, R.id.textViewPhone, R.id.textViewFax, R.id.textViewBoxNo,
                R.id.textViewCity, R.id.textViewLocation};
        String[] texts = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            texts[i] = ((TextView) row.findViewById(ids[i])).getText().toString();
        }
        return Arrays.asList(texts);
    }

    private static void awaitEvent(String rule, int typeId) {
        // type_id is read with optInt, so an event without it reads 0 and matches no id here.
        AppRun.idleUntil(() -> DirectoryService.events().stream()
                .anyMatch(e -> rule.equals(e.optString("rule")) && e.optInt("type_id") == typeId));
    }

    @Test
    public void rowsShowTheCompaniesAndARowOpensItsPage() throws Exception {
        ListView list = openGeneralTrading();

        assertEquals("General Trading", ((TextView) main.findViewById(R.id.txt_title)).getText().toString());
        // 21 rows: the header and 20 companies.
        assertEquals(21, list.getCount());
        assertEquals(Arrays.asList("Gulf Star Trading LLC", "+971-4-6875371", "+971-4-3697507", "1797", "Dubai",
                "Al Maktoum Road, Deira"), texts(row(list, 0)));
        awaitEvent("category_page_visited", GENERAL_TRADING);

        // Position 1 is the first company, since row clicks still count the header.
        list.performItemClick(null, 1, 1);
        AppRun.idle();
        assertTrue(AppRun.shown(main) instanceof CompanyDescriptionFragment);
        assertEquals("Gulf Star Trading LLC", ((TextView) main.findViewById(R.id.txt_title)).getText().toString());
    }

    @Test
    public void rowsFormatNumbersByTheCodesGivenAndHideZeroes() throws Exception {
        ListView list = openGeneralTrading();

        // The first row expects empty fax and box number texts; the second formats its numbers
        // with its own codes, 968 and 24.
        assertEquals(Arrays.asList("Sahara Food Stuff Trading", "+971-4-508709669", "", "", "Dubai",
                "Al Qusais Industrial 2, Al Qusais"), texts(row(list, 17)));
        assertEquals(Arrays.asList("Muscat Gulf Trading Co.", "+968-24-8806211", "+968-24-4369787", "5677", "Muscat",
                "Mutrah Business District, Ruwi"), texts(row(list, 19)));
    }

    @Test
    public void callAsksForThePermissionFirstThenDialsAndReports() throws Exception {
        ListView list = openGeneralTrading();

        row(list, 0).findViewById(R.id.textViewPhone).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Call", ((TextView) dialog.findViewById(R.id.textView_title)).getText().toString());
        // The dialog shows the number with spaces, while the row and the call URI use dashes:
        // +971-4-6875371 becomes +971 4 6875371.
        assertEquals("+971 4 6875371", ((TextView) dialog.findViewById(R.id.textview_dialog_message)).getText().toString());
        dialog.findViewById(R.id.btn_ok).performClick();
        // Without the permission, OK asks for CALL_PHONE, and whatever it starts is not a call.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        assertNotEquals(Intent.ACTION_CALL, shadowOf(main).getNextStartedActivity().getAction());

        // Once granted, the same two taps start the call and report phone_dialled with the
        // company's id, 101.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        row(list, 0).findViewById(R.id.textViewPhone).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+971-4-6875371", call.getDataString());
        awaitEvent("phone_dialled", 101);
    }

    @Test
    public void emailWebsiteMapAndUpdateOpenTheirScreens() throws Exception {
        ListView list = openGeneralTrading();
        View row = row(list, 0);

        row.findViewById(R.id.linearLayoutEmail).performClick();
        Intent email = shadowOf(main).getNextStartedActivity();
        assertEquals(EmailActivity.class.getName(), email.getComponent().getClassName());
        assertEquals("Gulf Star Trading LLC", email.getStringExtra("companyname"));
        // 101 is the id that the website, call and map reports carry as type_id.
        assertEquals("101", email.getStringExtra("companyID"));
        assertEquals("info@gulfstar.example", email.getStringExtra("email"));

        row.findViewById(R.id.linearLayoutWebsite).performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://www.gulfstar.example", web.getDataString());
        awaitEvent("website_visited", 101);

        row.findViewById(R.id.linearLayoutLocation).performClick();
        Intent map = shadowOf(main).getNextStartedActivity();
        assertEquals(ShowLocation.class.getName(), map.getComponent().getClassName());
        assertEquals("25.2697", map.getStringExtra("Latitude"));
        assertEquals("55.3082", map.getStringExtra("Longitude"));
        assertEquals("Gulf Star Trading LLC", map.getStringExtra("companyname"));
        awaitEvent("map_viewed", 101);

        // Row 14's company has neither e-mail nor website, so its two taps must start nothing;
        // earlier intents were already taken, so one null check covers both.
        View noContacts = row(list, 14);
        noContacts.findViewById(R.id.linearLayoutEmail).performClick();
        noContacts.findViewById(R.id.linearLayoutWebsite).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());

        row.findViewById(R.id.linearLayoutUpdateList).performClick();
        AppRun.idle();
        assertTrue(AppRun.shown(main) instanceof UpdateListing1Fragment);
        // The update form opens with the company's name filled in.
        assertEquals("Gulf Star Trading LLC", ((EditText) main.findViewById(R.id.editTextCompanyName)).getText().toString());
    }

    @Test
    public void endOfListLoadsEveryRowUpToTheNextPageRetriesAFailureAndStopsWhenNothingIsAdded() throws Exception {
        ListView list = openGeneralTrading();

        // With the service stopped, this screen shows 'Network Problem. Try Again.', not the
        // Categories screen's 'Error'.
        DirectoryService.stop();
        UserScroll.toEnd(list);
        UserScroll.waitForAnswer();
        assertEquals("Network Problem. Try Again.", ShadowToast.getTextOfLatestToast());
        assertEquals(21, list.getCount());

        DirectoryService.start();
        UserScroll.nudge(list);
        // Once restarted, a nudge loads the next page: 2 companies, taking the list from 21 to 23
        // rows, the first of them at index 21.
        AppRun.idleUntil(() -> list.getCount() > 21);
        assertEquals(23, list.getCount());
        assertEquals("Heritage General Trading LLC", texts(row(list, 21)).get(0));

        UserScroll.toEnd(list);
        UserScroll.nudge(list);
        UserScroll.waitForAnswer();
        // A page that adds nothing ends paging: the next nudge sends no request.
        long requests = UserScroll.requests();
        UserScroll.nudge(list);
        assertEquals(requests, UserScroll.requests());
        assertEquals(23, list.getCount());
    }

    @Test
    public void categoryWithoutCompaniesShowsTheServiceMessage() throws Exception {
        ListView list = openCategory(CLEANING_SERVICES);

        // Only the toast shows the service's message; the list keeps just its header, one row.
        AppRun.idleUntil(() -> "No Result Found".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, list.getCount());
    }
}
