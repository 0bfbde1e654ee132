/*
 * Runs the app's main screen: a left navigation drawer whose list items swap fragments into one
 * container, with a header view at the top of the list. onCreate builds the views, then the drawer
 * items, then the adapter and click listener, and then shows the home fragment. The drawer
 * callbacks track whether the drawer is open and slide the content along with it. Back presses use
 * that flag and the fragment back stack to close the drawer, pop a screen, or ask whether to exit.
 */
package com.obromex.dcci.activities;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.obromex.dcci.R;
import com.obromex.dcci.adapters.DrawerListAdapter;
import com.obromex.dcci.customviews.MyDialog;
import com.obromex.dcci.fragments.AboutUsFragment;
import com.obromex.dcci.fragments.CategoriesFragment;
import com.obromex.dcci.fragments.ComapaniesFragment;
import com.obromex.dcci.fragments.ContactUsFragment;
import com.obromex.dcci.fragments.HomeFragment;
import com.obromex.dcci.fragments.UpdateListing1Fragment;
import com.obromex.dcci.projectionclasses.Drawer;
import com.obromex.dcci.supportclasses.AppConstants;

import java.util.ArrayList;

public class MainActivity extends FragmentActivity implements AdapterView.OnItemClickListener, DrawerLayout.DrawerListener {

