/*
 * Tests the three-step Update Listing form reached through drawer row 3: a full submission,
 * validation order with back navigation, an update that is not recorded, and a reply that arrives
 * after the user has left. STEP1 to STEP3 pair each field's view with the key it is posted under
 * and the value typed. The same tables drive filling, the refusal sequence and the check of the
 * posted JSON. Submissions are read from the stub's listingUpdates() list.
 */
package com.obromex.dcci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.ListView;

import com.obromex.dcci.activities.MainActivity;
import com.obromex.dcci.fragments.AboutUsFragment;
import com.obromex.dcci.fragments.HomeFragment;
import com.obromex.dcci.fragments.UpdateListing1Fragment;
import com.obromex.dcci.fragments.UpdateListing2Fragment;
import com.obromex.dcci.fragments.UpdateListing3Fragment;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.DirectoryService;

@RunWith(RobolectricTestRunner.class)
public class UpdateListingTest {

    /** Each step's fields in form order: view, key posted, value typed. */
    private static final Object[][] STEP1 = {
            {R.id.editTextCompanyName, "companyname", "Gulf Star Trading LLC"},
            {R.id.editTextPhone, "phone", "04 6875371"},
            {R.id.editTextFax, "fax", "04 3697507"},
            {R.id.editTextBox, "box", "1797"},
            {R.id.editTextCity, "city", "Dubai"},
            {R.id.editTextContactPerson, "contactname", "Omar Ali"},
            {R.id.editTextEmailAddress, "email", "info@gulfstar.example"},
            {R.id.editTextWebsite, "website", "www.gulfstar.example"}};
    /**
     * Three key persons with four fields each; the last key is spelled "key_personnel_email_2_".
     */
    private static final Object[][] STEP2 = {
            {R.id.editTextNamePerson1, "key_personnel_name_0", "Omar Ali"},
            {R.id.editTextTelephonePerson1, "key_personnel_phone_0", "04 6875372"},
            {R.id.editTextMobilePerson1, "key_personnel_mobile_0", "050 1111111"},
            {R.id.editTextEmailPerson1, "key_personnel_email_0", "omar@gulfstar.example"},
            {R.id.editTextNamePerson2, "key_personnel_name_1", "Lina Haddad"},
            {R.id.editTextTelephonePerson2, "key_personnel_phone_1", "04 6875373"},
            {R.id.editTextMobilePerson2, "key_personnel_mobile_1", "050 2222222"},
            {R.id.editTextEmailPerson2, "key_personnel_email_1", "lina@gulfstar.example"},
            {R.id.editTextNamePerson3, "key_personnel_name_2", "Ravi Nair"},
            {R.id.editTextTelephonePerson3, "key_personnel_phone_2", "04 6875374"},
            {R.id.editTextMobilePerson3, "key_personnel_mobile_2", "050 3333333"},
            {R.id.editTextEmailPerson3, "key_personnel_email_2_", "ravi@gulfstar.example"}};
    /**
     * The submitter's own details; the mobile key is "submitter__mobile".
     */
    private static final Object[][] STEP3 = {
            {R.id.editTextName, "submitter_name", "Sara Khan"},
            {R.id.editTextDesignation, "submitter_desig", "Office Manager"},
            {R.id.editTextMobile, "submitter__mobile", "050 4444444"},
            {R.id.editTextEmail, "submitter_email", "sara@gulfstar.example"}};

    @BeforeClass
    public static void startService() throws Exception {
        DirectoryService.start();
    }

    @Test
    public void threeStepsPostEveryKeyAndReturnHome() throws Exception {
        MainActivity main = open();
        // Each step has its own advance button: buttonNext, buttonNext1 and buttonSubmit.
        fill(main, STEP1, R.id.buttonNext);
        fill(main, STEP2, R.id.buttonNext1);
        fill(main, STEP3, R.id.buttonSubmit);
        AppRun.idleUntil(() -> AppRun.shown(main) instanceof HomeFragment);

        // A successful submission empties the back stack and returns to Home.
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals("Message: Thank you, Sara Khan. The update for Gulf Star Trading LLC has been received.",
                ShadowToast.getTextOfLatestToast());
        JSONObject posted = DirectoryService.listingUpdates().get(DirectoryService.listingUpdates().size() - 1);
        // Every key of every step is checked against its typed value, and the key is used as the
        // failure message.
        for (Object[][] step : new Object[][][] {STEP1, STEP2, STEP3}) {
            for (Object[] field : step) {
                assertEquals(field[1].toString(), field[2], posted.getString((String) field[1]));
            }
        }
        // groupno and serno are posted as empty strings.
        assertEquals("", posted.getString("groupno"));
        assertEquals("", posted.getString("serno"));
        // The tables give 8 + 12 + 4 = 24 keys, and with groupno and serno that makes 26, so no
        // other key is posted.
        assertEquals(26, posted.length());
    }

