/*
 * Calls DataParser methods directly on hand-built JSON, with no service or views, and checks the
 * shape of each result. The tests cover categories, companies, branches, logo lists, single ads
 * and event member ids. They also show which parsers tolerate gaps: company keys are optional, one
 * branch missing areaname fails the whole parse, and a logo lacking keys the others carry is
 * dropped while the rest are kept.
 */
package com.obromex.dcci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.obromex.dcci.projectionclasses.Add;
import com.obromex.dcci.projectionclasses.Branch;
import com.obromex.dcci.projectionclasses.Categories;
import com.obromex.dcci.projectionclasses.Company;
import com.obromex.dcci.supportclasses.DataParser;
import com.obromex.dcci.supportclasses.ServiceUrls;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataParserTest {

    @Test
    public void categoryNamesAreTrimmedAndASecondCallAppends() throws Exception {
        DataParser parser = new DataParser();
        JSONArray page = new JSONArray("[{\"id\":\"1\",\"name\":\"  Banks \"},{\"id\":\"2\",\"name\":\"Hotels\"}]");

        ArrayList<Categories> first = parser.parseCategoriesListData(page);
        // The same parser parses twice, and the second call returns the first list with the new
        // entries appended, so a reused parser accumulates results.
        ArrayList<Categories> second = parser.parseCategoriesListData(page);

        assertSame(first, second);
        List<String> names = new ArrayList<>();
        for (Categories category : second) {
            names.add(category.getName());
        }
        assertEquals(Arrays.asList("Banks", "Hotels", "Banks", "Hotels"), names);
    }

    @Test
    public void companyKeysAreOptional() throws Exception {
        List<Company> companies = new DataParser().parseCompanyListData(
                new JSONArray("[{\"id\":\"101\",\"name\":\"Gulf Star\",\"phone\":6875371}]"));

        Company company = companies.get(0);
        assertEquals("Gulf Star", company.getName());
        // A numeric phone value is read back as text.
        assertEquals("6875371", company.getPhone());
        // Keys absent from the JSON come back as null rather than failing.
        assertNull(company.getDial_code());
        assertNull(company.getEmail());
        assertNull(company.getLat());
    }

    @Test
    public void branchDialCodeLosesOneLeadingZeroAndEveryKeyIsRequired() throws Exception {
        JSONArray branches = new JSONArray();
        // Expected results: "04" becomes "4", "004" becomes "04" because only one zero goes, ""
        // stays empty, and "971" is unchanged.
        for (String code : new String[] {"04", "004", "", "971"}) {
            branches.put(branch().put("dial_code", code));
        }
        List<String> codes = new ArrayList<>();
        for (Branch branch : new DataParser().parseBranchListData(branches)) {
            codes.add(branch.getDial_code());
        }
        assertEquals(Arrays.asList("4", "04", "", "971"), codes);

        JSONObject noArea = branch();
        noArea.remove("areaname");
        // One incomplete branch fails the whole call with JSONException instead of being skipped,
        // unlike a bad logo.
        assertThrows(JSONException.class,
                () -> new DataParser().parseBranchListData(new JSONArray().put(branch()).put(noArea)));
    }

    @Test
    public void logoImagesGetTheImageHostAndABadLogoIsSkipped() throws Exception {
        JSONArray logos = new JSONArray()
                .put(logo("/images/logo1.png"))
                .put(new JSONObject().put("category_id", "2").put("image_url", "/images/logo2.png"))
                .put(logo("/images/logo3.png"));

        // The middle logo has no site_url, image_id or count, so two of the three remain. Each
        // kept path is prefixed with ServiceUrls.IMAGE_URL.
        List<Add> adds = new DataParser().parseAddData(logos);

        assertEquals(2, adds.size());
        assertEquals(ServiceUrls.IMAGE_URL + "/images/logo1.png", adds.get(0).getImageUrl());
        assertEquals("www.palmtreeads.example", adds.get(0).getSiteUrl());
        assertEquals(ServiceUrls.IMAGE_URL + "/images/logo3.png", adds.get(1).getImageUrl());
    }

    @Test
    public void adSiteGetsAScheme() throws Exception {
        assertEquals("http://www.alnoorprint.example", siteOf("www.alnoorprint.example"));
        assertEquals("https://tradeportal.example/", siteOf("https://tradeportal.example/"));
        assertEquals("http://www.desertrose.example", siteOf("http://www.desertrose.example"));
        assertNull(siteOf(""));

        // An ad object without a site_url key yields an empty list.
        List<Add> ad = new DataParser().parseAddsData(new JSONObject().put("image_url", "https://x/images/a.png"));
        assertTrue(ad.isEmpty());
    }

    @Test
    public void eventMembersAreNumbersOrNumericText() throws Exception {
        // The text "7" and the number 7 both become 7.
        assertEquals(Arrays.asList(7, 7, 12), new DataParser().parseEventMember(new JSONArray("[\"7\", 7, 12]")));
    }

    private static String siteOf(String siteUrl) throws JSONException {
        List<Add> ad = new DataParser().parseAddsData(
                new JSONObject().put("image_url", "https://x/images/a.png").put("site_url", siteUrl));
        // parseAddsData keeps image_url as given, whereas parseAddData prefixes the image host.
        assertEquals("https://x/images/a.png", ad.get(0).getImageUrl());
        return ad.get(0).getSiteUrl();
    }

    private static JSONObject logo(String image) throws JSONException {
        return new JSONObject().put("category_id", "2").put("image_url", image)
                .put("site_url", "www.palmtreeads.example")
                .put("image_id", "1").put("count", "3");
    }

    private static JSONObject branch() throws JSONException {
        // Holds every key the branch parser is checked with here; removing areaname alone, as
        // noArea does, makes the parse throw.
        return new JSONObject().put("SERNO", "5001").put("phone_code", "04").put("phone", "9602923")
                .put("lat", "25.0127").put("lng", "55.0594").put("cityname", "Dubai").put("areaname", "Jebel Ali")
                .put("emirate_name", "Dubai").put("branch_mst_id", "104").put("dial_code", "971");
    }
}