    /**
     * Drawer labels from a string resource array; label i is paired with
     * AppConstants.drawerIconArray[i].
     */
    private String[] leftSliderData;
    private DrawerLayout mDrawerLayout;
    private ListView leftDrawerListView;
    private CharSequence mTitle;
    private ArrayList<Drawer> drawerArrayList;
    private DrawerListAdapter navigationDrawerAdapter;
    private Fragment fragment = null;
    private ImageView nav_imageViewToggle;
    private RelativeLayout relative_parent;
    private CharSequence mDrawerTitle;
    private TextView tvTitle;
    /**
     * Set by onDrawerOpened and onDrawerClosed and read by onBackPressed, so a back press closes
     * an open drawer before it touches the fragments.
     */
    private boolean isDrawerOpen = false;
    /**
     * Added as position 0 of the drawer list, which shifts every drawer item's click position up
     * by one.
     */
    View header ;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mTitle = mDrawerTitle = getTitle();
        // Order matters: initializeView creates the header and list view, and
        // initializeDrawerArray fills the list, before initializeVariable gives both to the
        // adapter.
        initializeView();
        initializeDrawerArray();
        initializeVariable();
        setClickListener();
        // The start fragment goes onto the back stack, so the stack holds one entry from launch. A
        // recreated activity gets its screens and back stack back from the saved state instead.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, new HomeFragment()).addToBackStack(null).commit();
    }

    private void initializeView() {
        header = getLayoutInflater().inflate(R.layout.header_layout, null);
        relative_parent = (RelativeLayout) findViewById(R.id.relative_parent);
        leftDrawerListView = (ListView) findViewById(R.id.left_drawer);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        nav_imageViewToggle = (ImageView) findViewById(R.id.nav_imageViewToggle);
        nav_imageViewToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDrawerLayout.openDrawer(Gravity.LEFT);
            }
        });
        // Registers this activity for the drawer callbacks, which keep isDrawerOpen current and
        // slide the content.
        mDrawerLayout.setDrawerListener(this);
    }

    private void initializeDrawerArray() {
        leftSliderData = getResources().getStringArray(R.array.nav_drawer_itemslist);
        drawerArrayList = new ArrayList<Drawer>(leftSliderData.length);
        // The loop length comes from the string array, so drawerIconArray needs at least as many
        // entries or the lookup throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < leftSliderData.length; i++) {
            drawerArrayList.add(new Drawer(leftSliderData[i], AppConstants.drawerIconArray[i]));
        }
    }

    private void initializeVariable() {
        navigationDrawerAdapter = new DrawerListAdapter(this, drawerArrayList);
        // The header is added before setAdapter because older ListView versions reject
        // addHeaderView once an adapter is set.
        leftDrawerListView.addHeaderView(header);
        leftDrawerListView.setAdapter(navigationDrawerAdapter);
    }

    private void setClickListener() {
        leftDrawerListView.setOnItemClickListener(this);
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // i counts the header, so it is passed on unchanged and displayView does the offset.
        displayView(i);
    }

    /**
     * Position 0 is the header view added in initializeVariable, so drawer items start at 1 and
     * position n shows the item at index n - 1. The header and any position above 6 switch no
     * fragment and only close the drawer.
     */
    private void displayView(int position) {

        switch (position) {
            case 1:

                final FragmentManager fm = getSupportFragmentManager();
                // popBackStack only queues a pop, so the entry count stays fixed during the loop
                // and one pop is queued per entry. With 3 entries, 3 pops run before the replace
                // below, leaving exactly one entry.
                for (int n = 0; n < fm.getBackStackEntryCount(); ++n) {
                    fm.popBackStack();
                }
                // Leaving a single entry means onBackPressed offers to exit on the next back press
                // instead of returning to older screens.
                fm.beginTransaction().replace(R.id.frame_container, new HomeFragment()).addToBackStack(HomeFragment.class.getName()).commit();
                break;
            // Cases 2 to 6 repeat the clear-and-replace of case 1, each with its own fragment and
            // back stack name.
            case 2:
                final FragmentManager fm1 = getSupportFragmentManager();
                for (int n = 0; n < fm1.getBackStackEntryCount(); ++n) {
                    fm1.popBackStack();
                }
                fm1.beginTransaction().replace(R.id.frame_container, new CategoriesFragment()).addToBackStack(CategoriesFragment.class.getName()).commit();
                break;
            case 3:
                final FragmentManager fm15 = getSupportFragmentManager();
                for (int n = 0; n < fm15.getBackStackEntryCount(); ++n) {
                    fm15.popBackStack();
                }
                fm15.beginTransaction().replace(R.id.frame_container, new UpdateListing1Fragment()).addToBackStack(UpdateListing1Fragment.class.getName()).commit();
                break;


            case 4:
                final FragmentManager fm2 = getSupportFragmentManager();
                for (int n = 0; n < fm2.getBackStackEntryCount(); ++n) {
                    fm2.popBackStack();
                }
                fm2.beginTransaction().replace(R.id.frame_container, new ContactUsFragment()).addToBackStack(ContactUsFragment.class.getName()).commit();
                break;
            case 5:
                final FragmentManager fm4 = getSupportFragmentManager();
                for (int n = 0; n < fm4.getBackStackEntryCount(); ++n) {
                    fm4.popBackStack();
                }
                fm4.beginTransaction().replace(R.id.frame_container, new AboutUsFragment()).addToBackStack(AboutUsFragment.class.getName()).commit();
                break;
            case 6:
                final FragmentManager fm6 = getSupportFragmentManager();
                for (int n = 0; n < fm6.getBackStackEntryCount(); ++n) {
                    fm6.popBackStack();
                }
                fm6.beginTransaction().replace(R.id.frame_container, new ComapaniesFragment()).addToBackStack(ComapaniesFragment.class.getName()).commit();
                break;
        }

        // Close the drawer
        mDrawerLayout.closeDrawer(Gravity.LEFT);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Only stores the title; super is not called, so the window title shown by the system does
        // not change.
        mTitle = title;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public void onBackPressed() {
        // An open drawer takes the first back press, and the fragment back stack is left
        // untouched.
        if (isDrawerOpen) {
            mDrawerLayout.closeDrawer(Gravity.LEFT);
        } else {
            final FragmentManager fm = getSupportFragmentManager();
            // The launch fragment is one stack entry, so popping at a count of 1 would empty the
            // container. Instead, at 1 or less the exit dialog appears, and from 2 a pop returns
            // to the previous screen.
            if (fm.getBackStackEntryCount() > 1) {
                fm.popBackStack();
            } else {
                showExitDialog();
            }
        }

    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {

        // Shifts the content by the visible part of the drawer. With a list 600 px wide and a
        // slideOffset of 0.5, the content moves 300 px right, and at 0 it is back at x = 0.
        float moveFactor = (leftDrawerListView.getWidth() * slideOffset);
        relative_parent.setX(moveFactor);
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        isDrawerOpen = true;
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        // getCurrentFocus can return null when no view has focus. The catch absorbs the resulting
        // exception, so opening still completes and the flag above stays set.
        try {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        isDrawerOpen = false;

    }

    public void showExitDialog() {
        // Ok finishes the activity; cancel does nothing, leaving the current screen and back stack
        // as they were.
        MyDialog.MyDialogcall mycallback = new MyDialog.MyDialogcall() {
            @Override
            public void ok() {
                MainActivity.this.finish();
            }

            @Override
            public void cancel() {
            }
        };
        MyDialog alert = new MyDialog(MainActivity.this, mycallback);
        alert.setTitle(getResources().getString(R.string.app_name));
        alert.setMessage("Do you want to exit?");
        alert.setIscancel(false);

        alert.setTitle_ok_btn("Ok");
        alert.setTitle_cancel_btn("Cancel");
        alert.setCancelButtonVisibility(true);
        alert.setOkButtonVisibility(true);
        alert.showMyCustomDialog();
    }

}