    @Test
    public void eachStepRefusesItsFirstMissingOrInvalidFieldAndBackGoesBackAStep() throws Exception {
        MainActivity main = open();
        // Step one checks all eight fields in form order. The e-mail field gives two toasts
        // (missing, then invalid), which makes nine. true means the malformed address is cleared.
        refuseInOrder(main, STEP1, R.id.buttonNext, true, "Please enter company name.", "Please enter telephone number.",
                "Please enter fax number.", "Please enter box number.", "Please enter city.", "Please enter contact person.",
                "Please enter email address.", "Please enter valid email address.", "Please enter website.");
        // With every field now valid, this tap moves on to step two.
        main.findViewById(R.id.buttonNext).performClick();
        AppRun.idle();
        // Step two has five toasts, one per field of person one plus the invalid e-mail. The
        // malformed text stays in its field, and the tap at the next step succeeds with persons
        // two and three empty.
        refuseInOrder(main, STEP2, R.id.buttonNext1, false, "Please Enter Name.", "Please Enter Telephone No.",
                "Please Enter Mobile No.", "Please Enter Email.", "Please Enter Valid Email Address.");
        main.findViewById(R.id.buttonNext1).performClick();
        AppRun.idle();
        // Step three has five toasts, one per field plus the invalid e-mail.
        refuseInOrder(main, STEP3, R.id.buttonSubmit, true, "Please enter name.", "Please enter designation.",
                "Please enter mobile number.", "Please enter email.", "Please enter valid email address.");
        // Every tap was refused, so no update from this submitter may have been recorded.
        assertEquals(0, DirectoryService.listingUpdates().stream()
                .filter(update -> update.optString("submitter_name").equals("Sara Khan")).count());

        // Going back from step three shows step two with its values kept, and its own back button
        // leads to step one.
        main.findViewById(R.id.buttonSubmittedBack).performClick();
        AppRun.idle();
        assertTrue(AppRun.shown(main) instanceof UpdateListing2Fragment);
        assertEquals("Omar Ali", ((EditText) main.findViewById(R.id.editTextNamePerson1)).getText().toString());
        main.findViewById(R.id.buttonBack).performClick();
        AppRun.idle();
        assertTrue(AppRun.shown(main) instanceof UpdateListing1Fragment);
    }

    @Test
    public void anUpdateTheServiceRefusesShowsItsErrorAndStays() throws Exception {
        MainActivity main = open();
        // Button 0 types the values without tapping, so the company name can then be overwritten
        // with spaces.
        fill(main, STEP1, 0);
        ((EditText) main.findViewById(R.id.editTextCompanyName)).setText("  ");
        main.findViewById(R.id.buttonNext).performClick();
        AppRun.idle();
        fill(main, STEP2, R.id.buttonNext1);
        // The count is taken just before the submitting step, so the last assertion shows the
        // update was not recorded.
        int kept = DirectoryService.listingUpdates().size();
        fill(main, STEP3, R.id.buttonSubmit);
        // The screen stays put on failure, so the end of the request is detected by the latest
        // dialog closing.
        AppRun.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());

        assertEquals("Error: Please fill in: companyname", ShadowToast.getTextOfLatestToast());
        assertTrue(AppRun.shown(main) instanceof UpdateListing3Fragment);
        assertEquals(kept, DirectoryService.listingUpdates().size());
    }

    @Test
    public void anUpdateAnsweredAfterTheUserLeftChangesNoScreen() throws Exception {
        MainActivity main = open();
        fill(main, STEP1, R.id.buttonNext);
        fill(main, STEP2, R.id.buttonNext1);
        // Filled without tapping, so the count can be taken before the submission starts.
        fill(main, STEP3, 0);
        int kept = DirectoryService.listingUpdates().size();
        main.findViewById(R.id.buttonSubmit).performClick();
        // The dialog is cancelled and About Us is opened before the reply arrives;
        // executePendingTransactions applies that switch at once.
        ShadowDialog.getLatestDialog().cancel();
        ((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 5, 5);
        main.getSupportFragmentManager().executePendingTransactions();

        // Once awaitSent returns, the update has been recorded, yet About Us must still be shown.
        AppRun.awaitSent(main);
        assertEquals(kept + 1, DirectoryService.listingUpdates().size());
        assertTrue(AppRun.shown(main) instanceof AboutUsFragment);
    }

    private static MainActivity open() throws Exception {
        MainActivity main = (MainActivity) AppRun.launch();
        ((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 3, 3);
        AppRun.idle();
        return main;
    }

    /** Types the step's values, then taps the button (none for 0). */
    private static void fill(Activity main, Object[][] step, int button) {
        for (Object[] field : step) {
            ((EditText) main.findViewById((int) field[0])).setText((String) field[2]);
        }
        // A button of 0 means fill only, so the caller can change fields before any tap.
        if (button != 0) {
            main.findViewById(button).performClick();
            AppRun.idle();
        }
    }

    /**
     * Taps the button with the step's checked fields empty and fills them one by one, each tap
     * flagging the next; an e-mail field is first given a malformed address.
     */
    private static void refuseInOrder(Activity main, Object[][] step, int button, boolean clearsBadEmail,
                                      String... toasts) {
        // toast counts the messages used so far while i walks the fields. The loop stops once
        // every toast is used, leaving later fields untouched.
        int toast = 0;
        for (int i = 0; toast < toasts.length; i++) {
            EditText field = main.findViewById((int) step[i][0]);
            refused(main, button, field, toasts[toast++]);
            // Fields whose key contains "email" are checked a second time, with "name@" as an
            // address that must be refused as invalid.
            if (step[i][1].toString().contains("email")) {
                field.setText("name@");
                refused(main, button, field, toasts[toast++]);
                // Steps one and three clear the malformed address, while step two keeps it.
                assertEquals(clearsBadEmail ? "" : "name@", field.getText().toString());
            }
            // The valid value lets the next tap get past this field and flag the following one.
            field.setText((String) step[i][2]);
        }
    }

    private static void refused(Activity main, int button, EditText field, String toast) {
        // Idling after the tap lets the refusal's toast and hint colour take effect before they
        // are read.
        main.findViewById(button).performClick();
        AppRun.idle();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertEquals(Color.RED, field.getCurrentHintTextColor());
    }
}
