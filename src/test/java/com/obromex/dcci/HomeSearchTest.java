/*
 * Tests the search box on HomeFragment: which suggestions a term yields, what picking each kind of
 * suggestion opens, and that an unknown term offers a single row that does nothing. type waits
 * until the adapter publishes results and then reads its rows. pick calls the box's item click
 * listener directly. awaitCompanyList waits for a company list screen to fill. All three read the
 * main field, which each test sets by launching the app before using them.
 */
package com.obromex.dcci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.DataSetObserver;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obromex.dcci.activities.MainActivity;
import com.obromex.dcci.fragments.CategoryCompaniesFragment;
import com.obromex.dcci.fragments.CompanyDescriptionFragment;
import com.obromex.dcci.fragments.HomeFragment;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.DirectoryService;

@RunWith(RobolectricTestRunner.class)
public class HomeSearchTest {

    /**
     * Set at the start of every test; the helpers below depend on it.
     */
    private MainActivity main;

    @BeforeClass
    public static void startService() throws Exception {
        DirectoryService.start();
    }

    /** Types the term into Home's search box and returns the suggestion rows once they are published. */
    private List<String> type(String term) {
        AutoCompleteTextView search = main.findViewById(R.id.autoCompleteTextView);
        // The observer is registered before setText, so a publish triggered by the new text cannot
        // be missed.
        ListAdapter adapter = search.getAdapter();
        // A one-element array lets the anonymous observer set a flag that the idleUntil lambda can
        // read.
        boolean[] published = {false};
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                published[0] = true;
            }

            @Override
            public void onInvalidated() {
                published[0] = true;
            }
        });
        // Setting the text starts filtering, and the results are published later through the
        // looper.
        search.setText(term);
        AppRun.idleUntil(() -> published[0]);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add((String) adapter.getItem(i));
        }
        return rows;
    }

    private void pick(int position) {
        AutoCompleteTextView search = main.findViewById(R.id.autoCompleteTextView);
        // The listener gets a null parent and view, so only the position chooses the suggestion.
        search.getOnItemClickListener().onItemClick(null, null, position, position);
        AppRun.idle();
    }

    private String title() {
        return ((TextView) main.findViewById(R.id.txt_title)).getText().toString();
    }

    private void awaitCompanyList(String title, String firstCompany) {
        assertTrue(AppRun.shown(main) instanceof CategoryCompaniesFragment);
        ListView list = main.findViewById(R.id.listViewCategories);
        // Fewer than two rows or a title other than the expected one means the companies have not
        // arrived yet.
        AppRun.idleUntil(() -> list.getCount() > 1 && title.equals(title()));
        assertTrue(AppRun.visibleTexts(list).contains(firstCompany));
    }

    @Test
    public void termListsItsMatchesAndACompanyPickOpensItsPage() throws Exception {
        main = (MainActivity) AppRun.launch();

        // "cater" yields a company, a classification and a keyword, in that order. The company row
        // carries the suffix "  (company)" with two spaces, and the keyword row has no suffix.
        assertEquals(Arrays.asList("Oasis Catering Services LLC  (company)", "Catering Services (classification)",
                "Event Catering"), type("cater"));
        // Row 0, the company suggestion, opens that company's description page.
        pick(0);

        assertTrue(AppRun.shown(main) instanceof CompanyDescriptionFragment);
        assertEquals("Oasis Catering Services LLC", title());
        AppRun.idleUntil(() -> AppRun.visibleTexts(main.getWindow().getDecorView()).contains("info@oasiscatering.example"));
    }

    @Test
    public void classificationAndKeywordPicksOpenTheirCompanyLists() throws Exception {
        main = (MainActivity) AppRun.launch();

        type("cater");
        pick(1);
        awaitCompanyList("Catering Services", "Oasis Catering Services LLC");

        // Back returns to Home so the second pick starts from a fresh search.
        main.onBackPressed();
        AppRun.idle();
        assertTrue(AppRun.shown(main) instanceof HomeFragment);
        type("cater");
        pick(2);
        awaitCompanyList("Event Catering", "Oasis Catering Services LLC");
    }

    @Test
    public void suggestionsChangeOnlyWhenANewSearchIsPublished() throws Exception {
        main = (MainActivity) AppRun.launch();
        type("cater");
        ListAdapter adapter = ((AutoCompleteTextView) main.findViewById(R.id.autoCompleteTextView)).getAdapter();
        // performFiltering is protected, so reflection is used to run it directly on the test
        // thread.
        Method search = Filter.class.getDeclaredMethod("performFiltering", CharSequence.class);
        search.setAccessible(true);
        // Filtering without the publish step must leave the adapter alone: it still holds the 3
        // rows from "cater", although "qqq" matches nothing.
        search.invoke(((Filterable) adapter).getFilter(), "qqq"); // what the filter's own thread runs
        assertEquals(3, adapter.getCount());
    }

    @Test
    public void unknownTermGivesOneNoResultRowThatOpensNothing() throws Exception {
        main = (MainActivity) AppRun.launch();
        type("cater");

        // A term with no matches gives exactly one row, "No Result Found".
        assertEquals(Collections.singletonList("No Result Found"), type("qqq"));
        pick(0);

        assertTrue(AppRun.shown(main) instanceof HomeFragment);
        // Picking that row keeps Home with its single back stack entry and empties the search box.
        assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals("", ((TextView) main.findViewById(R.id.autoCompleteTextView)).getText().toString());
    }
}
