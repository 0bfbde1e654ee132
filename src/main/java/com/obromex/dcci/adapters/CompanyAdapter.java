/*
 * Backs a company list in which each row shows a company's name, a composed phone number and its
 * website. Three tappable areas on each row open the site in a browser, open a call dialog, or
 * replace the current screen with an update-listing form for that company. Website and phone taps
 * also build a tracking JSON object that is handed to Utils. filter narrows the displayed rows by
 * name, rebuilding them from a full copy taken at construction.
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
import com.obromex.dcci.beans.response.GetCompanyListResponse;
import com.obromex.dcci.fragments.ComapaniesFragment;
import com.obromex.dcci.fragments.UpdateListing1Fragment;
import com.obromex.dcci.supportclasses.Utils;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CompanyAdapter extends BaseAdapter {

    private Context context;
    FragmentManager fragmentManager;
    /**
     * The rows are drawn from this list. It is the caller's own list object, so filter clears and
     * refills the caller's list too.
     */
    private ArrayList<GetCompanyListResponse.DetailsBean> companyArrayList;
    /**
     * Copy of every row, taken once in the constructor. filter rebuilds the displayed list from
     * it, so rows added to the caller's list later disappear on the next filter call.
     */
    public ArrayList<GetCompanyListResponse.DetailsBean> arraylist = new ArrayList<>();
    public CompanyAdapter(Context context, ArrayList<GetCompanyListResponse.DetailsBean>
            companyArrayList,FragmentManager fragmentManager){
        this.context = context;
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
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder = null;
        if(view == null){
            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.view_company_list,parent,false);
            holder.textViewName = (TextView) view.findViewById(R.id.textViewComapnyName);
            holder.textViewPhone = (TextView) view.findViewById(R.id.textViewPhone);
            holder.textViewWebsite = (TextView) view.findViewById(R.id.textViewWebsite);
            holder.imageViewWebsite = (ImageView) view.findViewById(R.id.imageViewWebsite);
            holder.linearLayoutWebsite = (LinearLayout)view.findViewById(R.id.linearLayoutWebsite);
            holder.linearLayoutPhone = (LinearLayout)view.findViewById(R.id.linearLayoutPhone);
            holder.linearLayoutUpdateList = (LinearLayout)view.findViewById(R.id.linearLayoutUpdateList);

            view.setTag(holder);
        }else
            holder = (ViewHolder)view.getTag();

        String name = companyArrayList.get(position).getName().trim();
        String phone_code = companyArrayList.get(position).getPhone_code();
        String phone = companyArrayList.get(position).getPhone();
        String dial_code = companyArrayList.get(position).getDial_code();
        String website = companyArrayList.get(position).getWebsite();
        // A null or empty website shows the gray icon and clears the text. The clear matters
        // because a recycled row may still hold an earlier company's address.
        if(website!=null && website.length()>0) {
            holder.imageViewWebsite.setImageResource(R.mipmap.earth);
            holder.textViewWebsite.setText(website);
        }else {
            holder.imageViewWebsite.setImageResource(R.mipmap.earth_gray);
            holder.textViewWebsite.setText("");
        }
        // Joins the three parts as +dial-code-phone; for example dial code 971, phone code 4 and
        // phone 1234567 give +971-4-1234567.
        String phoneText = "+"+dial_code + "-" + phone_code + "-" +phone;
        holder.textViewName.setText(name);
        holder.textViewPhone.setText(phoneText);
        // The row position is stored on each tappable area and read back at click time, so each
        // listener uses the position from the row's latest binding.
        holder.linearLayoutWebsite.setTag(position);
        holder.linearLayoutWebsite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int pos = 0;
                try {
                    // Any failure in this block, including a non-numeric key1, lands in the catch
                    // below. The browser is started before the tracking object is built, so a bad
                    // key1 still opens the site but sends no tracking.
                    pos = Integer.valueOf(view.getTag().toString());
                    String website = companyArrayList.get(pos).getWebsite();
                    if (website != null && website.length() > 0) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + website));
                        context.startActivity(browserIntent);
                        JSONObject tracking = new JSONObject();
                        tracking.put("type_id", Integer.parseInt(companyArrayList.get(pos).getKey1()));
                        tracking.put("type_name", companyArrayList.get(pos).getName());
                        tracking.put("type", "company");
                        tracking.put("app_type", "android");
                        tracking.put("rule", "website_visited");
                        Utils.callTrackingService(context,tracking);
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        holder.linearLayoutPhone.setTag(position);
        holder.linearLayoutPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty or non-numeric key1 leaves the tracking payload empty; the call dialog
                // still opens.
                int pos = Integer.valueOf(view.getTag().toString());
                String phone_code = companyArrayList.get(pos).getPhone_code();
                String phone = companyArrayList.get(pos).getPhone();
                String dial_code = companyArrayList.get(pos).getDial_code();
                String phoneNo = "+"+dial_code + "-" + phone_code + "-" +phone;
                JSONObject tracking = new JSONObject();
                try {
                    tracking.put("type_id", Integer.parseInt(companyArrayList.get(pos).getKey1()));
                    tracking.put("type_name",companyArrayList.get(pos).getName());
                    tracking.put("type", "company");
                    tracking.put("app_type", "android");
                    tracking.put("rule", "phone_dialled");
                } catch (JSONException | NumberFormatException e) {
                }
                Utils.showCallDialog(context,phoneNo,tracking);
            }
        });

        holder.linearLayoutUpdateList.setTag(position);
        holder.linearLayoutUpdateList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment fragment = null;
                int pos = Integer.valueOf(view.getTag().toString());
                String companyname = companyArrayList.get(pos).getName();
                String groupno = companyArrayList.get(pos).getGroupno();
                String serno = companyArrayList.get(pos).getSerno();
                // The update form receives the company name, group number and serial number under
                // these keys.
                Bundle bundle = new Bundle();
                bundle.putString("companyname",companyname);
                bundle.putString("groupno",groupno);
                bundle.putString("serno",serno);
                fragment = new UpdateListing1Fragment();
                fragment.setArguments(bundle);

                // Replaces whatever is in frame_container and pushes the transaction on the back
                // stack under the companies fragment's class name, so Back returns to this list.
                fragmentManager
                        .beginTransaction().replace(R.id.frame_container, fragment)
                        .addToBackStack(ComapaniesFragment.class.getName()).commit();
            }
        });
        return view;
    }

    /**
     * Lowercases the query with the device locale and keeps, in original order, the rows whose
     * lowercased name contains it; for example "al" keeps "Global Trading" and "Alpha". An empty
     * query restores every row.
     */
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        // Clearing first means a query with no match leaves the list empty.
        companyArrayList.clear();
        if (charText.length() == 0) {
            companyArrayList.addAll(arraylist);
        }
        else {
            for (GetCompanyListResponse.DetailsBean wp : arraylist) {
                if (wp.getName().toLowerCase(Locale.getDefault()).contains(charText)) {
                    companyArrayList.add(wp);
                }
            }
        }
        // Redraws the list view from the refilled list.
        notifyDataSetChanged();
    }

    /**
     * Caches one row's views on the row through setTag so recycled rows skip the lookups.
     */
    public class ViewHolder {
        TextView textViewName;
        TextView textViewPhone;
        TextView textViewWebsite;
        TextView textViewFax;
        TextView textViewCity;
        TextView textViewBox;
        TextView textViewLocation;
        ImageView imageViewWebsite;
        LinearLayout linearLayoutWebsite;
        LinearLayout linearLayoutPhone;
        LinearLayout linearLayoutUpdateList;


    }
}
