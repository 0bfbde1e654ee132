package com.obromex.dcci.supportclasses;

import com.obromex.dcci.R;

/**
 * Adding or reordering a drawer entry needs the same change here, or icons pair with the wrong
 * titles.
 */
public class AppConstants {

    /**
     * One icon per nav_drawer_itemslist entry, in the same order: Home, Categories, Update
     * Listing, Contact Us, About Us, Companies. MainActivity pairs them by index.
     */
    public static final int[] drawerIconArray = {
            R.mipmap.ic_drawer_home,
            R.mipmap.ic_drawer_categories,
            R.mipmap.ic_drawer_update_listing,
            R.mipmap.ic_drawer_contact_us,
            R.mipmap.ic_drawer_about_us,
            R.mipmap.ic_drawer_companies
    };
}
