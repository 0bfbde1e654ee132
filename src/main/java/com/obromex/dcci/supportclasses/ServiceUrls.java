/*
 * Holds the web service addresses: two relative paths used in ApiService's Retrofit annotations,
 * and full URLs built by prefixing BASE_URL.
 */
package com.obromex.dcci.supportclasses;

public class ServiceUrls {

    /**
     * Host prefix with no trailing slash; parseAddData appends each advert's image path to it
     * directly.
     */
    public static final String IMAGE_URL="https://directory-service.example";

    public static final String BASE_URL="https://directory-service.example/webservices/";
    public static final String GET_ALL_CATEGORIES="allcategories.php";
    public static final String GET_ALL_COMPANY="allcompany.php";
    public static final String GET_SEARCH=BASE_URL+"search.php";
    public static final String SEND_MAIL=BASE_URL+"mail.php";
    public static final String UPDATE_LISTING=BASE_URL+"updatelisting.php";
    public static final String GET_SEARCH_RESULT=BASE_URL+"search-result.php";
    public static final String GET_ADD=BASE_URL+"Adcategory.php?action=getlist";
    public static final String GET_CATEGORY_LOGO=BASE_URL+"statistics.php?action=getCategoryLogo";
    public static final String APP_TRACKING=BASE_URL+"statistics.php?action=addstats";

}
