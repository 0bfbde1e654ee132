/*
 * Fills each list row with a branch label and a formatted phone number. The values come from the
 * branch's city, area, phone code and dial code, plus the company name given at construction. Rows
 * are recycled through a ViewHolder kept as the view's tag. The list passed in is read directly
 * rather than copied.
 */
package com.obromex.dcci.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obromex.dcci.R;
import com.obromex.dcci.projectionclasses.Branch;

import java.util.ArrayList;

public class BranchAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Branch> branchArrayList;
    private String companyName;

    public BranchAdapter(Context context, ArrayList<Branch> branchArrayList, String companyName) {
        this.context         = context;
        this.branchArrayList = branchArrayList;
        this.companyName     = companyName;
    }

    @Override
    public int getCount() {
        return branchArrayList.size();
    }

    @Override
    public Object getItem(int i) {
        return branchArrayList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as the item id, so an id follows the position, not the branch,
        // if the list changes.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A new row is inflated and its child views looked up only when no recycled view is
        // offered; the holder is cached in the tag so later binds skip those lookups.
        if (convertView == null) {
            holder          = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView             = inflater.inflate(R.layout.view_list_textview, parent, false);

            holder.textViewLabel = convertView.findViewById(R.id.textViewLabel);
            holder.textViewPhone      = convertView.findViewById(R.id.textViewPhone);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        String cityname = branchArrayList.get(position).getCityname();
        String areaname = branchArrayList.get(position).getAreaname();

        // Missing names arrive as the text "null". With company "C", area "A" and city "B" the
        // label is "C A B". A missing area gives "C B", and a missing city drops the area too,
        // leaving "C".
        if(!cityname.equals("null") && !areaname.equals("null")){
            holder.textViewLabel.setText(companyName+" "+areaname+" "+cityname);
        }
        else if(areaname.equals("null") && !cityname.equals("null")){
            holder.textViewLabel.setText(companyName+" "+cityname);
        }
        else{
            holder.textViewLabel.setText(companyName);
        }

        String ncode = branchArrayList.get(position).getPhone_code();

        // Drops one leading zero from a multi-digit code, so "04" becomes "4" while a lone "0" is
        // kept; the zero is put back below when there is no dial code.
        if((ncode.length() > 1) && ncode.startsWith("0"))
        {
            ncode = ncode.substring(1, ncode.length());
        }

        String phone        = branchArrayList.get(position).getPhone();
        String dial_code    = branchArrayList.get(position).getDial_code();

        // A missing dial code arrives as the text "null". If neither code is present, the phone is
        // shown as is.
        if(!"null".equals(dial_code) || ncode.length() != 0) {

            // With dial code "1", an empty code and phone "555", the result is "+1-4-555". With
            // code "4" the third branch also gives "+1-4-555", and without a dial code the second
            // gives "04-555".
            if(!"null".equals(dial_code) && ncode.length() == 0){
                phone = "+"+dial_code+"-4-"+phone;
            }
            else if("null".equals(dial_code) && ncode.length() != 0){
                phone = "0"+ncode+"-"+phone;
            }
            else if(!"null".equals(dial_code) && ncode.length() != 0){
                phone = "+"+dial_code+"-"+ncode+"-"+phone;
            }
            else{
                phone = null;
            }
        }
        holder.textViewPhone.setText(phone);

        return convertView;
    }

    public class ViewHolder {
        TextView textViewLabel,textViewPhone;
    }
}
