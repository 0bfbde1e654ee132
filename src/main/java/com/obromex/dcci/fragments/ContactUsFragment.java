/*
 * Shows a contact screen with a map marker, tappable phone, website and email rows, and a rotating
 * banner ad. Views are found and listeners are set in onCreateView, and the map loads
 * asynchronously: once ready, it places a fixed marker and retitles the host activity's toolbar.
 * Each onStart posts an ad-list request. A successful answer is parsed, the first ad is shown, and
 * a Handler swaps the image every ten seconds, reporting each impression to a tracking service.
 * onStop cancels the request, stops the rotation and empties the list, so the next onStart begins
 * again from the first ad.
 */
package com.obromex.dcci.fragments;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.obromex.dcci.R;
import com.obromex.dcci.customviews.MyDialog;
import com.obromex.dcci.projectionclasses.Add;
import com.obromex.dcci.supportclasses.DataParser;
import com.obromex.dcci.supportclasses.INetworkResponse;
import com.obromex.dcci.supportclasses.Utils;
import com.obromex.dcci.supportclasses.WebServiceCall;
import com.obromex.dcci.utils.HelperMessage;
import com.obromex.dcci.utils.HelperMethods;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;

public class ContactUsFragment extends Fragment implements View.OnClickListener {
    /**
     * Kept across onCreateView calls, so a view from an earlier call can be detached from its old
     * parent and reused when inflation fails.
     */
    private View rootView;
    private LinearLayout layoutPhone, layoutWebsite, layoutEmail;
    private TextView textViewEmail;
    double latitude = 0.0, longitude = 0.0;
    boolean permission;
    /**
     * Request code that links requestPermissions in askForPermission to the check in
     * onRequestPermissionsResult.
     */
    private static int PHONE_CALL_RESULT = 10;
    private String PHONE_CALL = Manifest.permission.CALL_PHONE;
    private ImageView mImageAdd;
    /**
     * Ads from the last successful response; mIndex points at the one on screen, and both are
     * reset in onStop.
     */
    private ArrayList<Add> addArrayList;
    /**
     * The self-reposting rotation task, kept so onStop can remove it from mHandler.
     */
    private Runnable mUpdateResults;
    private Handler mHandler;
    /**
     * Held so onStop can cancel an ad request that is still pending.
     */
    private WebServiceCall addServiceCall;
    private int mIndex = 0;
    private SupportMapFragment supportMapFragment;
    private GoogleMap googleMap;
    /**
     * Set only in the map-ready callback; while it is null, initViews asks the map fragment for
     * the map again.
     */
    GoogleMap mGoogleMap;
    private ImageView imageViewAddressMap, img_logo;
    private TextView tvTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Removing the old view from its parent lets it be returned again if the inflate below
        // throws. In that case rootView keeps the earlier view, or stays null on a first call, and
        // initViews and initListeners run on it.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);
        }
        try {
            rootView = inflater.inflate(R.layout.fragment_contact_us, container, false);
        } catch (InflateException e) {
            /* map is already there, just return view as it is */
        }
        initViews();
        initListeners();
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Hides a soft keyboard left open by an earlier screen. getView() is non-null here because
        // onCreateView has already returned rootView.
        InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(this.getView().getWindowToken(), 0);
    }


    private void initViews() {
        layoutPhone = (LinearLayout) rootView.findViewById(R.id.layoutPhone);
        layoutWebsite = (LinearLayout) rootView.findViewById(R.id.layotWebsite);
        layoutEmail = (LinearLayout) rootView.findViewById(R.id.linearLayoutEmail);
        textViewEmail = (TextView) rootView.findViewById(R.id.textViewEmail);
        mImageAdd = (ImageView) rootView.findViewById(R.id.imageViewAdd);
        addArrayList = new ArrayList<>();
        mHandler = new Handler();
        // The map is looked up as a child fragment of this one, so the inflated layout must
        // declare it with the id map.
        supportMapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        if (mGoogleMap == null) {
            // onMapReady runs later, so the toolbar title and logo change only once the map is
            // ready. They are found in the host activity, which must contain txt_title and logo
            // views.
            supportMapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {

                    mGoogleMap = googleMap;
                    LatLng latLng = new LatLng(25.276786, 55.348074);
                    mGoogleMap.addMarker(new MarkerOptions().position(latLng).title("").
                            icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
                    // The camera first jumps close in on the marker at zoom 25, then animates out
                    // to zoom 13 over 2000 ms.
                    mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 25));
                    mGoogleMap.animateCamera(CameraUpdateFactory.zoomTo(13), 2000, null);

                    tvTitle = getActivity().findViewById(R.id.txt_title);
                    img_logo = getActivity().findViewById(R.id.logo);
                    tvTitle.setVisibility(View.VISIBLE);
                    tvTitle.setText("Contact Us");
                    img_logo.setVisibility(View.GONE);
                }
            });
        }

    }

    private void initListeners() {
        mImageAdd.setOnClickListener(this);

        layoutPhone.setOnClickListener(this);
        layoutWebsite.setOnClickListener(this);
        layoutEmail.setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Called on every start because onStop clears the list, so each return to the screen
        // reloads the ads.
        callAddService();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onClick(View view) {
        if (view == layoutPhone) {
            // Without CALL_PHONE no dialog appears. After a grant, onRequestPermissionsResult only
            // logs, so the user has to tap the row again to see the call dialog.
            permission = HelperMethods.checkPermission(getActivity(), PHONE_CALL);
            Log.e("permission status", permission + "");
            if (!permission) {
                askForPermission();
                Log.e("permission", "Denied " + permission);
            } else {
                Log.e("permission", "Granted " + permission);
                showCallDialog("+971 4 55 501 23");
            }
        }
        if (view == layoutWebsite) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://chamber-info.example/"));
            getActivity().startActivity(intent);
        }
        if (view == mImageAdd) {
            // Opens the current ad's page when it has a usable URL, treating the literal text
            // "null" as absent, and then records the click. If startActivity throws
            // ActivityNotFoundException because no app handles the URL, the catch skips the
            // tracking call. A null field also lands in that catch.
            if (addArrayList != null) {
                if (addArrayList.size() > 0) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        String image = addArrayList.get(mIndex).getImageUrl();
                        String siteUrl = addArrayList.get(mIndex).getSiteUrl();
                        if (siteUrl != null && !siteUrl.equals("null") && !siteUrl.isEmpty()) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(siteUrl));
                            getActivity().startActivity(intent);
                        }

                        jsonObject.put("type", "contactus");
                        jsonObject.put("app_type", "android");
                        jsonObject.put("image", image);
                        jsonObject.put("rule", "clicks_on_ads");
                        Utils.callTrackingService(getActivity(), jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (NullPointerException | ActivityNotFoundException n) {
                        n.printStackTrace();
                    }
                }
            }
        }
        if (view == layoutEmail) {
            // The message/rfc822 type limits the chooser to mail apps. The recipient is the
            // address shown in textViewEmail, trimmed.
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.setType("message/rfc822");
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{textViewEmail.getText().toString().trim()});
            startActivity(Intent.createChooser(emailIntent, "Send mail"));
        }


    }


    public void askForPermission() {
        // When a rationale is to be shown, the user is sent to the settings prompt; otherwise, as on
        // the first ask, the system request is made through this fragment, so that its
        // onRequestPermissionsResult gets the answer.
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CALL_PHONE)) {
            //Means user refused before, so you should display your own dialog explaining why you needs the permission and ask the user to enable it from the settings manually..
            HelperMethods.promptSettings(getActivity(), HelperMessage.MESSAGE_CALL_PHONE_REQUEST);
            Log.e("Permission ", "Requested... Again.");
        } else {
            requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, PHONE_CALL_RESULT);
            Log.e("Permission Status ", "False");
        }

    }


    /**
     * Builds a two-button dialog whose message is phoneNo. Only the ok callback places a call,
     * through makeCallToPhone; cancel does nothing.
     */
    public void showCallDialog(String phoneNo) {
        MyDialog.MyDialogcall myDialogcall = new MyDialog.MyDialogcall() {
            @Override
            public void ok() {
                makeCallToPhone("+971 4 5550123");
            }

            @Override
            public void cancel() {
            }
        };
        MyDialog myDialog = new MyDialog(getActivity(), myDialogcall);
        myDialog.setTitle("Call");
        myDialog.setMessage(phoneNo);
        myDialog.setIscancel(false);
        myDialog.setTitle_ok_btn("Call");
        myDialog.setTitle_cancel_btn("Cancel");
        myDialog.setCancelButtonVisibility(true);
        myDialog.setOkButtonVisibility(true);
        myDialog.showMyCustomDialog();
    }

    private void makeCallToPhone(String phnumber) {
        // ACTION_CALL dials at once with no dialer step, which is why the CALL_PHONE permission
        // check comes first. The number follows "tel:" unchanged, spaces included.
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + phnumber));
        startActivity(callIntent);
    }

    //Api Calls
    private void callAddService() {
        // Only a response whose "sucess" field is true replaces the list and starts the ads. If
        // that key or "details" is missing, JSONException is logged and the current list stays.
        // onError is empty, so a failed request shows no ad and is not retried until the next
        // onStart.
        INetworkResponse iNetworkResponse = new INetworkResponse() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getBoolean("sucess")) {
                        JSONObject jsonObjectDetails = jsonObject.getJSONObject("details");
                        DataParser dataParser = new DataParser();
                        addArrayList = dataParser.parseAddsData(jsonObjectDetails);
                        setAdd();
                    }
                } catch (JSONException je) {
                    je.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {

            }
        };

        addServiceCall = new WebServiceCall(getActivity(), iNetworkResponse);
        // The body carries an empty category and page key, the bottom image section and the
        // android app type.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("catg_id", "");
            jsonObject.put("img_section", "bottom");
            jsonObject.put("app_type", "android");
            jsonObject.put("key_page", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        addServiceCall.execute(jsonObject, "https://chamber-info.example/webservices/Adcategory.php?action=getlist");

    }

    /**
     * Shows the ad at mIndex, which is 0 after onStop, logs its impression, and schedules the
     * first swap ten seconds later. Glide.clear drops any pending load into the view, so an older
     * request cannot overwrite the new image. Any exception, including a JSON put failure, is
     * caught here, and then no rotation is scheduled.
     */
    private void setAdd() {
        try {
            if (addArrayList.size() > 0) {
                Glide.clear(mImageAdd);
                String imageUrl = addArrayList.get(mIndex).getImageUrl();
                Glide.with(getActivity()).load(imageUrl).into(mImageAdd);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("type", "main");
                jsonObject.put("app_type", "android");
                jsonObject.put("image", imageUrl);
                jsonObject.put("rule", "impression_on_ads");
                Utils.callTrackingService(getActivity(), jsonObject);
                // rotate to the next ad every 10 seconds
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
                        // The task reposts itself even when the list is empty or showImage threw,
                        // so the loop keeps going until onStop removes it.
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
     * Advances mIndex and wraps it to 0 when it reaches the list size: with three ads the sequence
     * is 1, 2, 0, 1. Both branches then clear the view, load that ad's image and report an
     * impression. Exceptions propagate to the rotation task, which logs them.
     */
    public void showImage() throws Exception {
        mIndex++;
        if (mIndex == addArrayList.size()) {
            mIndex = 0;
            Glide.clear(mImageAdd);
            String imageUrl = addArrayList.get(mIndex).getImageUrl();
            Glide.with(getActivity()).load(imageUrl).into(mImageAdd);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", "contactus");
            jsonObject.put("app_type", "android");
            jsonObject.put("image", imageUrl);
            jsonObject.put("rule", "impression_on_ads");
            Utils.callTrackingService(getActivity(), jsonObject);
        } else {
            Glide.clear(mImageAdd);
            String imageUrl = addArrayList.get(mIndex).getImageUrl();
            Glide.with(getActivity()).load(imageUrl).into(mImageAdd);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", "contactus");
            jsonObject.put("app_type", "android");
            jsonObject.put("image", imageUrl);
            jsonObject.put("rule", "impression_on_ads");
            Utils.callTrackingService(getActivity(), jsonObject);
        }


    }

    @Override
    public void onStop() {
        super.onStop();
        // An ad answer still on its way is dropped, so it starts no rotation while the screen is
        // stopped; onStart asks again.
        addServiceCall.cancel(true);
        // mUpdateResults stays null until the first successful ad response reaches setAdd.
        if (mUpdateResults != null) {
            mHandler.removeCallbacks(mUpdateResults);
        }
        // Emptying the list and resetting mIndex means the next successful response starts showing
        // ads from the first one.
        if (addArrayList != null) {
            if (addArrayList.size() > 0) {
                addArrayList.clear();
            }
        }
        mIndex = 0;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the result for the request sent in askForPermission is handled; other request codes,
        // and an interrupted request with no results, are ignored.
        if (requestCode == PHONE_CALL_RESULT && grantResults.length > 0) {
            // A grant is only logged; no call is placed from here.
            if (grantResults[0] == PERMISSION_GRANTED) {
                Log.e("Permission ", "Granted");
            } else if (grantResults[0] == PERMISSION_DENIED) {
                // A denial with no rationale to show is treated as a permanent refusal, so the
                // user is sent to the settings prompt instead of being asked again.
                if (!shouldShowRequestPermissionRationale(permissions[0])) {
                    Log.e("user denied ", "flagging NEVER ASK AGAIN");
                    HelperMethods.promptSettings(getActivity(), HelperMessage.MESSAGE_CALL_PHONE_REQUEST);
                } else {
                    if (Manifest.permission.CALL_PHONE.equals(permission)) {
                        Log.e("user denied ", "without NEVER ASK AGAIN");
                    }
                }
                Log.e("Permission ", "Was Denied requested again...");
            } else {
                // Any result other than granted or denied is only logged.
                Log.e("Permission ", "status is " + grantResults[0]);
            }
        }

    }
}
