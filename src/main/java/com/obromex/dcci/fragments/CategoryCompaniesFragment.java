/*
 * Shows a paged list of companies for one category, classification or keyword, with a search box,
 * a rotating bottom ad and a rotating top banner that sits in the list's header row. onCreate
 * reads the arguments, sends a visit event and asks for page 1. Each later page is requested from
 * the scroll listener once the last row is on screen, and every answer replaces the held company
 * list and rebuilds the adapter. The scroll listener and the request callbacks share count,
 * selection and flag_loading: a request raises count, a failure lowers it again, and flag_loading
 * keeps requests from overlapping. onStart fetches both ad lists and starts their ten-second
 * rotations; onStop cancels the calls, stops the rotations and empties the lists.
 */
package com.obromex.dcci.fragments;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.obromex.dcci.R;
import com.obromex.dcci.adapters.CategoryCompaniesAdapter;
import com.obromex.dcci.adapters.PlacesAutoCompleteAdapter;
import com.obromex.dcci.projectionclasses.Add;
import com.obromex.dcci.projectionclasses.Company;
import com.obromex.dcci.supportclasses.DataParser;
import com.obromex.dcci.supportclasses.INetworkResponse;
import com.obromex.dcci.supportclasses.Utils;
import com.obromex.dcci.supportclasses.WebServiceCall;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the companies for the term in its arguments and handles taps on rows and on the two ad
 * images. A classification or keyword picked in the search box pushes a new instance of this same
 * class.
 */
