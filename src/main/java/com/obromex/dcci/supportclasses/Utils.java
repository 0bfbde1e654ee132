/*
 * Gathers Android helpers: building a SearchedCompany from JSON, validating email text, sizing a
 * ListView to its full content, placing phone calls and checking connectivity. A call goes from
 * showCallDialog to makeCallToPhone, which starts the call intent and then posts a tracking event
 * through callTrackingService.
 */
package com.obromex.dcci.supportclasses;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.obromex.dcci.customviews.MyDialog;
import com.obromex.dcci.projectionclasses.SearchedCompany;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

    private static final int PHONE_PERMISSION_REQUEST_CODE = 100;
    private Network[] network;

    /**
     * A key that is absent gives null for its field. All four reads finish before any setter runs,
     * so if a read throws, the exception is logged and an empty SearchedCompany is returned.
     */
    public SearchedCompany getSearchedComapny(JSONObject jsonObject) throws JSONException {
        SearchedCompany  searchedCompany=new SearchedCompany();
        try {
            String id = jsonObject.has("id") ? jsonObject.getString("id") : null;
            String value = jsonObject.has("value") ? jsonObject.getString("value") : null;
            String key1 = jsonObject.has("key1") ? jsonObject.getString("key1") : null;
            String type = jsonObject.has("type") ? jsonObject.getString("type") : null;

            searchedCompany.setId(id);
            searchedCompany.setValue(value);
            searchedCompany.setKey1(key1);
            searchedCompany.setType(type);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return searchedCompany;
    }






    /**
     * Null or empty text is false; otherwise the whole text must match the platform email pattern.
     */
    public static final boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }


    /**
     * Sets the list's height to the sum of its row heights plus the dividers between rows, e.g.
     * three 50 px rows with a 2 px divider give 150 + 2 * 2 = 154.
     */
    public static void getListViewSize(ListView myListView) {
        ListAdapter myListAdapter = myListView.getAdapter();
        if (myListAdapter == null) {
            // nothing to measure
            return;
        }
        // sum the measured heights of all items
        int totalHeight = 0;
        for (int size = 0; size < myListAdapter.getCount(); size++) {
            // Each row comes from the adapter with no view to recycle and is measured with 0 for
            // both specs, which is MeasureSpec.UNSPECIFIED, so it reports its natural height.
            View listItem = myListAdapter.getView(size, null, myListView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        // apply the total height including dividers to the list view
        ViewGroup.LayoutParams params = myListView.getLayoutParams();
        params.height = totalHeight + (myListView.getDividerHeight() * (myListAdapter.getCount() - 1));
        myListView.setLayoutParams(params);
        // print height of adapter on log
        Log.i("height of listItem:", String.valueOf(totalHeight));
    }


    /**
     * Posts the event JSON to APP_TRACKING and ignores both the result and any error, so the
     * caller gets no signal either way.
     */
    public static void callTrackingService(final Context context,JSONObject jsonObject){
        new WebServiceCall(context, new INetworkResponse() {
            @Override
            public void onSuccess(String output) {

            }

            @Override
            public void onError(String error) {

            }
        }).execute(jsonObject,ServiceUrls.APP_TRACKING);
    }



    public static void showCallDialog(final Context context, final String phoneNo ,final JSONObject jsonObject){
        MyDialog.MyDialogcall mc = new MyDialog.MyDialogcall() {

            @Override
            public void ok() {
                makeCallToPhone(context,phoneNo,jsonObject);

            }

            @Override
            public void cancel() {
            }
        };

        // Hyphens become spaces only in the text shown, e.g. 12-34 is shown as 12 34; the
        // unchanged phoneNo is what gets dialled.
        String callStr=phoneNo.replace("-"," ");
        MyDialog myDialog = new MyDialog(context, mc);
        myDialog.setTitle("Call");
        myDialog.setMessage(callStr);
        myDialog.setIscancel(false);
        myDialog.setTitle_ok_btn("Call");
        myDialog.setTitle_cancel_btn("Cancel");
        myDialog.setCancelButtonVisibility(true);
        myDialog.setOkButtonVisibility(true);
        myDialog.showMyCustomDialog();
    }



    /**
     * Without CALL_PHONE the context is cast to Activity, so callers must pass an Activity; no
     * call is placed and no tracking is sent, and the permission answer comes back with
     * PHONE_PERMISSION_REQUEST_CODE. With the permission, the call starts first and only then is
     * the tracking event sent.
     */
    private static void makeCallToPhone(Context context, String phone1, JSONObject jsonObject) {
        Intent in = new Intent(Intent.ACTION_CALL);
        in.setData(Uri.parse("tel:" + phone1));
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {

            // After an earlier denial, a toast points the user to settings instead of asking
            // again.
            if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.CALL_PHONE)) {
                Toast.makeText(context, "Phone Call permission needed. Please allow in App Settings for additional functionality.", Toast.LENGTH_LONG).show();
            } else {
                ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.CALL_PHONE}, PHONE_PERMISSION_REQUEST_CODE);
            }
        } else {
            context.startActivity(in);
            callTrackingService(context,jsonObject);
        }
    }



    /**
     * From Lollipop on it scans getAllNetworks; older versions use getAllNetworkInfo. In either
     * case the first network in the CONNECTED state returns true, and if none is connected the
     * result is false.
     */
    public static boolean isConnectingToInternet(Context mContext){
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
            Network[] networks = connectivityManager.getAllNetworks();
            for(Network mNetwork:networks){
                NetworkInfo networkInfo = connectivityManager.getNetworkInfo(mNetwork);
                if(networkInfo.getState().equals(NetworkInfo.State.CONNECTED))
                    return true;
            }
        }else{
            if (connectivityManager != null)
            {
                NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
                if (info != null)
                {
                    for (int i = 0; i < info.length; i++)
                    {
                        if (info[i].getState() == NetworkInfo.State.CONNECTED)
                        {
                            Log.d("Network",
                                    "NETWORKNAME: " + info[i].getTypeName());
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }


    public boolean checkNetworkConnection(Context context) {
        return true;
    }

}
