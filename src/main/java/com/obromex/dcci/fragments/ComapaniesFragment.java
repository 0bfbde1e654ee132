/*
 * Shows a paged list of companies under a rotating banner header, with a search field that opens a
 * company or category screen. onCreate asks for page 1, and reaching the list bottom asks for the
 * next page through getCompanyList. flag_loading lets only one request run at a time, and count is
 * rolled back when a request fails. onStart fetches the banners, which setLogo and showLogo cycle
 * every 10 seconds on mLogoHandler, reporting each banner shown to the tracking service; onStop
 * ends that cycle. Tapping a row or a suggestion replaces the frame container with a detail
 * fragment on the back stack.
 */
package com.obromex.dcci.fragments;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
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
import com.google.gson.JsonObject;
import com.obromex.dcci.R;
import com.obromex.dcci.adapters.CompanyAdapter;
import com.obromex.dcci.adapters.PlacesAutoCompleteAdapter;
import com.obromex.dcci.beans.response.GetCompanyListResponse;
import com.obromex.dcci.projectionclasses.Add;
import com.obromex.dcci.retrofit.AppRetrofit;
import com.obromex.dcci.retrofit.ServiceCreator;
import com.obromex.dcci.supportclasses.DataParser;
import com.obromex.dcci.supportclasses.INetworkResponse;
import com.obromex.dcci.supportclasses.Utils;
import com.obromex.dcci.supportclasses.WebServiceCall;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class ComapaniesFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    private LayoutInflater mLayoutInflater;
    /**
     * Page number last asked for: it starts at 1, onScroll raises it before each further request,
     * and each failure path in getCompanyList lowers it again.
     */
    int count = 1;
    /**
     * List position given to setSelection whenever the adapter is attached again, so the user
     * stays on the rows they had reached instead of jumping to the top.
     */
    int selection = 0;
    private AutoCompleteTextView autoCompleteTextView;
    private ListView listViewCategories;
    private TextView tvTitle;
    private View rootView;
    private CompanyAdapter companyAdapter;
    private PlacesAutoCompleteAdapter adapter;
    private ArrayList<GetCompanyListResponse.DetailsBean> companyArrayList;
    private ImageView img_logo, imageTopAdd;
    View add_view;
    private LinearLayout linearLayoutTopAdd;
    private ArrayList<Add> logoArrayList;
    /**
     * Index in logoArrayList of the banner shown now, read by onClick to know which banner was
     * tapped.
     */
    private int topIndex = 0;
    private Runnable mUpdateLogoResults;
    private Handler mLogoHandler;
    private WebServiceCall logoServiceCall;

    /**
     * While true, onScroll asks for no page. It is true from creation and during a request, false
     * once a page adds rows or a request fails, and true again when a page adds nothing, which
     * ends paging.
     */
    private boolean flag_loading;
    /**
     * First visible position when the last scroll settled, compared in onScrollStateChanged to
     * tell up from down.
     */
    private int mLastFirstVisibleItem;
    private String type;
    DataParser dataParser;

    FragmentManager fragmentManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLayoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mLogoHandler = new Handler();
        count = 1;
        // Set before the first request so onScroll cannot fire a second request before page 1
        // arrives.
        flag_loading = true;
        selection = 0;
        companyArrayList = new ArrayList<>();
        dataParser = new DataParser();
        // Asked for here rather than in onCreateView, so it runs once per instance;
        // companyArrayList outlives the view when the fragment comes back from the back stack.
        getCompanyList(count, selection);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_companies, container, false);
        fragmentManager = getActivity().getSupportFragmentManager();
        initViews();
        initListeners();
        initializeAutoCompleteText();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Closes a keyboard left open by the screen shown before this one.
        inputManager.hideSoftInputFromWindow(this.getView().getWindowToken(), 0);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        getCompanyLogo();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title view belongs to the activity and is shared with other screens, so its click
        // handler is set again here: it returns to the top and shows the search field that
        // scrolling down hid.
        tvTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listViewCategories.setSelection(0);
                listViewCategories.smoothScrollToPosition(0);
                autoCompleteTextView.setVisibility(View.VISIBLE);
            }
        });
        // After returning from a detail screen the list view is new, so the adapter over the kept
        // companyArrayList is attached again and the saved position restored.
        listViewCategories.setAdapter(companyAdapter);
        listViewCategories.setSelection(selection);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // A logo answer still on its way is dropped, so it starts no rotation while the screen is
        // stopped; onStart asks again.
        logoServiceCall.cancel(true);
        // The rotation runnable reposts itself on each run, so removing its pending post is what
        // ends the cycle.
        if (mUpdateLogoResults != null) {
            mLogoHandler.removeCallbacks(mUpdateLogoResults);
        }
        if (logoArrayList != null && logoArrayList.size() > 0) {
            logoArrayList.clear();
        }
        // The next onStart fetches the banners again and starts from the first one.
        topIndex = 0;
    }

    private void initViews() {
        autoCompleteTextView = (AutoCompleteTextView) rootView.findViewById(R.id.autoCompleteTextView);
        listViewCategories = (ListView) rootView.findViewById(R.id.listViewCategories);
        // The title and logo views are looked up in the activity layout rather than the fragment's
        // own, so this screen sets the shared title text and hides the logo.
        tvTitle = (TextView) getActivity().findViewById(R.id.txt_title);
        img_logo = (ImageView) getActivity().findViewById(R.id.logo);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText("Companies");
        img_logo.setVisibility(View.GONE);
        // The banner header is inflated for each new list view created in onCreateView, as the
        // list of an earlier view still holds the old one.
        add_view = mLayoutInflater.inflate(R.layout.add_view, null);
        linearLayoutTopAdd = (LinearLayout) add_view.findViewById(R.id.topAdd);
        imageTopAdd = (ImageView) add_view.findViewById(R.id.imageTopAdd);
        // The header takes list position 0, which is why onItemClick subtracts one to index
        // companyArrayList.
        listViewCategories.addHeaderView(add_view);
    }

    private void initListeners() {
        imageTopAdd.setOnClickListener(this);
        listViewCategories.setOnItemClickListener(this);
        listViewCategories.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (view.getId() == listViewCategories.getId()) {
                    final int currentFirstVisibleItem = listViewCategories.getFirstVisiblePosition();
                    // Example: the first visible position moving from 3 to 5 means scrolling down,
                    // so the field is cleared and hidden; moving back to 2 shows it; an unchanged
                    // position leaves it as it is.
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
                    // Example: with 21 rows (20 companies plus the header), first visible 15 and 6
                    // visible give 21, equal to the total, so the bottom is reached.
                    final int lastItem = firstVisibleItem + visibleItemCount;

                    if (lastItem == totalItemCount) {
                        // A total of 0 means nothing is laid out yet, so no page is asked for.
                        if (totalItemCount == 0)
                            return;

                        if (!flag_loading) {
                            Log.e("onScroll", "onScroll");
                            // Position just past the last visible row (21 in the example),
                            // restored when the adapter is rebuilt with the new page.
                            selection = firstVisibleItem + visibleItemCount;
                            count++;
                            flag_loading = true;
                            getCompanyList(count, selection);
                        }
                    }
                }
            }
        });
    }

    private void getCompanyList(final int page, final int selection) {
        // The connection is checked before anything is shown; without it no request is made.
        if (Utils.isConnectingToInternet(getActivity())) {
            final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "", "Getting companies...");
            // The dialog can be dismissed while the request runs, so onResponse dismisses it only
            // if it is still showing.
            progressDialog.setCancelable(true);
            progressDialog.show();

            JsonObject jsonObject = new JsonObject();
            // The page number is sent as a string property of the JSON body.
            jsonObject.addProperty("page", "" + page);
            ServiceCreator.enqueueCall(
                    AppRetrofit.getAppRetrofitInstance().getApiServices().getCompanyList(jsonObject),
                    new Callback<GetCompanyListResponse>() {
                        @Override
                        public void onResponse(Response<GetCompanyListResponse> response, Retrofit retrofit) {
                            GetCompanyListResponse getCompanyListResponse = response.body();
                            // A response with no body, such as an HTTP error, is reported like an
                            // unsuccessful one.
                            if (getCompanyListResponse != null && getCompanyListResponse.isSucess()) {
                                // The list size before and after adding tells whether the page
                                // brought rows. If it did, a new adapter over the same list is
                                // attached and the saved position restored; if not, flag_loading
                                // stays true and count is kept, so later scrolls ask for nothing
                                // more.
                                int size = companyArrayList.size();
                                companyArrayList.addAll(getCompanyListResponse.getDetails());
                                if (size != companyArrayList.size() && fragmentManager != null) {
                                    companyAdapter = new CompanyAdapter(getActivity(), companyArrayList, fragmentManager);
                                    listViewCategories.setAdapter(companyAdapter);
                                    flag_loading = false;
                                    listViewCategories.setSelection(selection);
                                } else {
                                    flag_loading = true;
                                    listViewCategories.setSelection(selection);
                                }
                            } else if (getActivity() != null) {
                                // The page is asked for again on the next scroll, as in onFailure.
                                flag_loading = false;
                                count--;
                                Toast.makeText(getActivity(), "Error: " + response.message(), Toast.LENGTH_SHORT).show();
                            }
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }

                        @Override
                        public void onFailure(Throwable t) {
                            progressDialog.dismiss();
                            flag_loading = false;
                            count--;
                            if (getActivity() != null)
                                Toast.makeText(getActivity(), "Error", Toast.LENGTH_SHORT).show();
                        }
                    }
            );
        } else {
            if (getActivity() != null)
                Toast.makeText(getActivity(), "Your are not connected to internet.", Toast.LENGTH_SHORT).show();
            // Rolls back as onFailure does, so a scroll once online asks for the page again.
            flag_loading = false;
            count--;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position > 0) {
            // position 0 is the header view
            int pos = position - 1;
            Bundle bundle = new Bundle();
            String comp_id = companyArrayList.get(pos).getKey1();

            // These are plain Objects turned into text by string concatenation, so a null
            // coordinate reaches the bundle as the text "null".
            Object lat = companyArrayList.get(pos).getLat();
            Object lng = companyArrayList.get(pos).getLng();

            bundle.putString("companyname", companyArrayList.get(pos).getName());
            bundle.putString("companyID", comp_id);
            bundle.putString("type", "company");

            bundle.putString("latitude", lat + "");
            bundle.putString("longitude", lng + "");

            CompanyDescriptionFragment companyDescriptionFragment = new CompanyDescriptionFragment();
            companyDescriptionFragment.setArguments(bundle);

            // The detail screen replaces this one on the back stack, so Back brings this fragment
            // back with a new view, handled in onResume.
            getActivity().getSupportFragmentManager().beginTransaction()
                    .addToBackStack(ComapaniesFragment.class.getName())
                    .replace(R.id.frame_container, companyDescriptionFragment)
                    .commit();
        }
    }

    /**
     * Initializing Auto complete Input Field
     */
    private void initializeAutoCompleteText() {
        adapter = new PlacesAutoCompleteAdapter(getActivity(), android.R.layout.simple_list_item_1, "company");
        autoCompleteTextView.setAdapter(adapter);
        autoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int position, long id) {
                // A first suggestion equal to the text "No Result Found" marks a search with no
                // matches; picking it only clears the field.
                if (autoCompleteTextView.getAdapter().getItem(0) != "No Result Found") {
                    if (adapter.getResultSearchedCompanyList().size() > 0) {
                        // The picked entry's type chooses the screen: "company" and "keyword" open
                        // the company detail with the entry's key and value, "classification"
                        // opens the category list, and any other type leaves the field as it is.
                        type = adapter.getResultSearchedCompanyList().get(position).getType();
                        Bundle bundle = new Bundle();
                        if (type.equals("company")) {
                            if (adapter.getResultSearchedCompanyList().size() > 0) {
                                String companyID = adapter.getResultSearchedCompanyList().get(position).getKey1();
                                bundle.putString("companyname", adapter.getResultSearchedCompanyList().get(position).getValue());
                                bundle.putString("companyID", companyID);
                                bundle.putString("type", type);

                                InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(
                                        Context.INPUT_METHOD_SERVICE);
                                inputManager.hideSoftInputFromWindow(autoCompleteTextView.getWindowToken(), 0);

                                CompanyDescriptionFragment companyDescriptionFragment = new CompanyDescriptionFragment();
                                companyDescriptionFragment.setArguments(bundle);
                                getActivity().getSupportFragmentManager().beginTransaction()
                                        .addToBackStack(ComapaniesFragment.class.getName())
                                        .replace(R.id.frame_container, companyDescriptionFragment)
                                        .commit();
                                // Cleared after the commit so the field is empty when the user
                                // comes back.
                                autoCompleteTextView.setText("");
                            }
                        }
                        if (type.equals("classification")) {
                            String categoryID = adapter.getResultSearchedCompanyList().get(position).getKey1();
                            String categoryName = adapter.getResultSearchedCompanyList().get(position).getValue();
                            bundle.putString("category_id", categoryID);
                            bundle.putString("category_name", categoryName);
                            bundle.putString("term_type", "classification");

                            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                            inputManager.hideSoftInputFromWindow(autoCompleteTextView.getWindowToken(), 0);

                            CategoryCompaniesFragment categoryCompaniesFragment = new CategoryCompaniesFragment();
                            categoryCompaniesFragment.setArguments(bundle);
                            getActivity().getSupportFragmentManager().beginTransaction()
                                    .addToBackStack(ComapaniesFragment.class.getName())
                                    .replace(R.id.frame_container, categoryCompaniesFragment)
                                    .commit();
                            autoCompleteTextView.setText("");
                        }
                        if (type.equals("keyword")) {
                            String companyID = adapter.getResultSearchedCompanyList().get(position).getKey1();
                            bundle.putString("companyname", adapter.getResultSearchedCompanyList().get(position).getValue());
                            bundle.putString("companyID", companyID);
                            bundle.putString("type", type);

                            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                            inputManager.hideSoftInputFromWindow(autoCompleteTextView.getWindowToken(), 0);

                            CompanyDescriptionFragment companyDescriptionFragment = new CompanyDescriptionFragment();
                            companyDescriptionFragment.setArguments(bundle);
                            getActivity().getSupportFragmentManager().beginTransaction()
                                    .addToBackStack(ComapaniesFragment.class.getName())
                                    .replace(R.id.frame_container, companyDescriptionFragment)
                                    .commit();
                            autoCompleteTextView.setText("");
                        }
                    } else {
                        autoCompleteTextView.setText("");
                    }
                } else {
                    autoCompleteTextView.setText("");
                }
            }
        });
        autoCompleteTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView arg0, int actionId, KeyEvent arg2) {
                boolean handled = false;
                // The search key on the keyboard is consumed and does nothing; other actions get
                // the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    handled = true;
                }
                return handled;
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == imageTopAdd) {
            // Reset so that the list reopens at its top when this screen resumes after the
            // banner's site is opened.
            selection = 0;
            if (logoArrayList != null && logoArrayList.size() > 0) {
                JSONObject impressionJsonObject = new JSONObject();
                try {
                    // topIndex is the banner on screen now, so the tap opens and records that one.
                    String imageUrl = logoArrayList.get(topIndex).getImageUrl();
                    String siteUrl = logoArrayList.get(topIndex).getSiteUrl();
                    // A site URL of "null" means the banner has no link; the click is still
                    // recorded.
                    if (siteUrl != "null" && !siteUrl.equals("null")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(siteUrl));
                        getActivity().startActivity(intent);
                    }
                    impressionJsonObject.put("type", "company");
                    impressionJsonObject.put("app_type", "android");
                    impressionJsonObject.put("image", imageUrl);
                    impressionJsonObject.put("rule", "clicks_on_category_page_logo");

                    Utils.callTrackingService(getActivity(), impressionJsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NullPointerException | ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Method to get company logo
     */
    private void getCompanyLogo() {
        logoServiceCall = new WebServiceCall(getActivity(), new INetworkResponse() {
            @Override
            public void onSuccess(String response) {
                try {
                    // Banners are kept only when the "sucess" flag is true and a "details" array
                    // exists; otherwise no list is stored and no rotation starts.
                    JSONObject jsonObject = new JSONObject(response);
                    boolean success = jsonObject.getBoolean("sucess");
                    if (success) {
                        JSONArray jsonArray = jsonObject.getJSONArray("details");
                        DataParser dataParser = new DataParser();
                        // Replaces any previous list.
                        logoArrayList = dataParser.parseAddData(jsonArray);
                        setLogo();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String message) {

            }
        });
        JSONObject jsonObject = new JSONObject();
        try {
            // The body carries a category id and the app type.
            jsonObject.put("catg_id", 2);
            jsonObject.put("app_type", "android");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        logoServiceCall.execute(jsonObject, "https://business-portal.example/webservices/statistics.php?action=getCategoryLogo");
    }

    /**
     * Method to slide logo
     */
    private void setLogo() {
        try {
            // Only a list of two or more banners is shown and rotated; with a single banner the
            // header image is left as it is.
            if (logoArrayList.size() > 1) {
                String imageUrl = logoArrayList.get(topIndex).getImageUrl();
                Glide.clear(imageTopAdd);
                Glide.with(getActivity()).load(imageUrl).into(imageTopAdd);
                JSONObject impressionJsonObject = new JSONObject();
                impressionJsonObject.put("type", "company");
                impressionJsonObject.put("app_type", "android");
                impressionJsonObject.put("image", imageUrl);
                impressionJsonObject.put("rule", "impression_on_category_page_logo");
                Utils.callTrackingService(getActivity(), impressionJsonObject);
                // Each run shows the next banner and reposts itself 10000 ms later; an exception
                // from showLogo is caught so the cycle goes on. Example with three banners: index
                // 0 at start, 1 after 10 seconds, 2 after 20, back to 0 after 30.
                mUpdateLogoResults = new Runnable() {
                    public void run() {
                        try {
                            if (logoArrayList.size() > 1) {
                                showLogo();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        mLogoHandler.postDelayed(this, 10000);
                    }
                };
                mLogoHandler.postDelayed(mUpdateLogoResults, 10000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves topIndex one step, wrapping to 0 past the end (with three banners, 2 becomes 3, which
     * is at least the size, so 0), then loads that banner and records an impression.
     */
    private void showLogo() throws Exception {
        topIndex++;
        if (topIndex >= logoArrayList.size()) {
            topIndex = 0;
            String imageUrl = logoArrayList.get(topIndex).getImageUrl();
            Glide.clear(imageTopAdd);
            Glide.with(getActivity()).load(imageUrl).into(imageTopAdd);
            JSONObject impressionJsonObject = new JSONObject();
            impressionJsonObject.put("type", "company");
            impressionJsonObject.put("app_type", "android");
            impressionJsonObject.put("image", imageUrl);
            impressionJsonObject.put("rule", "impression_on_category_page_logo");
            Utils.callTrackingService(getActivity(), impressionJsonObject);
        } else {
            String imageUrl = logoArrayList.get(topIndex).getImageUrl();
            Glide.clear(imageTopAdd);
            Glide.with(getActivity()).load(imageUrl).into(imageTopAdd);
            JSONObject impressionJsonObject = new JSONObject();
            impressionJsonObject.put("type", "company");
            impressionJsonObject.put("app_type", "android");
            impressionJsonObject.put("image", imageUrl);
            impressionJsonObject.put("rule", "impression_on_category_page_logo");
            Utils.callTrackingService(getActivity(), impressionJsonObject);
        }
    }
}