public class CategoryCompaniesFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {
    private ListView listViewCategories;
    /**
     * Holds exactly the companies of the latest successful answer. Each row's list position is one
     * higher than its index here because of the header row.
     */
    private ArrayList<Company> companyArrayList;
    private CategoryCompaniesAdapter companyAdapter;
    DataParser dataParser;
    private Bundle bundle;
    private String categoryId, categoryName;
    /**
     * Both handlers are created in onCreate on the main thread, so the ad and banner runnables
     * they post run there and may touch views.
     */
    private Handler mHandler;
    private Handler mLogoHandler;
    private AutoCompleteTextView autoCompleteTextView;
    private PlacesAutoCompleteAdapter adapter;
    private String type;
    /**
     * Page number sent to the server, starting at 1. The scroll listener raises it before each
     * request, and a failed request lowers it again, so the same page is asked for next time.
     */
    int count = 1;
    /**
     * List position restored after each answer. It is 0 for the first page, then the row count
     * seen when the next page was asked for, so the user stays at the rows they had reached.
     */
    int selection = 0;
    /**
     * Stays false until the first scroll state change, because onScroll also fires on layout.
     * Example: 3 companies plus the header all fit on screen, so onScroll reports 0 + 4 == 4;
     * without this flag page 2 would be asked for before the user touched the list.
     */
    boolean scroll;
    private String term_type;
    private ImageView mImageAdd, imageTopAdd;
    /**
     * Advanced by showImage, wrapped to 0 at the end of the list and reset to 0 in onStop.
     */
    private int mIndex = 0; //Bottom Add
    private int topIndex = 0;//Top Add
    private ArrayList<Add> addArrayList;//Bottom Add List
    private ArrayList<Add> logoArrayList;//Top Add List
    private LayoutInflater mLayoutInflater;
    private TextView tvTitle;
    private ImageView img_logo;
    /**
     * First visible position at the previous scroll state change, used to tell scrolling down from
     * scrolling up.
     */
    private int mLastFirstVisibleItem;
    private Runnable mUpdateResults;
    private Runnable mUpdateLogoResults;
    /**
     * Kept as fields so that onStop can cancel a call that is still running.
     */
    private WebServiceCall addServiceCall;
    private WebServiceCall logoServiceCall;
    private LinearLayout linearLayoutTopAdd;
    /**
     * True while a page request is in flight or once an answer brought no change in size; the
     * scroll listener asks for a page only when it is false. It starts true, so nothing pages
     * before the first answer arrives.
     */
    private boolean flag_loading;
    View add_view;
    FragmentManager fragmentManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLayoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        flag_loading = true;
        selection = 0;
        scroll = false;
        count = 1;
        mHandler = new Handler();
        mLogoHandler = new Handler();
        dataParser = new DataParser();
        companyArrayList = new ArrayList<Company>();
        // Must run before getCompaniesList, because the request body carries categoryId and
        // term_type read from the arguments.
        getBundleValue();
        // The first page is requested here rather than in onCreateView, so coming back from the
        // back stack, which recreates the view but not the fragment, does not reload it. Its
        // callback uses listViewCategories and tvTitle, which are only assigned in onCreateView.
        getCompaniesList(count, selection);
    }

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_categories, container,
                false);
        // Kept for the page callback, which builds an adapter only while this is non-null.
        fragmentManager = getActivity().getSupportFragmentManager();
        // initViews must come first, since the two calls after it attach listeners and the
        // suggestion adapter to the views it looks up.
        initViews();
        initListeners();
        initializeAutoCompleteText();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Closes any soft keyboard still open over the window that holds this fragment's view.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Both ad lists are fetched on every start, because onStop empties them and resets their
        // indices.
        getCategoryLogo();
        callAddService();
    }

    @Override
    public void onResume() {
        super.onResume();
        // After a return from the back stack the list view is a new one, so the adapter kept from
        // the last answer and the saved position are set on it again. Before the first answer
        // arrives companyAdapter is still null.
        listViewCategories.setAdapter(companyAdapter);
        listViewCategories.setSelection(selection);
    }

    /**
     * @descpriton -> initializing all UI Widgets in this method.
     */
    private void initViews() {
        autoCompleteTextView = (AutoCompleteTextView) rootView.findViewById(R.id.autoCompleteTextView);
        listViewCategories = (ListView) rootView.findViewById(R.id.listViewCategories);
        // The title and logo views belong to the host activity, not to this layout; this screen
        // shows the title and hides the logo.
        tvTitle = (TextView) getActivity().findViewById(R.id.txt_title);
        img_logo = (ImageView) getActivity().findViewById(R.id.logo);
        mImageAdd = (ImageView) rootView.findViewById(R.id.mImageAdd);
        tvTitle.setVisibility(View.VISIBLE);
        img_logo.setVisibility(View.GONE);
        // Without arguments the title is "Categories". For a classification search categoryName is
        // still null here, and the title is set once the first page arrives.
        if (categoryName == null)
            tvTitle.setText("Categories");
        else
            tvTitle.setText(categoryName);
        // The header view is inflated for each new list view, as the list of an earlier view still
        // holds the old one.
        add_view = mLayoutInflater.inflate(R.layout.add_view, null);
        // The header holds the top banner, so the banner scrolls with the list.
        linearLayoutTopAdd = (LinearLayout) add_view.findViewById(R.id.topAdd);
        imageTopAdd = (ImageView) add_view.findViewById(R.id.imageTopAdd);
        // The header takes list position 0 in every adapter set later, which is why onItemClick
        // ignores that position and shifts the others down.
        listViewCategories.addHeaderView(add_view);
    }

    /**
     * @descpriton -> Initializing all UI Widgets Listener in this method.
     */
    private void initListeners() {
        mImageAdd.setOnClickListener(this);
        imageTopAdd.setOnClickListener(this);
        listViewCategories.setOnItemClickListener(this);
        listViewCategories.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Records that the user has scrolled at least once, which onScroll needs before it
                // will ask for a page.
                scroll = true;
                if (view.getId() == listViewCategories.getId()) {
                    final int currentFirstVisibleItem = listViewCategories.getFirstVisiblePosition();
                    // A larger first visible position means the list moved down, so the search box
                    // is emptied and hidden; a smaller one shows it again, and an equal one leaves
                    // it as it is.
                    if (currentFirstVisibleItem > mLastFirstVisibleItem) {
                        autoCompleteTextView.setText("");
                        autoCompleteTextView.setVisibility(View.GONE);
                    } else if (currentFirstVisibleItem < mLastFirstVisibleItem) {
                        autoCompleteTextView.setVisibility(View.VISIBLE);
                    }
                    mLastFirstVisibleItem = currentFirstVisibleItem;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (view.getId() == listViewCategories.getId()) {
                    // Index just past the last visible row; it equals totalItemCount when the last
                    // row is on screen. Example: first 5, visible 6, total 11 (header plus 10
                    // companies) gives 11, so page 2 is asked for and 11 is kept as the position
                    // to restore.
                    int currentPageIndex = firstVisibleItem + visibleItemCount;
                    if (currentPageIndex == totalItemCount) {
                        if (totalItemCount != 0) {
                            if (scroll) {
                                // Only one page request runs at a time: the flag is set here and
                                // cleared by the callback once the answer adds rows or the request
                                // fails.
                                if (!flag_loading) {
                                    selection = currentPageIndex;
                                    count++;
                                    flag_loading = true;
                                    getCompaniesList(count, selection);
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * @descpriton -> Getting Bundle Arguments Data in this method.
     */
    private void getBundleValue() {
        // Without arguments, categoryId and term_type stay null and no visit is recorded.
        bundle = getArguments();
        if (bundle != null) {
            categoryId = bundle.getString("category_id");
            term_type = bundle.getString("term_type");
            // Only a keyword search takes its title from the arguments. A classification takes it
            // from the first company in the answer, and its category_name argument is not read.
            if (term_type.equals("keyword"))
                categoryName = bundle.getString("category_name");

            // Records a visit to this page. type_name is null at this point unless the search is
            // by keyword.
            JSONObject jsonObject = new JSONObject();
            try {
                // categoryId is sent as a number here, but as text in the page request.
                jsonObject.put("type_id", Integer.parseInt(categoryId));
                jsonObject.put("type_name", categoryName);
                jsonObject.put("type", "category");
                jsonObject.put("app_type", "android");
                jsonObject.put("rule", "category_page_visited");
                Utils.callTrackingService(getActivity(), jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * @param pageIndex
     * @descpriton -> Preparing input params and calling web service in this method.
     */
    private void getCompaniesList(int pageIndex, final int selection) {
        // A cancelable dialog is shown for each page request. onSuccess dismisses it after parsing
        // or after a JSON or null-pointer failure, and onError dismisses it too.
        final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "", "Getting companies...");
        progressDialog.setCancelable(true);
        WebServiceCall webServiceCall = new WebServiceCall(getActivity(),
                new INetworkResponse() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            Log.e("response", response);
                            boolean isSuccess = jsonObject.getBoolean("success");
                            if (isSuccess) {
                                // The old size is compared with the new one to tell whether this
                                // answer brought new rows.
                                int previousSize = companyArrayList.size();//Previous Saved Array size.
                                // The parsed list replaces the held one instead of being appended,
                                // so the list shows only what this answer contains.
                                companyArrayList = new DataParser().parseCompanyListData(jsonObject.getJSONArray("details"));
                                // For a classification search the title is not passed in
                                // arguments, so it is taken from the first company, if any.
                                if (term_type.equals("classification") && companyArrayList.size() > 0) {
                                    categoryName = companyArrayList.get(0).getCat_title();
                                    tvTitle.setText(categoryName);
                                }
                                // A changed size gets a new adapter, the divider style again and
                                // reopened paging. Example: there were 10 rows before and 20 now,
                                // and page 2 was asked for from position 11, so the list returns
                                // to position 11.
                                if (previousSize != companyArrayList.size() && fragmentManager != null) {
                                    companyAdapter = new CategoryCompaniesAdapter(getActivity(), companyArrayList, fragmentManager);
                                    listViewCategories.setAdapter(companyAdapter);
                                    int color = Color.parseColor("#003F5F");
                                    listViewCategories.setDivider(new ColorDrawable(color));
                                    listViewCategories.setDividerHeight(2);
                                    flag_loading = false;
                                    listViewCategories.setSelection(selection);
                                } else {
                                    // Paging stays off from here on, because no later path sets
                                    // flag_loading back to false except a failed request.
                                    flag_loading = true;
                                    listViewCategories.setSelection(selection);
                                }
                            } else {
                                Log.e("Request_results", "No MOre data");
                                // The server's message is shown only while no rows have been
                                // loaded, so a later page that fails this way stays silent.
                                // getActivity is checked because the fragment may be detached by
                                // the time the answer arrives.
                                if (getActivity() != null) {
                                    if (companyArrayList.size() == 0)
                                        Toast.makeText(getActivity(), "" + jsonObject.get("message"), Toast.LENGTH_SHORT).show();
                                }
                            }
                            if (progressDialog != null && progressDialog.isShowing())
                                progressDialog.dismiss();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A malformed page is asked for again on the next scroll, as in onError.
                            flag_loading = false;
                            count--;
                            if (progressDialog != null && progressDialog.isShowing())
                                progressDialog.dismiss();
                        } catch (NullPointerException e) {
                            // A null-pointer failure only closes the dialog; flag_loading and
                            // count keep their values.
                            e.printStackTrace();
                            if (progressDialog != null && progressDialog.isShowing())
                                progressDialog.dismiss();
                        }
                    }

                    @Override
                    public void onError(String errorMsg) {
                        // A failed request lowers count and reopens paging, so the next scroll to
                        // the end asks for the same page again.
                        progressDialog.dismiss();
                        flag_loading = false;
                        count--;
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        JSONObject jsonObject = new JSONObject();
        try {
            // The page request body holds the id under key1, the term type and the page number as
            // a string.
            jsonObject.put("key1", categoryId);
            jsonObject.put("term_type", term_type);
            jsonObject.put("page", pageIndex+"");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        webServiceCall.execute(jsonObject, "https://directory.example/webservices/search-result.php");
        progressDialog.show();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * * Called when an item in ListView and GridView is clicked item called here with index position.
     * *
     * * @param adapterView - An AdapterView is a view whose children are determined by an Adapter
     * * @param view - is used to represent each item
     * * @param index - position of the item
     * * @descripton opening the description of the clicked company in this method
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
        // Position 0 is the header banner. Other positions are lowered by one to index
        // companyArrayList; for example, tapping position 3 opens the company at index 2.
        if (index > 0) {
            index--;
            Bundle bundle = new Bundle();
            String companyID = companyArrayList.get(index).getId();
            String latitude = companyArrayList.get(index).getLat();
            String longitude = companyArrayList.get(index).getLng();
            bundle.putString("companyname", companyArrayList.get(index).getName());
            bundle.putString("companyID", companyID);
            bundle.putString("type", "company");
            bundle.putString("latitude", latitude);
            bundle.putString("longitude", longitude);
            Fragment fragment = new CompanyDescriptionFragment();
            fragment.setArguments(bundle);

            // With replace plus back stack, this fragment's view is destroyed but the instance is
            // kept, and onResume relies on that to show the same list again.
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment)
                    .addToBackStack(CategoryCompaniesFragment.class.getName()).commit();
        }
    }

    /**
     * @descpriton -> Initialize AutoComplete TextView in this method.
     */
    private void initializeAutoCompleteText() {
        // Suggestions come from a PlacesAutoCompleteAdapter created with "company"; the click
        // handler reads the chosen entry from its searched-company list by the clicked position.
        adapter = new PlacesAutoCompleteAdapter(getActivity(),
                android.R.layout.simple_list_item_1, "company");
        autoCompleteTextView.setAdapter(adapter);
        autoCompleteTextView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        if (autoCompleteTextView.getAdapter().getItem(0) != "No Result Found") {
                            // The chosen suggestion's type decides the screen: a company opens its
                            // details, and a classification or keyword opens a new instance of
                            // this fragment for that term. Each branch hides the keyboard first
                            // and clears the search box after committing.
                            if (adapter.getResultSearchedCompanyList().size() > 0) {
                                type = adapter.getResultSearchedCompanyList().get(position).getType();

                                Bundle bundle = new Bundle();
                                if (type.equals("company") && adapter.getResultSearchedCompanyList().size() > 0) {
                                    String companyId = adapter.getResultSearchedCompanyList().get(position).getKey1();
                                    bundle.putString("companyname", adapter.getResultSearchedCompanyList().get(position).getValue());
                                    bundle.putString("companyID", companyId);
                                    bundle.putString("type", type);

                                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(autoCompleteTextView.getWindowToken(), 0);
                                    Fragment fragment = new CompanyDescriptionFragment();
                                    fragment.setArguments(bundle);
                                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment)
                                            .addToBackStack(CategoryCompaniesFragment.class.getName()).commit();
                                    autoCompleteTextView.setText("");
                                }

                                // category_name is passed here as well, but a classification
                                // instance takes its title from the first company in its answer.
                                if (type.equals("classification")) {
                                    String classificationId = adapter.getResultSearchedCompanyList().get(position)
                                            .getKey1();
                                    String classificationName = adapter
                                            .getResultSearchedCompanyList().get(position).getValue();
                                    bundle.putString("category_id", classificationId);
                                    bundle.putString("category_name", classificationName);
                                    bundle.putString("term_type", "classification");

                                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(autoCompleteTextView.getWindowToken(), 0);
                                    Fragment fragment = new CategoryCompaniesFragment();
                                    fragment.setArguments(bundle);
                                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment)
                                            .addToBackStack(CategoryCompaniesFragment.class.getName()).commit();
                                    autoCompleteTextView.setText("");
                                }
                                if (type.equals("keyword")) {
                                    String keywordId = adapter.getResultSearchedCompanyList().get(position).getKey1();
                                    bundle.putString("category_name", adapter.getResultSearchedCompanyList().get(position).getValue());
                                    bundle.putString("category_id", keywordId);
                                    bundle.putString("term_type", "keyword");

                                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(autoCompleteTextView.getWindowToken(), 0);
                                    Fragment fragment = new CategoryCompaniesFragment();
                                    fragment.setArguments(bundle);
                                    // A keyword search is put on the back stack under
                                    // HomeFragment's name; the other branches use this class's
                                    // name.
                                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment)
                                            .addToBackStack(HomeFragment.class.getName()).commit();
                                     autoCompleteTextView.setText("");
                                }
                            } else {
                                // An empty searched-company list only clears the typed text.
                                autoCompleteTextView.setText("");
                            }
                        } else
                            autoCompleteTextView.setText("");
                    }
                });

        autoCompleteTextView
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {

                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        boolean handled = false;
                        // Returning true for the search action consumes it, so the keyboard's
                        // search key does no default action here; any other action is passed on.
                        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                            handled = true;
                        }
                        return handled;
                    }
                });
    }

    @Override
    public void onClick(View view) {
        // Tapping the bottom ad opens its site URL with ACTION_VIEW unless the URL is null, empty
        // or the text "null", and then records the click. The click is recorded even without a
        // URL, but if no app can open the URL the exception skips the record.
        if (view == mImageAdd) {
            if (addArrayList != null && addArrayList.size() > 0) {
                try {
                    String imageUrl = addArrayList.get(mIndex).getImageUrl();
                    String siteUrl = addArrayList.get(mIndex).getSiteUrl();
                    if (siteUrl != null && !siteUrl.equals("null") && !siteUrl.isEmpty()) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(siteUrl));
                        getActivity().startActivity(intent);
                    }
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("type", "company");
                    jsonObject.put("app_type", "android");
                    jsonObject.put("image", imageUrl);
                    jsonObject.put("rule", "clicks_on_ads");
                    Utils.callTrackingService(getActivity(), jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NullPointerException | ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        if (view == imageTopAdd) {
            // Resetting selection means onResume, which runs again when the user comes back from
            // the opened site, puts the list back at the top.
            selection = 0;
            if (logoArrayList != null && logoArrayList.size() > 0) {
                try {
                    String imageUrl = logoArrayList.get(topIndex).getImageUrl();
                    String siteUrl = logoArrayList.get(topIndex).getSiteUrl();
                    if (siteUrl != null && !siteUrl.equals("null") && !siteUrl.isEmpty()) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(siteUrl));
                        getActivity().startActivity(intent);
                    }
                     /*
                    *update of ads data to the server
                     */
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("type", "category");
                    jsonObject.put("app_type","android");
                    jsonObject.put("image",imageUrl);
                    jsonObject.put("rule", "clicks_on_category_page_logo");
                    Utils.callTrackingService(getActivity(), jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NullPointerException | ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /*
   Web service call of bottom Add
   */
    private void callAddService() {
        // Fetches the bottom ad list: success is read from the "sucess" key and the ads from
        // details. An error leaves the ad image as it is.
        addServiceCall = new WebServiceCall(getActivity(), new INetworkResponse() {
            @Override
            public void onSuccess(String responseStr) {
                try {
                    JSONObject responseObj = new JSONObject(responseStr);
                    boolean isSucess = responseObj.getBoolean("sucess");
                    if (isSucess) {
                        JSONObject details = responseObj.getJSONObject("details");
                        DataParser dataParser = new DataParser();
                        addArrayList = dataParser.parseAddsData(details);
                        setAdd();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errorMsg) {

            }
        });
        JSONObject jsonObject = new JSONObject();
        try {
            // This request sends catg_id 2 and img_section bottom, where getCategoryLogo sends 1
            // and top; both send categoryId as key_page.
            jsonObject.put("catg_id", 2);
            jsonObject.put("img_section", "bottom");
            jsonObject.put("app_type", "android");
            jsonObject.put("key_page", categoryId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        addServiceCall.execute(jsonObject, "https://directory.example/webservices/Adcategory.php?action=getlist");
    }

    /*
    Set an Bottom Add Image Url
     */
    private void setAdd() {
        try {
            // Shows the ad at mIndex, records an impression typed "main", then posts a runnable
            // that moves to the next ad every 10 seconds. An empty list shows nothing and
            // schedules nothing.
            if (addArrayList.size() > 0) {
                String imageUrl = addArrayList.get(mIndex).getImageUrl();
                Glide.clear(mImageAdd);
                Glide.with(getActivity()).load(imageUrl).into(mImageAdd);
                /*
                *update of ads data to the server
                 */
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("type", "main");
                jsonObject.put("app_type", "android");
                jsonObject.put("image", imageUrl);
                jsonObject.put("rule", "impression_on_ads");
                Utils.callTrackingService(getActivity(), jsonObject);

                mUpdateResults = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (addArrayList.size() > 0) {
                                showImage();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The runnable posts itself again after every run, even after an
                        // exception, so it keeps going until onStop removes it.
                        mHandler.postDelayed(this, 10000); //10000 MILLISECONDS
                    }
                };
                mHandler.postDelayed(mUpdateResults, 10000);  //10000 MILLISECONDS
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves to the next bottom ad, wraps to the first one at the end and records an impression
     * typed "company". Example: with three ads, mIndex 2 becomes 3, which equals the size, so the
     * ad at 0 is shown.
     */
    public void showImage() throws Exception {
        mIndex++;
        if (mIndex == addArrayList.size()) {
            mIndex = 0;
            String imageUrl = addArrayList.get(mIndex).getImageUrl();
            Glide.clear(mImageAdd);
            Glide.with(getActivity()).load(imageUrl).into(mImageAdd);
            /*
                 *update of ads data to the server
                  */
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", "company");
            jsonObject.put("app_type", "android");
            jsonObject.put("image", imageUrl);
            jsonObject.put("rule", "impression_on_ads");
            Utils.callTrackingService(getActivity(), jsonObject);
        } else {
            String imageUrl = addArrayList.get(mIndex).getImageUrl();
            Glide.clear(mImageAdd);
            Glide.with(getActivity()).load(imageUrl).into(mImageAdd);
            /*
                 *update of ads data to the server
                  */
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", "company");
            jsonObject.put("app_type","android");
            jsonObject.put("image", imageUrl);
            jsonObject.put("rule", "impression_on_ads");
            Utils.callTrackingService(getActivity(), jsonObject);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Ad and logo answers still on their way are dropped, so neither starts a rotation while
        // the screen is stopped; onStart asks again.
        addServiceCall.cancel(true);
        logoServiceCall.cancel(true);
        if (mUpdateResults != null) {
            mHandler.removeCallbacks(mUpdateResults);
        }
        // Emptying both lists and resetting both indices makes the next onStart begin each
        // rotation at its first image with freshly fetched data.
        if (addArrayList != null && addArrayList.size() > 0) {
            addArrayList.clear();
        }

         /*
        Clearing Top add Data
         */
        if (mUpdateLogoResults != null) {
            mLogoHandler.removeCallbacks(mUpdateLogoResults);
        }
        if (logoArrayList != null && logoArrayList.size() > 0) {
            logoArrayList.clear();
        }
        topIndex = 0;
        mIndex = 0;
    }

    /*
      Getting category page logo data
       */
    private void getCategoryLogo() {
        // Fetches the banner list for the header in the same way as callAddService, and hands it
        // to setLogo on success. onStop cancels this call.
        logoServiceCall = new WebServiceCall(getActivity(), new INetworkResponse() {
            @Override
            public void onSuccess(String responseStr) {
                try {
                    JSONObject responseObj = new JSONObject(responseStr);
                    boolean isSucess = responseObj.getBoolean("sucess");
                    if (isSucess) {
                        JSONObject details = responseObj.getJSONObject("details");
                        DataParser dataParser = new DataParser();
                        logoArrayList = dataParser.parseAddsData(details);
                        setLogo();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errorMsg) {

            }
        });
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("catg_id", 1);
            jsonObject.put("img_section", "top");
            jsonObject.put("app_type", "android");
            jsonObject.put("key_page", categoryId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        logoServiceCall.execute(jsonObject, "https://directory.example/webservices/Adcategory.php?action=getlist");
    }

    /**
     * Shows the banner at topIndex, records an impression typed "top" and starts its own 10-second
     * rotation on mLogoHandler. An empty list schedules nothing.
     */
    private void setLogo() {
        try {
            if (logoArrayList.size() > 0) {
                String imageUrl = logoArrayList.get(topIndex).getImageUrl();
                Glide.clear(imageTopAdd);
                Glide.with(getActivity()).load(imageUrl).into(imageTopAdd);
                /*
                *update of ads data to the server
                 */
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("type", "top");
                jsonObject.put("app_type", "android");
                jsonObject.put("image", imageUrl);
                jsonObject.put("rule", "impression_on_category_page_logo");
                Utils.callTrackingService(getActivity(), jsonObject);

                mUpdateLogoResults = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (logoArrayList.size() > 0) {
                                showLogo();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        mLogoHandler.postDelayed(this, 10000); //10000 MILLISECONDS
                    }
                };
                mLogoHandler.postDelayed(mUpdateLogoResults, 10000);  //10000 MILLISECONDS
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
    * Showing Next image in every 10 second
     */
    private void showLogo() throws Exception {
        // Wrapping uses >=, so a topIndex that is past the end of the list also goes back to the
        // first banner. Example: with two banners, topIndex 1 becomes 2 and falls back to 0; each
        // shown banner records an impression typed "category".
        topIndex++;
        if (topIndex >= logoArrayList.size()) {
            topIndex = 0;
            String imageUrl = logoArrayList.get(topIndex).getImageUrl();
            Glide.clear(imageTopAdd);
            Glide.with(getActivity()).load(imageUrl).into(imageTopAdd);
            /*
                *update of ads data to the server
                 */
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", "category");
            jsonObject.put("app_type", "android");
            jsonObject.put("image", imageUrl);
            jsonObject.put("rule", "impression_on_category_page_logo");
            Utils.callTrackingService(getActivity(), jsonObject);
        } else {
            String imageUrl = logoArrayList.get(topIndex).getImageUrl();
            Glide.clear(imageTopAdd);
            Glide.with(getActivity()).load(imageUrl).into(imageTopAdd);
            /*
            *update of ads data to the server
             */
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", "category");
            jsonObject.put("app_type", "android");
            jsonObject.put("image", imageUrl);
            jsonObject.put("rule", "impression_on_category_page_logo");
            Utils.callTrackingService(getActivity(), jsonObject);
        }
    }
}
