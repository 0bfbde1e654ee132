/*
 * Shows the About screen: justified HTML text built from a string resource, a link that opens the
 * website in a browser, and a rotating ad banner. Each onStart posts a request for the ad list; on
 * a successful answer the parsed list is stored, the first image is loaded with Glide, an
 * impression is reported, and a Handler runnable then moves to the next ad every ten seconds,
 * wrapping to the first. Tapping the banner opens the current ad's site and reports a click.
 * mIndex and addArrayList are shared by the click handler, the network callback and the runnable.
 */
package com.obromex.dcci.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.obromex.dcci.R;
import com.obromex.dcci.projectionclasses.Add;
import com.obromex.dcci.supportclasses.DataParser;
import com.obromex.dcci.supportclasses.INetworkResponse;
import com.obromex.dcci.supportclasses.Utils;
import com.obromex.dcci.supportclasses.WebServiceCall;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutUsFragment extends Fragment implements View.OnClickListener {

    /**
     * Class for About us screen
     *
     */

    private WebView webViewAboutUs;
    private TextView visitWebsite;
    private TextView tvTitle;
    private ImageView img_logo;
    private ImageView mImageAdd;
    /**
     * Created in onCreateView, which runs on the main thread, so the ad runnable is posted to the
     * main looper.
     */
    private Handler mHandler;
    private Runnable mUpdateResults;
    private WebServiceCall addServiceCall;
    DataParser dataParser;
    private ArrayList<Add> addArrayList;
    /**
     * Position of the ad on screen; showImage keeps it between 0 and the list size minus one.
     */
    private int mIndex = 0;
    private AppCompatActivity appCompatActivity;
    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_about_us, container, false);
        initViews();
        initListeners();
        setWebViewValue();
          return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        callAddService();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initViews() {
        webViewAboutUs = (WebView) rootView.findViewById(R.id.webViewAboutUs);
        visitWebsite = (TextView) rootView.findViewById(R.id.visitWebsite1);
        // The title and logo views belong to the hosting activity's layout, not this fragment's,
        // so the activity must contain txt_title and logo.
        tvTitle = (TextView) getActivity().findViewById(R.id.txt_title);
        img_logo = (ImageView) getActivity().findViewById(R.id.logo);
        mImageAdd = (ImageView) rootView.findViewById(R.id.mImageAdd);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText("About TradePortal");
        img_logo.setVisibility(View.GONE);
        mHandler = new Handler();
    }

    private void initListeners() {
        mImageAdd.setOnClickListener(this);
        visitWebsite.setOnClickListener(this);
    }

    private void setWebViewValue() {

        String text = "<html><body><p align=\"justify\">"
                + getString(R.string.about_us)
                + "</p> " + "</body></html>";

        webViewAboutUs.loadData(text, "text/html", "utf-8");

    }

    @Override
    public void onClick(View v) {

        if (v == visitWebsite) {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://tradeportal.example/"));
            getActivity().startActivity(intent);
        }

        if (v==mImageAdd){
            // The list is null until the first successful response and empty after onStop, so taps
            // in those states do nothing.
            if (addArrayList!=null && addArrayList.size()>0) {
                JSONObject json = new JSONObject();
                try {
                    String url = addArrayList.get(mIndex).getImageUrl();
                    String siteUrl=addArrayList.get(mIndex).getSiteUrl();
                    // The site URL is skipped when null, empty or the text "null"; the click is
                    // still reported in those cases.
                    if (siteUrl!=null && !siteUrl.equals("null") && !siteUrl.isEmpty()) {
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(siteUrl));
                        getActivity().startActivity(intent);
                    }
                    json.put("type", "aboutus");
                    json.put("app_type", "android");
                    json.put("image", url);
                    json.put("rule", "clicks_on_ads");
                    Utils.callTrackingService(getActivity(), json);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NullPointerException | ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }

    }


    //Method for call add service
    private void callAddService(){
       // A new call object is created on every start; onStop cancels whichever one is current.
       addServiceCall = new WebServiceCall(getActivity(), new INetworkResponse() {
            @Override
            public void onSuccess(String response) {

                try {

                    JSONObject jsonObject = new JSONObject(response);
                    // Only a true "sucess" flag replaces the list and starts rotation; a missing
                    // key throws JSONException, which is caught and leaves the state unchanged.
                    if (jsonObject.getBoolean("sucess")) {

                        JSONObject details = jsonObject.getJSONObject("details");
                        DataParser dataParser = new DataParser();
                        addArrayList = dataParser.parseAddsData(details);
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

        // Asks for the bottom-section ads for Android with empty category and page keys.
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("catg_id","");
            jsonObject.put("app_type","android");
            jsonObject.put("img_section","bottom");
            jsonObject.put("key_page","");
            } catch (JSONException e) {
            e.printStackTrace();
        }

        addServiceCall.execute(jsonObject, "https://tradeportal.example/webservices/Adcategory.php?action=getlist");
    }


    //Method for set add
    private void setAdd(){
        try {
            // With an empty list nothing is loaded and no rotation is scheduled.
            if (addArrayList.size() > 0) {
                // Clearing first drops any image load still pending for this view before the new
                // one starts.
                Glide.clear(mImageAdd);
                String url = addArrayList.get(mIndex).getImageUrl();
                Glide.with(getActivity()).load(url).into(mImageAdd);
                JSONObject json = new JSONObject();
                json.put("type", "main");
                json.put("app_type", "android");
                json.put("image", url);
                json.put("rule", "impression_on_ads");
                Utils.callTrackingService(getActivity(), json);
                // The runnable reposts itself after each run, even when showImage throws, so it
                // repeats every 10000 ms until onStop removes it.
                mUpdateResults = new Runnable() {

                    public void run() {
                        try {
                            if (addArrayList.size() > 0) {
                                showImage();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        mHandler.postDelayed(this, 10000);
                    }
                };
                // The first change of ad comes ten seconds after the first image is shown.
                mHandler.postDelayed(mUpdateResults, 10000);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    //Method for call on each ten second
    public void showImage() throws Exception {
        // With three ads mIndex goes 0, 1, 2, then 3 equals the size and is reset to 0; both
        // branches then load and report the ad at mIndex.
        mIndex++;
        if (mIndex == addArrayList.size()) {
            mIndex = 0;
            Glide.clear(mImageAdd);
            String url = addArrayList.get(mIndex).getImageUrl();
            Glide.with(getActivity()).load(url).into(mImageAdd);
            JSONObject json = new JSONObject();
            json.put("type", "aboutus");
            json.put("app_type", "android");
            json.put("image", url);
            json.put("rule", "impression_on_ads");
            Utils.callTrackingService(getActivity(), json);
        } else {
            Glide.clear(mImageAdd);
            String url = addArrayList.get(mIndex).getImageUrl();
            Glide.with(getActivity()).load(url).into(mImageAdd);
            JSONObject json = new JSONObject();
            json.put("type", "aboutus");
            json.put("app_type", "android");
            json.put("image", url);
            json.put("rule", "impression_on_ads");
            Utils.callTrackingService(getActivity(), json);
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

        // Still null if no successful response has arrived since the fragment was created.
        if (mUpdateResults != null) {
            mHandler.removeCallbacks(mUpdateResults);
        }

        // Emptying the list and resetting the index makes the next successful response start again
        // from the first ad.
        if (addArrayList!=null && addArrayList.size()>0){
            addArrayList.clear();
        }
        mIndex=0;
    }

}
