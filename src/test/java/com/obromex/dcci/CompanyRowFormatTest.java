/*
 * Parses one JSON array of six companies with DataParser.parseCompanyListData, the parser the
 * search results use, and renders rows with CategoryCompaniesAdapter. row builds a new adapter and
 * a fresh row on each call, so every assertion starts clean. texts and icons read fixed view ids
 * in a fixed order. The entries vary whether dial_code, phone_code and fax_code are present,
 * empty, JSON null or the text "null".
 */
package com.obromex.dcci;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obromex.dcci.activities.ShowLocation;
import com.obromex.dcci.adapters.CategoryCompaniesAdapter;
import com.obromex.dcci.supportclasses.DataParser;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Rows of CategoryCompaniesAdapter for companies parsed as the search results are. */
@RunWith(RobolectricTestRunner.class)
public class CompanyRowFormatTest {

    /**
     * "Neither" has no dial_code key, "No fax code" has no fax_code key, and only "Both" carries
     * lat, which the location icon follows.
     */
    private static final String ROWS = "["
            + "{\"name\":\"Both\",\"dial_code\":\"971\",\"phone_code\":\"04\",\"phone\":\"6875371\","
            + "\"fax_code\":\"04\",\"fax\":\"3697507\",\"boxno\":\"1797\",\"cityname\":\"Dubai\","
            + "\"website\":\"www.gulfstar.example\",\"email\":\"info@gulfstar.example\",\"lat\":\"25.2697\"},"
            + "{\"name\":\"Dial only\",\"dial_code\":\"971\",\"phone_code\":\"\",\"phone\":\"6971913\","
            + "\"fax_code\":\"\",\"fax\":\"0\",\"boxno\":\"0\",\"cityname\":\"Dubai\",\"website\":\"\",\"email\":\"\"},"
            + "{\"name\":\"Trunk only\",\"dial_code\":null,\"phone_code\":\"06\",\"phone\":\"6923642\","
            + "\"fax_code\":\"06\",\"fax\":\"3714314\",\"boxno\":\"1894\",\"cityname\":null,\"email\":null},"
            + "{\"name\":\"Neither\",\"phone_code\":\"\",\"phone\":\"6875371\","
            + "\"fax_code\":\"\",\"fax\":\"3697507\",\"boxno\":\"1797\",\"cityname\":\"Dubai\",\"email\":\"a@b.example\"},"
            + "{\"name\":\"No fax code\",\"dial_code\":\"971\",\"phone_code\":\"04\",\"phone\":\"6875371\","
            + "\"fax\":\"3697507\",\"boxno\":\"1797\",\"cityname\":\"Dubai\",\"email\":\"\"},"
            + "{\"name\":\"Dial code as text\",\"dial_code\":\"null\",\"phone_code\":\"06\",\"phone\":\"6923642\","
            + "\"fax_code\":\"06\",\"fax\":\"3714314\",\"boxno\":\"1894\",\"cityname\":\"Sharjah\",\"email\":\"\"}]";

    @Test
    public void phoneFaxAndBoxFollowWhichCodesTheCompanyHas() throws Exception {
        // With dial code 971 and phone code 04, the number becomes +971-4-6875371, dropping the
        // code's leading zero.
        assertEquals(Arrays.asList("Both", "+971-4-6875371", "+971-4-3697507", "1797", "Dubai"), texts(0));
        // Fax "0" and boxno "0" both render as empty text.
        assertEquals(Arrays.asList("Dial only", "+971-4-6971913", "", "", "Dubai"), texts(1));
        // With a JSON null dial code, the number keeps the full 06 code before a dash, and the
        // null city shows as empty.
        assertEquals(Arrays.asList("Trunk only", "06-6923642", "06-3714314", "1894", ""), texts(2));
        // With no codes at all, the bare numbers are shown.
        assertEquals(Arrays.asList("Neither", "6875371", "3697507", "1797", "Dubai"), texts(3));
        // With fax_code missing, the fax still gets the same +971-4 prefix as the phone.
        assertEquals(Arrays.asList("No fax code", "+971-4-6875371", "+971-4-3697507", "1797", "Dubai"), texts(4));
        // The text "null" as dial code gives the same result as the JSON null in row 2.
        assertEquals(Arrays.asList("Dial code as text", "06-6923642", "06-3714314", "1894", "Sharjah"), texts(5));
    }

    @Test
    public void missingWebsiteMailOrPlaceShowsGrayIcons() throws Exception {
        // Full-colour icons appear only when website, email and lat are all present.
        assertEquals(Arrays.asList(R.mipmap.earth, R.mipmap.email, R.mipmap.location), icons(0));
        // Empty strings give gray icons, the same as the null or missing values in row 2.
        assertEquals(Arrays.asList(R.mipmap.earth_gray, R.mipmap.mail_gray, R.mipmap.location_gray), icons(1));
        assertEquals(Arrays.asList(R.mipmap.earth_gray, R.mipmap.mail_gray, R.mipmap.location_gray), icons(2));
    }

    @Test
    public void aCompanyWithoutAnIdStillOffersTheCallAndTheMap() throws Exception {
        // A real activity is used because the taps start a dialog and an activity, which the
        // application context used by row is not checked for.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View row = new CategoryCompaniesAdapter(activity, new DataParser().parseCompanyListData(new JSONArray(ROWS)),
                null).getView(0, null, new ListView(activity));
        row.findViewById(R.id.textViewPhone).performClick();
        // The dialog shows the spaced form of the number, even though the adapter got a null last
        // argument.
        assertEquals("+971 4 6875371", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.textview_dialog_message)).getText().toString());
        row.findViewById(R.id.linearLayoutLocation).performClick();
        assertEquals(ShowLocation.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private static View row(int position) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        CategoryCompaniesAdapter adapter = new CategoryCompaniesAdapter(context,
                new DataParser().parseCompanyListData(new JSONArray(ROWS)), null);
        return adapter.getView(position, null, new ListView(context));
    }

    private static List<String> texts(int position) throws Exception {
        View row = row(position);
        int[] ids = {R.id.textViewComapnyName, R.id.textViewPhone, R.id.textViewFax, R.id.textViewBoxNo,
                R.id.textViewCity};
        String[] texts = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            texts[i] = ((TextView) row.findViewById(ids[i])).getText().toString();
        }
        return Arrays.asList(texts);
    }

    private static List<Integer> icons(int position) throws Exception {
        View row = row(position);
        int[] ids = {R.id.imageViewWebsite, R.id.imageViewEmail, R.id.imageViewLocation};
        Integer[] icons = new Integer[ids.length];
        for (int i = 0; i < ids.length; i++) {
            // getCreatedFromResId returns the resource the drawable was loaded from, so the icons
            // compare directly against R.mipmap ids.
            icons[i] = shadowOf(((ImageView) row.findViewById(ids[i])).getDrawable()).getCreatedFromResId();
        }
        return Arrays.asList(icons);
    }
}
