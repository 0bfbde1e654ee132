/*
 * Tests the Categories list: its first page, opening a category's companies, and returning without
 * a new request. It also tests paging at the end of the list through a stopped service, a 503
 * answer, a successful page and an empty one. UserScroll drives the scrolling and counts requests.
 * The service starts once for the class and is stopped and restarted inside the second test.
 */
package com.obromex.dcci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.obromex.dcci.activities.MainActivity;
import com.obromex.dcci.beans.response.GetCategoryResponse;
import com.obromex.dcci.fragments.CategoriesFragment;
import com.obromex.dcci.fragments.CategoryCompaniesFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.DirectoryService;

@RunWith(RobolectricTestRunner.class)
public class CategoriesTest {

    @BeforeClass
    public static void startService() throws Exception {
        DirectoryService.start();
    }

    /** Opens Categories from the drawer and waits for its first page; row 0 is the ad header. */
    static ListView openCategories(MainActivity main) {
        ((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 2, 2);
        AppRun.idle();
        ListView list = main.findViewById(R.id.listViewCategories);
        // More than one row means the first page has arrived, since the header alone counts as
        // one.
        AppRun.idleUntil(() -> list.getCount() > 1);
        return list;
    }

    static String name(ListView list, int position) {
        return ((GetCategoryResponse.DetailsBean) list.getItemAtPosition(position)).getName();
    }

    @Test
    public void firstPageListsCategoriesAndATapOpensItsCompanies() throws Exception {
        MainActivity main = (MainActivity) AppRun.launch();
        ListView list = openCategories(main);
        TextView title = main.findViewById(R.id.txt_title);

        assertEquals("Categories", title.getText().toString());
        // 21 rows: the ad header plus a first page of 20 categories, so category names start at
        // position 1.
        assertEquals(21, list.getCount());
        assertEquals("Accountants & Auditors", name(list, 1));
        assertTrue(AppRun.visibleTexts(list).contains("Accountants & Auditors"));

        // Tapping the header keeps the Categories screen.
        list.performItemClick(null, 0, 0);
        AppRun.idle();
        assertTrue(AppRun.shown(main) instanceof CategoriesFragment);

        list.performItemClick(null, 16, 16);
        AppRun.idle();
        assertTrue(AppRun.shown(main) instanceof CategoryCompaniesFragment);
        // The title changes only once the company list's answer arrives, so it is awaited rather
        // than asserted.
        AppRun.idleUntil(() -> title.getText().toString().equals("General Trading"));
        assertTrue(AppRun.visibleTexts(main.findViewById(R.id.listViewCategories)).contains("Gulf Star Trading LLC"));

        long requests = UserScroll.requests();
        // Going back must show the same 21 rows without asking the service again.
        main.onBackPressed();
        AppRun.idle();
        assertEquals(21, ((ListView) main.findViewById(R.id.listViewCategories)).getCount());
        assertEquals(requests, UserScroll.requests());
    }

    @Test
    public void endOfListLoadsTheNextPageRetriesAFailedOneAndStopsAtAnEmptyOne() throws Exception {
        MainActivity main = (MainActivity) AppRun.launch();
        ListView list = openCategories(main);

        // With the service stopped, the page request fails: an 'Error' toast appears and the count
        // stays at 21.
        DirectoryService.stop();
        UserScroll.toEnd(list);
        UserScroll.waitForAnswer();
        assertEquals("Error", ShadowToast.getTextOfLatestToast());
        assertEquals(21, list.getCount());

        DirectoryService.start();
        DirectoryService.failWith(503);
        // A 503 answer also leaves the list at 21 rows.
        UserScroll.nudge(list);
        UserScroll.waitForAnswer();
        assertEquals(21, list.getCount());

        DirectoryService.failWith(0);
        UserScroll.toEnd(list);
        UserScroll.nudge(list);
        // failWith(0) lets requests succeed again: the next page adds 5 rows, from 21 to 26, the
        // last at position 25.
        AppRun.idleUntil(() -> list.getCount() == 26);
        assertEquals("Travel Agencies", name(list, 25));

        UserScroll.toEnd(list);
        UserScroll.nudge(list);
        UserScroll.waitForAnswer();
        // After the empty page, a further nudge sends no request and the list stays at 26.
        long requests = UserScroll.requests();
        UserScroll.nudge(list);
        assertEquals(requests, UserScroll.requests());
        assertEquals(26, list.getCount());
    }
}
