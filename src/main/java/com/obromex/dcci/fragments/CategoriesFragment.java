/*
 * Shows a paged list of categories under a search box and two rotating ad images: a header logo at
 * the top of the list and a banner below it. onCreate requests page 1, and scrolling to the last
 * row requests the next one. count, selection and flag_loading are shared by the scroll listener
 * and the request callbacks to decide which page to ask for and where to scroll afterwards. Search
 * suggestions and list rows open company or category screens. onStart fetches both ad lists, each
 * success starts a 10-second rotation that reports every impression and click, and onStop cancels
 * the requests, stops the rotations and resets their indexes.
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

import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.obromex.dcci.R;
import com.obromex.dcci.adapters.CategoriesAdapter;
import com.obromex.dcci.adapters.PlacesAutoCompleteAdapter;
import com.obromex.dcci.beans.response.GetCategoryResponse;
import com.obromex.dcci.projectionclasses.Add;
import com.obromex.dcci.retrofit.AppRetrofit;
import com.obromex.dcci.retrofit.ServiceCreator;
import com.obromex.dcci.supportclasses.DataParser;
import com.obromex.dcci.supportclasses.INetworkResponse;
import com.obromex.dcci.supportclasses.Utils;
import com.obromex.dcci.supportclasses.WebServiceCall;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * A simple {@link Fragment} subclass.
 */
public class CategoriesFragment extends Fragment implements AdapterView.OnItemClickListener,View.OnClickListener {


    private LinearLayout linearLayoutSearch;
    private AutoCompleteTextView autoCompleteTextView;
    private ListView listViewCategories;
    private PlacesAutoCompleteAdapter adapter;
    private CategoriesAdapter categoriesAdapter;
    private View rootView;
    private TextView tvTitle;
    private ImageView img_logo, mImageAdd,imageTopAdd;
    private String type;
    /**
     * All pages loaded so far, in order. Created once in onCreate, so the list survives view
     * re-creation when the fragment comes back from the back stack.
     */
    private ArrayList<GetCategoryResponse.DetailsBean> categoriesArrayList;
    /**
     * First visible list position at the last scroll-state change. Comparing against it tells the
     * scroll direction.
     */
    private int mLastFirstVisibleItem;
    /**
     * Blocks scroll-triggered paging while true. It is set while a request is in flight and after
     * a page that added nothing, which ends paging for good.
     */
    private boolean flag_loading;
    /**
     * Number of the page last requested, starting at 1. Failed requests decrement it again.
     */
    int count = 1;
    /**
     * List position to restore after the adapter is replaced or re-attached. It is 0 for the top.
     */
    int selection = 0;
    private ArrayList<Add> addArrayList;
    private ArrayList<Add> logoArrayList;
    private Handler mHandler;
    private Handler mLogoHandler;
    private Runnable mUpdateResults;
    private Runnable mUpdateLogoResults;
    private WebServiceCall addServiceCall;
    private WebServiceCall logoServiceCall;
    /**
     * Index into addArrayList of the banner currently shown. Clicks and the rotation both read it.
     */
    private int mIndex = 0;
    /**
     * Index into logoArrayList of the header logo currently shown.
     */
    private int topIndex=0;

    private LinearLayout linearLayoutTopAdd;

