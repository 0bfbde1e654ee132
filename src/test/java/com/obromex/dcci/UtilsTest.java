/*
 * Exercises three Utils helpers in a Robolectric sandbox: e-mail validation, reading a search
 * suggestion from JSON, and sizing a ListView to fit its rows. Each test builds its own input and
 * checks only the result that Utils returns or writes back into the view.
 */
package com.obromex.dcci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.obromex.dcci.projectionclasses.SearchedCompany;
import com.obromex.dcci.supportclasses.Utils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void emailAddressesAreChecked() {
        assertTrue(Utils.isValidEmail("info@gulfstar.example"));
        assertFalse(Utils.isValidEmail(""));
        // Null is expected to give false, not an exception.
        assertFalse(Utils.isValidEmail(null));
        assertFalse(Utils.isValidEmail("info@"));
        assertFalse(Utils.isValidEmail("info gulfstar.example"));
    }

    @Test
    public void searchSuggestionKeysAreOptional() throws Exception {
        // The JSON carries only id and value, so key1 and type are absent, and the test expects
        // them to come back as null rather than throw JSONException.
        SearchedCompany suggestion = new Utils().getSearchedComapny(
                new JSONObject().put("id", "5").put("value", "Banks"));

        assertEquals("Banks", suggestion.getValue());
        assertNull(suggestion.getKey1());
        assertNull(suggestion.getType());
    }

    @Test
    public void listHeightIsTheRowsPlusTheDividersBetweenThem() {
        Context context = RuntimeEnvironment.getApplication();
        int[] heights = {30, 40, 50};
        ListView list = new ListView(context);
        // A ListView made in code has no layout params until it is added to a parent, so these
        // give getListViewSize an object to write the height into and give the assert something to
        // read back.
        list.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // With three rows there are two dividers between them, so the divider height counts twice
        // in the expected total.
        list.setDividerHeight(2);
        list.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return heights.length;
            }

            @Override
            public Object getItem(int position) {
                return heights[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = new View(context);
                // The rows are plain Views, so their minimum height is the only thing that gives
                // them a measured height of 30, 40 or 50.
                row.setMinimumHeight(heights[position]);
                return row;
            }
        });

        Utils.getListViewSize(list);

        // 30 + 40 + 50 = 120 for the rows, plus 2 × 2 = 4 for the two dividers, gives 124; a
        // divider after the last row as well would give 126 and fail.
        assertEquals(30 + 40 + 50 + 2 * 2, list.getLayoutParams().height);
    }
}
