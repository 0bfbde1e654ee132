/*
 * Tests EmailActivity, the form that mails a company, in four cases: opened from a company page,
 * field validation order, a send that produces no recorded mail, and a start without company
 * extras. Sends go to the stub DirectoryService, and the tests read its recorded mails() and
 * events() lists back. Toasts are read with ShadowToast. The outcome of a send appears only after
 * later looper work, so AppRun.idleUntil runs the looper until a condition holds instead of the
 * tests asserting at once.
 */
package com.obromex.dcci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obromex.dcci.activities.EmailActivity;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.DirectoryService;

@RunWith(RobolectricTestRunner.class)
public class EmailTest {

    @BeforeClass
    public static void startService() throws Exception {
        DirectoryService.start();
    }

    @Test
    public void mailFromTheCompanyPageIsPostedTrackedAndCloses() throws Exception {
        Activity main = AppRun.launch();
        ((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 6, 6);
        // Drawer row 6 opens the Companies screen.
        AppRun.idle();
        ListView companies = main.findViewById(R.id.listViewCategories);
        // Row 1 is clicked next, so the list must first hold at least two rows.
        AppRun.idleUntil(() -> companies.getCount() > 1);
        companies.performItemClick(null, 1, 1);
        // A non-empty phone number shows that the company's details have loaded, so the e-mail row
        // can then be tapped.
        AppRun.idleUntil(() -> ((TextView) main.findViewById(R.id.textViewPhoneNo)).length() > 0);
        main.findViewById(R.id.linearLayoutEmail).performClick();

        // Robolectric only records the intent the e-mail tap starts, so AppRun.start launches
        // EmailActivity from that recorded intent.
        Activity email = AppRun.start(shadowOf(main).getNextStartedActivity());
        assertEquals("Gulf Star Trading LLC", ((TextView) email.findViewById(R.id.textViewEmailTo)).getText().toString());
        fill(email, "Sara Khan", "sara@mail.example", "Please send your price list.");
        email.findViewById(R.id.buttonSend).performClick();
        // Finishing the activity is the sign of a successful send.
        AppRun.idleUntil(email::isFinishing);

        assertEquals("Your message has been sent to Gulf Star Trading LLC.", ShadowToast.getTextOfLatestToast());
        // The last recorded mail is taken to be the one this send posted, because other tests in
        // the class share the stub's list.
        JSONObject mail = DirectoryService.mails().get(DirectoryService.mails().size() - 1);
        assertEquals("Gulf Star Trading LLC", mail.getString("compnay_name"));
        assertEquals("Sara Khan", mail.getString("name"));
        assertEquals("sara@mail.example", mail.getString("email"));
        assertEquals("Please send your price list.", mail.getString("message"));
        // The company id arrives as the string "101", and the company's name and address are
        // posted under the keys compnay_name and compnay_email.
        assertEquals("101", mail.getString("company_id"));
        assertEquals("info@gulfstar.example", mail.getString("compnay_email"));
        // The tracking event may arrive after the activity closes, so it is awaited rather than
        // asserted. It must carry rule email_sent, type company, type_id 101 and the company's
        // name.
        AppRun.idleUntil(() -> DirectoryService.events().stream().anyMatch(e -> e.optString("rule").equals("email_sent")
                && e.optInt("type_id") == 101 && e.optString("type").equals("company")
                && e.optString("type_name").equals("Gulf Star Trading LLC")));
    }

    @Test
    public void emptyFieldsThenAMalformedAddressAreRefusedOneByOne() throws Exception {
        Activity email = open();
        EditText name = email.findViewById(R.id.editTextName);
        EditText address = email.findViewById(R.id.editTextEmail);
        EditText message = email.findViewById(R.id.editTextMessage);
        // This baseline count lets the last assertion show that none of the refused taps posted a
        // mail.
        int mails = DirectoryService.mails().size();

        // Each tap reports only the first failing check, in the order name, address, message. The
        // malformed "sara at mail" passes the emptiness check and is reported only once all three
        // fields are non-empty.
        refused(email, name, "Please enter the name.");
        name.setText("Sara Khan");
        refused(email, address, "Please enter the email.");
        address.setText("sara at mail");
        refused(email, message, "Please enter the message.");
        message.setText("Hello");
        refused(email, address, "Please enter the valid email address.");
        // A refused malformed address is cleared from its field.
        assertEquals("", address.getText().toString());
        assertFalse(email.isFinishing());
        assertEquals(mails, DirectoryService.mails().size());
    }

    @Test
    public void aMailTheServiceRefusesKeepsTheScreenOpen() throws Exception {
        Activity email = open();
        // A name of three spaces does not stop the send: the dialog shows, and afterwards the
        // failure toast appears and no mail is recorded.
        fill(email, "   ", "sara@mail.example", "Hello");
        email.findViewById(R.id.buttonSend).performClick();
        // The activity stays open on failure, so the end of the send is detected by the latest
        // dialog closing rather than by isFinishing.
        AppRun.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());

        assertEquals("Email is not sent.. ", ShadowToast.getTextOfLatestToast());
        assertFalse(email.isFinishing());
        // Matched by message text, because mails from other tests share the same list.
        assertTrue(DirectoryService.mails().stream().noneMatch(m -> m.optString("message").equals("Hello")));
    }

    @Test
    public void aMailWithoutCompanyExtrasIsStillSentAndConfirmed() throws Exception {
        // Without any extras the send still succeeds, and the confirmation names "the company"
        // instead of a company name.
        Activity email = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), EmailActivity.class));
        fill(email, "Sara Khan", "sara@mail.example", "Hello from the directory.");
        email.findViewById(R.id.buttonSend).performClick();
        AppRun.idleUntil(email::isFinishing);
        assertEquals("Your message has been sent to the company.", ShadowToast.getTextOfLatestToast());
    }

    /** EmailActivity as a company row's e-mail tap starts it. */
    private static Activity open() throws Exception {
        // These extras (companyname, companyID, email) are what the company page passes along.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EmailActivity.class)
                .putExtra("companyname", "Al Noor Printing Press")
                .putExtra("companyID", "102")
                .putExtra("email", "info@alnoorprint.example");
        return AppRun.start(intent);
    }

    /**
     * Sets all three form fields without tapping Send.
     */
    private static void fill(Activity email, String name, String address, String message) {
        ((EditText) email.findViewById(R.id.editTextName)).setText(name);
        ((EditText) email.findViewById(R.id.editTextEmail)).setText(address);
        ((EditText) email.findViewById(R.id.editTextMessage)).setText(message);
    }

    /**
     * A refusal shows one toast and turns the offending field's hint red; the test checks both
     * after a single tap.
     */
    private static void refused(Activity email, EditText field, String toast) {
        email.findViewById(R.id.buttonSend).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertEquals(Color.RED, field.getCurrentHintTextColor());
    }
}