    View add_view;
    private LayoutInflater mLayoutInflater;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLayoutInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Set before the first request so the scroll listener cannot ask for page 2 while page 1
        // is loading.
        flag_loading = true;
        selection = 0;
        count = 1;
        mHandler=new Handler();
        mLogoHandler=new Handler();
        categoriesArrayList = new ArrayList<GetCategoryResponse.DetailsBean>();
        dataParser = new DataParser();
        // Page 1 is requested here rather than in onCreateView, so returning from the back stack
        // rebuilds the view without reloading data.
        getCategoriesList(count, selection);

    }

    public CategoriesFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_categories, container, false);

        initViews();
        initListeners();
        initializeAutoCompleteText();
        return rootView;
    }

    DataParser dataParser;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Hides any soft keyboard left open by the previous screen once the view is attached.
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    private void initViews() {
        linearLayoutSearch = (LinearLayout) rootView.findViewById(R.id.layoutSearchCategories);

        autoCompleteTextView = (AutoCompleteTextView) rootView.findViewById(R.id.autoCompleteTextView);

        listViewCategories = (ListView) rootView.findViewById(R.id.listViewCategories);


        // The title and logo belong to the hosting activity's layout, not to this fragment's view.
        tvTitle = (TextView) getActivity().findViewById(R.id.txt_title);
        img_logo = (ImageView) getActivity().findViewById(R.id.logo);

        mImageAdd = (ImageView) rootView.findViewById(R.id.mImageAdd);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText("Categories");
        img_logo.setVisibility(View.GONE);


        // The ad header is inflated for each new list, since the list of an earlier view still
        // holds the old one. It becomes header row 0.
        add_view = mLayoutInflater.inflate(R.layout.add_view, null);
        linearLayoutTopAdd=(LinearLayout)add_view.findViewById(R.id.topAdd);
        imageTopAdd=(ImageView)add_view.findViewById(R.id.imageTopAdd);
        listViewCategories.addHeaderView(add_view);
    }

    private void initListeners() {
        mImageAdd.setOnClickListener(this);
        imageTopAdd.setOnClickListener(this);
        listViewCategories.setOnItemClickListener(this);
        listViewCategories.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // Hides the search bar when the first visible row moves down (user scrolled down),
                // clearing its text. Shows the bar again when the row moves up. Equal positions
                // leave it as it is.
                if (view.getId() == listViewCategories.getId()) {
                    final int currentFirstVisibleItem = listViewCategories.getFirstVisiblePosition();
                    if (currentFirstVisibleItem > mLastFirstVisibleItem) {
                        autoCompleteTextView.setText("");
                        linearLayoutSearch.setVisibility(View.GONE);
                    } else if (currentFirstVisibleItem < mLastFirstVisibleItem) {
                        linearLayoutSearch.setVisibility(View.VISIBLE);
                    }
                    mLastFirstVisibleItem = currentFirstVisibleItem;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                if (view.getId() == listViewCategories.getId()) {
                    // The header row is counted in totalItemCount. Example: firstVisibleItem 8, 7
                    // rows visible, 15 items (header plus 14 categories) gives lastInScreen 15,
                    // which equals the total. So selection becomes 14 and page count+1 is
                    // requested.
                    int lastInScreen = firstVisibleItem + visibleItemCount;
                    // The non-zero check skips the empty list. flag_loading prevents a second
                    // request for the same page while the first is pending.
                    if (lastInScreen == totalItemCount && totalItemCount != 0 && !flag_loading) {
                        Log.e("onScrollccc", "onScrollcc");
                        selection = (lastInScreen - 1);
                        // Request the next page. A failed, refused or offline request rolls this
                        // back so the same page is asked for again.
                        count = count + 1;
                        flag_loading = true;

                        getCategoriesList(count, selection);
                    }
                }

            }


        });

    }

    /**
     * Fetches one page and appends it to categoriesArrayList. Every path either clears
     * flag_loading or keeps it set, and non-success paths undo the count increment made by the
     * scroll listener. page and selection are passed in, while count and flag_loading are changed
     * on the fields directly.
     */
    private void getCategoriesList(final int page, final int selection) {

        Log.e("page", "" + page);
        if (Utils.isConnectingToInternet(getActivity())) {
            final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "",
                    "Getting categories...");

            // The page number is sent as a string property of a JSON body.
            JsonObject requestObject = new JsonObject();
            requestObject.addProperty("page", "" + page);
            Call<GetCategoryResponse> call = AppRetrofit.getAppRetrofitInstance().getApiServices().getCategoryList(requestObject);
            ServiceCreator.enqueueCall(call, new Callback<GetCategoryResponse>() {
                @Override
                public void onResponse(Response<GetCategoryResponse> response, Retrofit retrofit) {
                    GetCategoryResponse getCategoryResponse = response.body();
                    if (getCategoryResponse != null && getCategoryResponse.isSucess()) {
                        // The size before appending tells whether this page brought any new
                        // categories.
                        int currentListSize = categoriesArrayList.size();
                        categoriesArrayList.addAll(getCategoryResponse.getDetails());
                        if (currentListSize != categoriesArrayList.size()) {
                            // A new adapter over the whole list is set, which moves the list back
                            // to the top. The following setSelection returns it to the row the
                            // user had reached.
                            categoriesAdapter = new CategoriesAdapter(getActivity(), categoriesArrayList);
                            listViewCategories.setAdapter(categoriesAdapter);
                            flag_loading = false;
                            listViewCategories.setSelection(selection);
                        }else {
                            // An empty page keeps flag_loading true so scrolling to the end no
                            // longer requests pages. count is not rolled back here.
                            flag_loading = true;
                            listViewCategories.setSelection(selection);
                        }
                    } else {
                        // An error answer or an unsuccessful result rolls the page back, as a
                        // failed request does.
                        flag_loading = false;
                        count = count - 1;
                    }
                    // The dialog is dismissed on both success and error answers, after the list
                    // state is updated.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    // Failure is treated like an error answer: paging is re-enabled and count
                    // returns to the page that was last loaded. For example, count goes 2 → 1, and
                    // the next scroll to the end asks for page 2 again.
                    progressDialog.dismiss();
                    flag_loading = false;
                    count = count - 1;
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), "Error", Toast.LENGTH_SHORT).show();
                    }

                }
            });
            // The dialog is made cancelable and shown after the call is enqueued. The callbacks
            // dismiss it whenever they run.
            progressDialog.setCancelable(true);
            progressDialog.show();
        } else {
            if (getActivity() != null) {
                Toast.makeText(getActivity(), "Your are not connected to internet.", Toast.LENGTH_SHORT).show();
            }
            // Offline on the first call drops count from 1 to 0, so the next scroll-triggered
            // request asks for page 1 again.
            flag_loading = false;
            count = count - 1;
        }


    }

    @Override
    public void onStart() {
        super.onStart();
        getCategoryLogo();

        callAddService();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tapping the activity title scrolls the list back to the top and reveals the search bar.
        tvTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listViewCategories.setSelection(0);
                linearLayoutSearch.setVisibility(View.VISIBLE);
                listViewCategories.smoothScrollToPosition(0);
            }
        });
        // The list view is new after the fragment returns from the back stack, so the retained
        // adapter is attached again and the saved position restored.
        listViewCategories.setAdapter(categoriesAdapter);
        listViewCategories.setSelection(selection);
    }

    /**
     * Sets up category search suggestions. Picking one opens a screen chosen by the suggestion's
     * type, hides the keyboard first, and clears the text afterwards.
     */
    private void initializeAutoCompleteText() {
        adapter = new PlacesAutoCompleteAdapter(getActivity(), android.R.layout.simple_list_item_1, "category");
        autoCompleteTextView.setAdapter(adapter);
        autoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (autoCompleteTextView.getAdapter().getItem(0) != "No Result Found") {
                    if (adapter.getResultSearchedCompanyList().size() > 0){
                        // position indexes the adapter's result list directly, since the
                        // suggestion drop-down has no header.
                        type = adapter.getResultSearchedCompanyList().get(position).getType();
                        Bundle bundle = new Bundle();
                        String primaryKey;
                        // A company suggestion opens the company detail screen with its name and
                        // id.
                        if (type.equals("company") && adapter.getResultSearchedCompanyList().size() > 0) {
                            primaryKey = adapter.getResultSearchedCompanyList().get(position).getKey1();
                            bundle.putString("companyname", adapter.getResultSearchedCompanyList().get(position).getValue());
                            bundle.putString("companyID", primaryKey);
                            bundle.putString("type", type);
                            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                            inputMethodManager.hideSoftInputFromWindow(autoCompleteTextView.getWindowToken(), 0);
                            Fragment fragment = new CompanyDescriptionFragment();
                            fragment.setArguments(bundle);
                            getActivity().getSupportFragmentManager().beginTransaction()
                                    .replace(R.id.frame_container, fragment).addToBackStack(CategoriesFragment.class.getName()).commit();
                            autoCompleteTextView.setText("");
                        }
                        // Classification and keyword suggestions both open the category companies
                        // screen. term_type records which kind of term the id belongs to.
                        if (type.equals("classification")) {
                            String category_id = adapter.getResultSearchedCompanyList().get(position).getKey1();
                            String category_name = adapter.getResultSearchedCompanyList().get(position).getValue();
                            bundle.putString("category_id", category_id);
                            bundle.putString("category_name", category_name);
                            bundle.putString("term_type", "classification");
                            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                            inputMethodManager.hideSoftInputFromWindow(autoCompleteTextView.getWindowToken(), 0);
                            Fragment fragment = new CategoryCompaniesFragment();
                            fragment.setArguments(bundle);
                            getActivity().getSupportFragmentManager().beginTransaction()
                                    .replace(R.id.frame_container, fragment).addToBackStack(CategoriesFragment.class.getName()).commit();
                            autoCompleteTextView.setText("");
                        }

                        if (type.equals("keyword")) {
                            String category_id = adapter.getResultSearchedCompanyList().get(position).getKey1();
                            bundle.putString("category_name", adapter.getResultSearchedCompanyList().get(position).getValue());
                            bundle.putString("category_id", category_id);
                            bundle.putString("term_type", "keyword");
                            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                            inputMethodManager.hideSoftInputFromWindow(autoCompleteTextView.getWindowToken(), 0);
                            Fragment fragment = new CategoryCompaniesFragment();
                            fragment.setArguments(bundle);
                            getActivity().getSupportFragmentManager().beginTransaction()
                                    .replace(R.id.frame_container, fragment).addToBackStack(HomeFragment.class.getName()).commit();
                            autoCompleteTextView.setText("");
                        }
                    }else {
                        autoCompleteTextView.setText("");
                    }
                } else
                    autoCompleteTextView.setText("");
            }
        });
        // The keyboard's search action is consumed and does nothing, so results come only from
        // picking a suggestion.
        autoCompleteTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position 0 is the header ad view
        if (position > 0) {
            // Shifts past the header row. For example, tapping position 3 opens
            // categoriesArrayList index 2.
            position = position - 1;
            Bundle bundle = new Bundle();
            String category_id = categoriesArrayList.get(position).getId();
            String category_name = categoriesArrayList.get(position).getName();
            bundle.putString("category_id", category_id);
            bundle.putString("category_name", category_name);
            bundle.putString("term_type", "classification");
            Fragment fragment = new CategoryCompaniesFragment();
            fragment.setArguments(bundle);
            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frame_container, fragment).addToBackStack(CategoriesFragment.class.getName()).commit();
        }
    }


    @Override
    public void onClick(View v) {
        // A banner click opens the current ad's site, when one is set, and always reports the
        // click with the ad image. A missing URL, the literal string "null" or an empty string
        // skips opening.
        if (v == mImageAdd) {
            if (addArrayList != null && addArrayList.size()>0){
                JSONObject jsonObject = new JSONObject();
                try {
                    String image = addArrayList.get(mIndex).getImageUrl();
                    String url=addArrayList.get(mIndex).getSiteUrl();
                    if(url!=null && !url.equals("null") && !url.isEmpty()) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        getActivity().startActivity(intent);
                    }
                    jsonObject.put("type","category");
                    jsonObject.put("app_type", "android");
                    jsonObject.put("image", image);
                    jsonObject.put("rule","clicks_on_ads");
                    Utils.callTrackingService(getActivity(),jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NullPointerException | ActivityNotFoundException e){
                    e.printStackTrace();
                }
            }

        }

        if (v == imageTopAdd){
            // Resets the saved position so the list shows its top when this screen is shown again.
            selection=0;
            if(logoArrayList != null && logoArrayList.size()>0){
            try {
                String imageUrl = logoArrayList.get(topIndex).getImageUrl();
                String url = logoArrayList.get(topIndex).getSiteUrl();

                if (url != null && !url.equals("null") && !url.isEmpty()) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    getActivity().startActivity(intent);
                }
                JSONObject jsonObject1 = new JSONObject();
                jsonObject1.put("type","category");
                jsonObject1.put("app_type", "android");
                jsonObject1.put("image", imageUrl);
                jsonObject1.put("rule","clicks_on_category_page_logo");
                Utils.callTrackingService(getActivity(),jsonObject1);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException | ActivityNotFoundException e){
                e.printStackTrace();
            }
        }
    }
    }

    /**
     * Fetches the banner ads (img_section bottom). A successful answer replaces addArrayList and
     * starts the banner rotation. Errors are ignored, so no banner is shown.
     */
    private void callAddService() {
        addServiceCall = new WebServiceCall(getActivity(), new INetworkResponse() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean sucess = jsonObject.getBoolean("sucess");
                    if (sucess) {
                        JSONObject detailsObject = jsonObject.getJSONObject("details");
                        DataParser dataParser = new DataParser();
                        addArrayList = dataParser.parseAddsData(detailsObject);
                        setAdd();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {

            }
        });

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("catg_id", 1);
            jsonObject.put("img_section", "bottom");
            jsonObject.put("app_type", "android");
            jsonObject.put("key_page", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        addServiceCall.execute(jsonObject, "https://directory.example/webservices/Adcategory.php?action=getlist");
    }

    /**
     * Shows the banner at mIndex, reports one impression, and schedules the rotation. The runnable
     * re-posts itself every 10000 ms until onStop removes it. Each call creates a new runnable and
     * keeps only the latest in mUpdateResults.
     */
    private void setAdd() {
        try {
            if (addArrayList.size() > 0) {
                String imageStr = addArrayList.get(mIndex).getImageUrl();
                Glide.clear(mImageAdd);
                Glide.with(getActivity())
                        .load(imageStr).into(mImageAdd);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("type","main");
                jsonObject.put("app_type", "android");
                jsonObject.put("image", imageStr);
                jsonObject.put("rule","impression_on_ads");
                Utils.callTrackingService(getActivity(),jsonObject);
                mUpdateResults = new Runnable() {
                    public void run() {
                        try {
                            if (addArrayList.size() > 0)
                                showImage();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Re-posting happens even when the list is empty or showing fails, so the
                        // loop keeps running until removed.
                        mHandler.postDelayed(this, 10000);
                    }
                };
                mHandler.postDelayed(mUpdateResults, 10000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Advances to the next banner and wraps to the first after the last. With 3 ads, index 2
     * becomes 3, equals the size, and is reset to 0. Either way, the newly shown image is loaded
     * and its impression reported.
     */
    public void showImage() throws Exception {
        mIndex++;
        if (mIndex == addArrayList.size()) {
            mIndex = 0;
            String image = addArrayList.get(mIndex).getImageUrl();
            Glide.clear(mImageAdd);
            Glide.with(getActivity())
                    .load(image).into(mImageAdd);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type","category");
            jsonObject.put("app_type", "android");
            jsonObject.put("image", image);
            jsonObject.put("rule","impression_on_ads");
            Utils.callTrackingService(getActivity(),jsonObject);
        } else {
            String image = addArrayList.get(mIndex).getImageUrl();
            Glide.clear(mImageAdd);
            Glide.with(getActivity())
                    .load(image).into(mImageAdd);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type","category");
            jsonObject.put("app_type", "android");
            jsonObject.put("image", image);
            jsonObject.put("rule","impression_on_ads");
            Utils.callTrackingService(getActivity(),jsonObject);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Ad and logo answers still on their way are dropped, so neither starts a rotation while
        // the screen is stopped; onStart asks again.
        addServiceCall.cancel(true);
        logoServiceCall.cancel(true);
        // Only the runnable saved last is removed. Clearing the lists and zeroing the indexes
        // makes the next onStart begin with the first ad.
        if (mUpdateResults != null)
            mHandler.removeCallbacks(mUpdateResults);

        if (addArrayList != null && addArrayList.size() > 0)
            addArrayList.clear();

        if (mUpdateLogoResults !=null)
            mLogoHandler.removeCallbacks(mUpdateLogoResults);

        if (logoArrayList !=null && logoArrayList.size()>0)
            logoArrayList.clear();

        mIndex = 0;
        topIndex = 0;
    }

    /**
     * Returns true when the list has no rows or its first row's top edge sits exactly at the
     * list's top.
     */
    private boolean listIsAtTop()   {
        if(listViewCategories.getChildCount() == 0) return true;
        return listViewCategories.getChildAt(0).getTop() == 0;
    }

    /**
     * Fetches the header logos (img_section top) with the same request shape as callAddService. A
     * successful answer replaces logoArrayList and starts the logo rotation.
     */
    private void getCategoryLogo() {

        logoServiceCall = new WebServiceCall(getActivity(), new INetworkResponse() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean success = jsonObject.getBoolean("sucess");
                    if (success){
                        JSONObject detailsObject=jsonObject.getJSONObject("details");
                        DataParser dataParser = new DataParser();
                        logoArrayList = dataParser.parseAddsData(detailsObject);
                        setLogo();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {

            }
        });

        JSONObject parameterObject = new JSONObject();

        try {
            parameterObject.put("catg_id", 1);
            parameterObject.put("img_section", "top");
            parameterObject.put("app_type", "android");
            parameterObject.put("key_page", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        logoServiceCall.execute(parameterObject, "https://directory.example/webservices/Adcategory.php?action=getlist");
    }

    /**
     * Same as setAdd, for the header logo: shows the logo at topIndex, reports one impression, and
     * repeats every 10000 ms through mUpdateLogoResults on mLogoHandler.
     */
    private void setLogo() {
        try {
            if (logoArrayList.size()>0) {
                String imageStr = logoArrayList.get(topIndex).getImageUrl();
                Glide.clear(imageTopAdd);
                Glide.with(getActivity())
                        .load(imageStr).into(imageTopAdd);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("type","top");
                jsonObject.put("app_type", "android");
                jsonObject.put("image", imageStr);
                jsonObject.put("rule","impression_on_category_page_logo");
                Utils.callTrackingService(getActivity(),jsonObject);
                mUpdateLogoResults= new Runnable() {
                    public void run() {
                        try {
                            if (logoArrayList.size() > 0)
                                showLogo();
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
     * Advances topIndex and wraps to 0 once it reaches or passes the list size. With 2 logos,
     * index 1 becomes 2 and is reset to 0.
     */
    private void showLogo() throws Exception {
        topIndex++;
        if (topIndex >= logoArrayList.size()) {
            topIndex = 0;
            String imageStr = logoArrayList.get(topIndex).getImageUrl();
            Glide.clear(imageTopAdd);
            Glide.with(getActivity()).load(imageStr).into(imageTopAdd);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type","category");
            jsonObject.put("app_type", "android");
            jsonObject.put("image", imageStr);
            jsonObject.put("rule","impression_on_category_page_logo");
            Utils.callTrackingService(getActivity(),jsonObject);
        } else {
            String imageStr = logoArrayList.get(topIndex).getImageUrl();
            Glide.clear(imageTopAdd);
            Glide.with(getActivity()).load(imageStr).into(imageTopAdd);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type","category");
            jsonObject.put("app_type", "android");
            jsonObject.put("image", imageStr);
            jsonObject.put("rule","impression_on_category_page_logo");
            Utils.callTrackingService(getActivity(),jsonObject);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }
}
