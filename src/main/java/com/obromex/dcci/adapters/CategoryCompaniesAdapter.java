/*
 * Binds each company to a row showing its name, formatted phone and fax numbers, box number, city
 * and area, with email, website and location icons switched to gray variants when that data is
 * absent. Every bind tags the tappable views with the row position and attaches fresh listeners
 * that read the company back from the shared list at tap time. A phone tap opens a call dialog,
 * email starts EmailActivity, website opens a browser, location starts ShowLocation and
 * update-listing swaps in UpdateListing1Fragment. Phone, website and map taps also send a tracking
 * payload. filter narrows the shown list by name against a snapshot taken at construction.
 */
package com.obromex.dcci.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.obromex.dcci.R;
import com.obromex.dcci.activities.EmailActivity;
import com.obromex.dcci.activities.ShowLocation;
import com.obromex.dcci.fragments.CategoryCompaniesFragment;
import com.obromex.dcci.fragments.UpdateListing1Fragment;
import com.obromex.dcci.projectionclasses.Company;
import com.obromex.dcci.supportclasses.Utils;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoryCompaniesAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Company> companyArrayList;
    /**
     * Copy of the companies as first given; filter rebuilds companyArrayList from it, so the
     * caller's list is cleared and refilled in place.
     */
    public ArrayList<Company> arraylist = new ArrayList<>();
    FragmentManager fragmentManager;

    /**
     * Holder for the row currently being bound, kept as a field but reassigned at the start of
     * every getView call.
     */
    private ViewHolder viewHolder;

    public CategoryCompaniesAdapter(Context context, ArrayList<Company> companyArrayList, FragmentManager fragmentManager) {
        this.context          = context;
        this.companyArrayList = companyArrayList;
        arraylist.addAll(companyArrayList);
        this.fragmentManager=fragmentManager;
    }

    @Override
    public int getCount() {
        return companyArrayList.size();
    }

    @Override
    public Object getItem(int i) {
        return companyArrayList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        viewHolder = null;

        // Child views are inflated and looked up only for a fresh row; recycled rows bring their
        // holder back through the tag.
        if (convertView == null) {
            viewHolder              = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView             = inflater.inflate(R.layout.view_companies_list_items, parent, false);

            viewHolder.textViewName             = (TextView) convertView.findViewById(R.id.textViewComapnyName);
            viewHolder.textViewPhone            = (TextView) convertView.findViewById(R.id.textViewPhone);
            viewHolder.textViewBox              = (TextView) convertView.findViewById(R.id.textViewBoxNo);
            viewHolder.textViewFax              = (TextView) convertView.findViewById(R.id.textViewFax);
            viewHolder.textViewCity             = (TextView) convertView.findViewById(R.id.textViewCity);
            viewHolder.textViewLocation         = (TextView) convertView.findViewById(R.id.textViewLocation);
            viewHolder.imageViewEmail           = (ImageView) convertView.findViewById(R.id.imageViewEmail);
            viewHolder.imageViewWebsite         = (ImageView) convertView.findViewById(R.id.imageViewWebsite);
            viewHolder.imageViewLocation        = (ImageView) convertView.findViewById(R.id.imageViewLocation);
            viewHolder.linearLayoutEmail        = (LinearLayout) convertView.findViewById(R.id.linearLayoutEmail);
            viewHolder.linearLayoutWebsite      = (LinearLayout) convertView.findViewById(R.id.linearLayoutWebsite);
            viewHolder.linearLayoutLocation     = (LinearLayout) convertView.findViewById(R.id.linearLayoutLocation);
            viewHolder.linearLayoutUpdateList   = (LinearLayout) convertView.findViewById(R.id.linearLayoutUpdateList);

            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        String name           = companyArrayList.get(position).getName().trim();
        String phone          = companyArrayList.get(position).getPhone();
        String dialcode       = companyArrayList.get(position).getDial_code();

        // A null dial code, or one that came as the text "null", is turned into the literal "null"
        // so the later "null" checks and string joins work. Those checks compare references, so
        // they depend on this literal.
        if(dialcode == null || dialcode.equals("null")){
            dialcode = "null";
        }

        // A multi-digit phone code loses one leading zero, so "04" becomes "4" and a lone "0"
        // stays; the zero is put back when there is no dial code.
        String ncode  = companyArrayList.get(position).getPhone_code();

        if((ncode.length() > 1) && ncode.startsWith("0"))
        {
            ncode = ncode.substring(1, ncode.length());
        }

        String boxNo    = companyArrayList.get(position).getBoxno();

        String fax      = companyArrayList.get(position).getFax();
        String faxCode  = companyArrayList.get(position).getFax_code();

        // A missing fax code counts as an empty one.
        if(faxCode == null){
            faxCode = "";
        }

        // Fax codes get the same trim, e.g. "06" becomes "6".
        if((faxCode.length() > 1) && faxCode.startsWith("0"))
        {
            faxCode = faxCode.substring(1, faxCode.length());
        }

        String city     = companyArrayList.get(position).getCityname();
        String area     = companyArrayList.get(position).getLocation();
        String lat      = companyArrayList.get(position).getLat();

        // A company with no latitude gets the gray location icon; the map tap below applies the
        // same test, so a gray icon opens nothing.
        if(lat == null){
            lat  = "null";
        }

        if(lat == "null") {
            viewHolder.imageViewLocation.setImageResource(R.mipmap.location_gray);
        }
        else{
            viewHolder.imageViewLocation.setImageResource(R.mipmap.location);
        }

        // Example: dial code "1", phone code "4" and phone "555" give "+1-4-555". With the phone
        // code empty the result is also "+1-4-555", and with no dial code it is "04-555". If both
        // are missing the phone is shown unchanged.
        if(dialcode != "null" || ncode.length() != 0) {

            if(dialcode != "null" && ncode.length() == 0){
                phone = "+"+dialcode+"-4-"+phone;
            }
            else if(dialcode == "null" && ncode.length() != 0){
                phone = "0"+ncode+"-"+phone;
            }
            else if(dialcode != "null" && ncode.length() != 0){
                phone = "+"+dialcode+"-"+ncode+"-"+phone;
            }
            else{
                phone = null;
            }
        }

        String faxText = null;

        // Fax shares the company's dial code but uses its own fax code. Dial "1", fax code "6" and
        // fax "777" give "+1-6-777". With neither present, the raw fax number is shown.
        if(dialcode != "null" || faxCode.length() != 0) {

            if(dialcode != "null" && faxCode.length() == 0){
                faxText = "+"+dialcode+"-4-"+fax;

            } else if(dialcode == "null" && faxCode.length() != 0){
                faxText = "0"+faxCode+"-"+fax;
            }
            else if(dialcode != "null" && faxCode.length() != 0){
                faxText = "+"+dialcode+"-"+faxCode+"-"+fax;
            }
        }
        else {
            faxText = fax;
        }

        String website  = companyArrayList.get(position).getWebsite();

        // The website icon is gray when the address is missing, equals "null" or is empty; the
        // website tap applies the same test.
        if(website == null){
            website  = "null";
        }

        if(website != "null" && website.length() > 0){
            viewHolder.imageViewWebsite.setImageResource(R.mipmap.earth);
        }
        else{
            viewHolder.imageViewWebsite.setImageResource(R.mipmap.earth_gray);
        }

        String email = companyArrayList.get(position).getEmail();

        // The email icon uses the same test as the email tap below, so a gray icon means that tap
        // does nothing.
        if(email != "null" && email.length() > 0){
            viewHolder.imageViewEmail.setImageResource(R.mipmap.email);
        }
        else{
            viewHolder.imageViewEmail.setImageResource(R.mipmap.mail_gray);
        }

        //Setting data in listview
        viewHolder.textViewName.setText(name);
        viewHolder.textViewPhone.setText(phone);

        // A fax or box number stored as "0" counts as none and leaves its field blank.
        if(fax.equals("0")){
            viewHolder.textViewFax.setText("");
        }
        else{
            viewHolder.textViewFax.setText(faxText );
        }

        if(boxNo.equals("0")){
            viewHolder.textViewBox.setText("");
        }
        else{
            viewHolder.textViewBox.setText(boxNo);
        }

        if(city == "null"){
            viewHolder.textViewCity.setText("");
        }
        else{
            viewHolder.textViewCity.setText(city);
        }
        viewHolder.textViewLocation.setText(area);

        // Each tappable view carries its row position as a tag, reset on every bind so a recycled
        // row's listeners act on the company now shown, not the one it held before.
        viewHolder.textViewPhone.setTag(position);
        viewHolder.textViewPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number is rebuilt from the company data with the same rules as the displayed
                // text rather than read back from the view.
                int p = Integer.valueOf(v.getTag().toString());

                String ncode  = companyArrayList.get(p).getPhone_code();

                if((ncode.length() > 1) && ncode.startsWith("0"))
                {
                    ncode = ncode.substring(1, ncode.length());
                }

                String phone       = companyArrayList.get(p).getPhone();
                String dialcode    = companyArrayList.get(p).getDial_code();

                if(dialcode == null || dialcode.equals("null")){
                    dialcode = "null";
                }

                if(dialcode != "null" || ncode.length() != 0) {
                    if(dialcode != "null" && ncode.length() == 0){
                        phone = "+"+dialcode+"-4-"+phone;
                    }
                    else if(dialcode == "null" && ncode.length() != 0){
                        phone = "0"+ncode+"-"+phone;
                    }
                    else if(dialcode != "null" && ncode.length() != 0){
                        phone = "+"+dialcode+"-"+ncode+"-"+phone;
                    }
                    else{
                        phone = null;
                    }
                }
                JSONObject jsonObject = new JSONObject();

                try {
                    // An id that doesn't parse as an int leaves the tracking payload empty.
                    jsonObject.put( "type_id",Integer.parseInt(companyArrayList.get(p).getId()) );
                    jsonObject.put( "type_name",companyArrayList.get(p).getName() );
                    jsonObject.put( "type","company" );
                    jsonObject.put( "app_type","android" );
                    jsonObject.put( "rule","phone_dialled" );
                }
                catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                }
                // The call dialog receives the formatted number together with the phone_dialled
                // payload, which stays empty if the id did not parse.
                Utils.showCallDialog(context, phone,jsonObject);
            }
        });

        viewHolder.linearLayoutEmail.setTag(position);
        viewHolder.linearLayoutEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int p = Integer.valueOf(v.getTag().toString());

                String companyName = companyArrayList.get(p).getName();
                String companyID   = companyArrayList.get(p).getId();
                String companyMail = companyArrayList.get(p).getEmail();

                // Only a present email starts EmailActivity, with the company name, id and address
                // as extras; otherwise the tap does nothing.
                if (companyMail != "null"
                        && companyMail.length() > 0) {

                        Bundle bundle = new Bundle();
                        bundle.putString("companyname",companyName);
                        bundle.putString("companyID",companyID);
                        bundle.putString("email",companyMail);

                        Intent i = new Intent(context,EmailActivity.class);
                        i.putExtras(bundle);

                        context.startActivity(i);
                }
            }
        });

        viewHolder.linearLayoutWebsite.setTag(position);
        viewHolder.linearLayoutWebsite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    int p = Integer.valueOf(v.getTag().toString());
                    String url = companyArrayList.get(p).getWebsite();

                    if(url == null){
                        url  = "null";
                    }

                    if (url != "null" && url.length() > 0) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + url));
                        context.startActivity(browserIntent);

                        // call tracking service
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put( "type_id",Integer.parseInt(companyArrayList.get(p).getId()) );
                        jsonObject.put( "type_name",companyArrayList.get(p).getName() );
                        jsonObject.put( "type","company" );
                        jsonObject.put( "app_type","android" );
                        jsonObject.put( "rule","website_visited" );

                        Utils.callTrackingService(context, jsonObject);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        viewHolder.linearLayoutLocation.setTag(position);
        viewHolder.linearLayoutLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int p = Integer.valueOf(v.getTag().toString());

                String lat = companyArrayList.get(p).getLat();

                if(lat == null){
                    lat  = "null";
                }

               // Latitude alone decides whether the map opens. When it is present, ShowLocation
               // gets latitude, longitude and company name as extras, then a map_viewed event is
               // tracked.
               if(lat != "null") {
                    Bundle bundle      = new Bundle();

                    String lng         = companyArrayList.get(p).getLng();
                    String companyName = companyArrayList.get(p).getName();

                    bundle.putString("Latitude",lat);
                    bundle.putString("Longitude",lng);
                    bundle.putString("companyname",companyName);

                    Intent i = new Intent(context,ShowLocation.class);
                    i.putExtras(bundle);

                    context.startActivity(i);

                    // call tracking service
                    JSONObject jsonObject = new JSONObject();

                    // Tracking errors are caught after the activity has started, so the map opens
                    // even if the id is not a number.
                    try{
                        jsonObject.put( "type_id",Integer.parseInt(companyArrayList.get(p).getId()) );
                        jsonObject.put( "type_name",companyArrayList.get(p).getName() );
                        jsonObject.put( "type","company" );
                        jsonObject.put( "app_type","android" );
                        jsonObject.put( "rule","map_viewed" );

                        Utils.callTrackingService(context, jsonObject);
                    }
                    catch (JSONException | NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        viewHolder.linearLayoutUpdateList.setTag(position);
        viewHolder.linearLayoutUpdateList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int p = Integer.valueOf(v.getTag().toString());
                Fragment fragment      = null;
                String companyName     = companyArrayList.get(p).getName();
                String companyGroupNo  = companyArrayList.get(p).getGroupno();
                String companySerNo    = companyArrayList.get(p).getSerno();

                // The company name, group number and serial number are the arguments
                // UpdateListing1Fragment receives.
                Bundle bundle = new Bundle();
                bundle.putString("companyname",companyName);
                bundle.putString("groupno",companyGroupNo);
                bundle.putString("serno",companySerNo);

                fragment = new UpdateListing1Fragment();
                fragment.setArguments(bundle);

                // Replaces whatever fills frame_container and records the step on the back stack
                // under CategoryCompaniesFragment's class name, so Back pops this transaction and
                // restores the list.
                fragmentManager
                        .beginTransaction()
                        .replace(R.id.frame_container, fragment)
                        .addToBackStack(CategoryCompaniesFragment.class.getName())
                        .commit();
            }
        });

        return convertView;
    }

    /**
     * Holds a row's child views so recycled rows skip repeated lookups.
     */
    public class ViewHolder {
        TextView textViewName,textViewPhone,textViewBox,textViewFax,textViewCity,textViewLocation;
        ImageView imageViewEmail,imageViewWebsite,imageViewLocation;
        LinearLayout linearLayoutEmail,linearLayoutWebsite,linearLayoutLocation,linearLayoutUpdateList;
    }

    /**
     * Case-insensitive substring search on the company name in the default locale, rebuilt each
     * time from the snapshot. For example, "bank" keeps "North Bank Office" and "Bankside
     * Traders". An empty query restores every company in its original order.
     */
    public void filter(String charString) {
        charString = charString.toLowerCase(Locale.getDefault());

        companyArrayList.clear();

        if (charString.length() == 0) {
            companyArrayList.addAll(arraylist);
        } else {
            for (Company wp : arraylist) {
                if (wp.getName().toLowerCase(Locale.getDefault()).contains(charString)) {
                    companyArrayList.add(wp);
                }
            }
        }
        // Redraws the list; the position tags set during the following binds then index into the
        // filtered list.
        notifyDataSetChanged();
    }
}
