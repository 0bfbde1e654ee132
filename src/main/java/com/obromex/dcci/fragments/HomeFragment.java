/*
 * Shows the home screen: a search box whose suggestions come from PlacesAutoCompleteAdapter, and a
 * rotating ad banner loaded from a web service. onStart requests the ad list. The success callback
 * fills addArrayList and calls setAdd, which shows the ad at mIndex and schedules a Handler
 * runnable that advances through showImage. The field mIndex is shared by the rotation and by
 * banner taps, so a tap opens the ad on screen. onStop cancels the request, stops the runnable and
 * resets both list and index. Picking a suggestion replaces the frame_container fragment with a
 * company or category screen, chosen by the suggestion's type.
 */
package com.obromex.dcci.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.obromex.dcci.R;
import com.obromex.dcci.adapters.PlacesAutoCompleteAdapter;
import com.obromex.dcci.projectionclasses.Add;
import com.obromex.dcci.supportclasses.DataParser;
import com.obromex.dcci.supportclasses.INetworkResponse;
import com.obromex.dcci.supportclasses.Utils;
import com.obromex.dcci.supportclasses.WebServiceCall;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment implements AdapterView.OnItemClickListener,View.OnClickListener{

    private View rootView;
    private AppCompatActivity appCompatActivity;
    private AutoCompleteTextView autoCompleteTextView;
    private Button search;
    private String type;
    private PlacesAutoCompleteAdapter adapter;
    private ImageView mImageAdd;
    /**
     * Ads from the last successful response; null until the first one arrives, and emptied rather
     * than nulled by onStop.
     */
    private ArrayList<Add> addArrayList;
    private TextView tvTitle;
    private ImageView img_logo;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        initViews();

        initListeners();
        initializeAutoCompleteText();

        return rootView;
    }

    /**
     * Besides finding this layout's views, this reaches into the hosting activity's shared title
     * views, hiding the text title and showing the logo; the update listing form does the reverse,
     * so this must run each time the view is created.
     */
    private void initViews() {

        autoCompleteTextView = (AutoCompleteTextView) rootView.findViewById(R.id.autoCompleteTextView);
        search = (Button) rootView.findViewById(R.id.buttonSearch);

        tvTitle = (TextView) getActivity().findViewById(R.id.txt_title);
        img_logo = (ImageView) getActivity().findViewById(R.id.logo);

        mImageAdd = (ImageView) rootView.findViewById(R.id.imageSwitcherAdd);

        tvTitle.setVisibility(View.GONE);
        img_logo.setVisibility(View.VISIBLE);
    }

    private void initListeners() {
        search.setOnClickListener(this);
        mImageAdd.setOnClickListener(this);
    }

    private void initializeAutoCompleteText() {
        // The adapter keeps the list of searched results that onClick and onItemClick read back.
        adapter = new PlacesAutoCompleteAdapter(getActivity(), android.R.layout.simple_list_item_1, "home");
        autoCompleteTextView.setAdapter(adapter);
        autoCompleteTextView.setOnItemClickListener(this);


        // Consumes the keyboard's search action by returning true, so the default editor handling
        // does not run; no search starts here, and results only come from the dropdown.
        autoCompleteTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    handled = true;
                }
                return handled;
            }
        });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Hides the soft keyboard as soon as the view exists, using the window token of this
        // fragment's root view, so coming back to the home screen does not leave the keyboard
        // open.
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so each return to this screen fetches the ad list again after
        // onStop emptied it.
        callAddService();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void onClick(View v) {
        if (v == search){
            // The button only acts once the adapter holds results: it refilters them with the
            // current text and opens the dropdown; with no results it does nothing.
            if(adapter.getResultSearchedCompanyList().size() > 0) {
                adapter.getFilter().filter(autoCompleteTextView.getText().toString());
                autoCompleteTextView.showDropDown();
            }
        }
        if (v == mImageAdd){

            if(addArrayList != null && addArrayList.size() > 0) {

                try {
                    // mIndex is the ad on screen as advanced by showImage, so the tap matches the
                    // visible banner.
                    String imageUrl = addArrayList.get(mIndex).getImageUrl();
                    String url = addArrayList.get(mIndex).getSiteUrl();
                    // The site URL may arrive as the literal text "null" as well as a real null or
                    // an empty string; in those cases no browser opens, but the click is still
                    // tracked below.
                    if (url != null && !url.equals("null") && !url.isEmpty()){
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                    JSONObject addJson = new JSONObject();
                    addJson.put("type", "home");
                    addJson.put("app_type", "android");
                    addJson.put("image", imageUrl);
                    addJson.put("rule", "clicks_on_ads");
                    // Click tracking uses type "home" and rule "clicks_on_ads"; if startActivity
                    // throws ActivityNotFoundException, control jumps to the catch and this call
                    // is skipped.
                    Utils.callTrackingService(getActivity(), addJson);


                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NullPointerException | ActivityNotFoundException e){
                    e.printStackTrace();
                }
            }
        }

    }
    private void callAddService(){
        addServiceCall = new WebServiceCall(getActivity(), new INetworkResponse() {
            @Override
            public void onSuccess(String response) {
                JSONObject jsonObject;
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    // Only a response whose "sucess" flag is true is used; any other answer, a
                    // parse failure or an error callback leaves the current ads and rotation as
                    // they were.
                    if (jsonObj.getBoolean("sucess")) {
                        jsonObject = jsonObj.getJSONObject("details");
                        DataParser parser = new DataParser();
                        // Replaces the list wholesale; setAdd then shows it from the current
                        // mIndex, which onStop has set back to 0.
                        addArrayList = parser.parseAddsData(jsonObject);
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
            // The request asks for category 1, image section "main", app type android and an empty
            // key_page.
            jsonObject.put("catg_id", 1);
            jsonObject.put("img_section", "main");
            jsonObject.put("app_type", "android");
            jsonObject.put("key_page", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The request goes out asynchronously; onStop cancels it, so onSuccess never runs after the
        // fragment has stopped.
        addServiceCall.execute(jsonObject, "https://business-directory.example/webservices/Adcategory.php?action=getlist");
    }
    private Handler mHandlerHome;
    private Runnable mUpdateResultsHome;
    private WebServiceCall addServiceCall;
    /**
     * Shows the ad at mIndex, records one impression and starts the rotation; the no-argument
     * Handler is bound to the looper of the thread that calls this.
     */
    private void setAdd() {
        mHandlerHome = new Handler();
        try {
            if (addArrayList.size() > 0) {
                String imageUrl = addArrayList.get(mIndex).getImageUrl();
                Glide.clear(mImageAdd);
                Glide.with(getActivity()).load(imageUrl).into(mImageAdd);

                JSONObject jsonObject1 = new JSONObject();
                // The first impression is tagged type "main", while showImage and banner taps tag
                // "home".
                jsonObject1.put("type", "main");
                jsonObject1.put("app_type", "android");
                jsonObject1.put("image", imageUrl);
                jsonObject1.put("rule", "impression_on_ads");
                Utils.callTrackingService(getActivity(), jsonObject1);

                // Rotates the ad image every 10 seconds
                mUpdateResultsHome = new Runnable() {
                    public void run() {
                        try {
                            if (addArrayList.size() > 0) {
                                showImage();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Re-posts itself after every run, even when the list is empty or
                        // showImage threw, so the loop ends only when onStop removes the callback.
                        mHandlerHome.postDelayed(this, 10000);
                    }
                };
                mHandlerHome.postDelayed(mUpdateResultsHome, 10000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Index into addArrayList of the ad on screen; shared by setAdd, showImage and onClick, and
     * set back to 0 by onStop.
     */
    private int mIndex = 0;
    /**
     * Advances mIndex by one, wrapping to 0 when it reaches the list size, then loads that ad and
     * records an impression. Example with three ads: mIndex 2 becomes 3, equals the size and is
     * reset to 0, so the first ad shows again. Both branches load and track the same way and
     * differ only in the wrap.
     */
    public void showImage() throws Exception {
        mIndex++;
        if (mIndex == addArrayList.size()) {
            mIndex = 0;
            String imageUrl = addArrayList.get(mIndex).getImageUrl();
            Glide.clear(mImageAdd);
            Glide.with(getActivity()).load(imageUrl).into(mImageAdd);
            JSONObject jsonObject1= new JSONObject();
            jsonObject1.put("type", "home");
            jsonObject1.put("app_type", "android");
            jsonObject1.put("image", imageUrl);
            jsonObject1.put("rule", "impression_on_ads");
            Utils.callTrackingService(getActivity(), jsonObject1);
        } else{
            String imageUrl = addArrayList.get(mIndex).getImageUrl();
            Glide.clear(mImageAdd);
            Glide.with(getActivity()).load(imageUrl).into(mImageAdd);
            JSONObject jsonObject1= new JSONObject();
            jsonObject1.put("type", "home");
            jsonObject1.put("app_type", "android");
            jsonObject1.put("image", imageUrl);
            jsonObject1.put("rule", "impression_on_ads");
            Utils.callTrackingService(getActivity(), jsonObject1);
        }
    }
    @Override
    public void onPause() {
        super.onPause();
    }
    @Override
    public void onStop() {
        super.onStop();
        // An ad answer still on its way is dropped, so it starts no rotation while the screen is
        // stopped; onStart asks again.
        addServiceCall.cancel(true);
        // addServiceCall is assigned in callAddService from onStart, which runs before onStop;
        // mUpdateResultsHome stays null if no ad list ever arrived, so there is nothing to remove.
        if (mUpdateResultsHome != null){
            mHandlerHome.removeCallbacks(mUpdateResultsHome);
        }
        if (addArrayList != null && addArrayList.size() > 0){
            // Emptying the list and resetting mIndex makes the next onStart show the fresh list
            // from its first ad.
            addArrayList.clear();
        }
        mIndex = 0;
    }



    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The adapter's first item doubles as a "No Result Found" placeholder; when it is that
        // entry, by this != reference comparison, the choice only clears the box.
        if (autoCompleteTextView.getAdapter().getItem(0) != "No Result Found") {
            if(adapter.getResultSearchedCompanyList().size() > 0) {
                // position indexes the adapter's result list directly, so the dropdown order must
                // match that list.
                type = adapter.getResultSearchedCompanyList().get(position).getType();

                Bundle bundle = new Bundle();

                // Each type is tested on its own; a type matching none of the three leaves both
                // the text and the screen as they are.
                if (type.equals("company") && adapter.getResultSearchedCompanyList().size() > 0) {
                    String companyID = adapter.getResultSearchedCompanyList().get(position).getKey1();
                    bundle.putString("companyname", adapter.getResultSearchedCompanyList().get(position).getValue());
                    bundle.putString("companyID", companyID);
                    bundle.putString("type", type);
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The keyboard is hidden before the transaction so it does not stay open over
                    // the next screen.
                    imm.hideSoftInputFromWindow(autoCompleteTextView.getWindowToken(), 0);

                    Fragment fragment = new CompanyDescriptionFragment();
                    fragment.setArguments(bundle);

                    // Replaces this fragment in frame_container and pushes the transaction under
                    // HomeFragment's class name, so Back returns here; onStop then clears the ads
                    // and onStart loads them again.
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).addToBackStack(HomeFragment.class.getName()).commit();
                    autoCompleteTextView.setText("");
                }

                if (type.equals("classification")) {
                    String category_id = adapter.getResultSearchedCompanyList().get(position).getKey1();
                    String category_name = adapter.getResultSearchedCompanyList().get(position).getValue();
                    bundle.putString("category_id", category_id);
                    bundle.putString("category_name", category_name);
                    bundle.putString("term_type", "classification");
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(autoCompleteTextView.getWindowToken(), 0);

                    Fragment fragment = new CategoryCompaniesFragment();
                    fragment.setArguments(bundle);

                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).addToBackStack(HomeFragment.class.getName()).commit();
                    autoCompleteTextView.setText("");
                }

                if (type.equals("keyword")) {
                    String search_term = adapter.getResultSearchedCompanyList().get(position).getKey1();
                    bundle.putString("category_name", adapter.getResultSearchedCompanyList().get(position).getValue());
                    // For keywords the search term travels under "category_id", and term_type
                    // tells CategoryCompaniesFragment to read it as a keyword rather than a
                    // classification id.
                    bundle.putString("category_id", search_term);
                    bundle.putString("term_type", "keyword");
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(autoCompleteTextView.getWindowToken(), 0);

                    Fragment fragment = new CategoryCompaniesFragment();
                    fragment.setArguments(bundle);

                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).addToBackStack(HomeFragment.class.getName()).commit();
                    autoCompleteTextView.setText("");
                }
            }else {
                // With no results the selection is ignored and the box is cleared.
                autoCompleteTextView.setText("");
            }
        }else {
            autoCompleteTextView.setText("");
        }

    }
}
