/*
 * Shows category names as a one-line text list, reusing a shared text-row layout and hiding that
 * layout's phone field.
 */
package com.obromex.dcci.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obromex.dcci.R;
import com.obromex.dcci.projectionclasses.Categories;

import java.util.ArrayList;

public class CompanyDetailsCategoryAdapter extends BaseAdapter{
    private Context context;

    private ArrayList<Categories> categoriesArrayList;
    public ArrayList<Categories> arraylist = new ArrayList<>();
    /**
     * Keeps the caller's list object, so changes the caller makes to it appear after
     * notifyDataSetChanged.
     */
    public CompanyDetailsCategoryAdapter(Context context,ArrayList<Categories> categoriesArrayList){
        this.context = context;
        this.categoriesArrayList = categoriesArrayList;
        arraylist.addAll(categoriesArrayList);
    }
    @Override
    public int getCount() {
        return categoriesArrayList.size();
    }

    @Override
    public Object getItem(int i) {
        return categoriesArrayList.get(i);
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
            view = inflater.inflate(R.layout.view_list_textview,parent,false);
            holder.textViewCategories = (TextView) view.findViewById(R.id.textViewLabel);
            holder.textViewPhone = (TextView) view.findViewById(R.id.textViewPhone);

            view.setTag(holder);
        }else
            holder = (ViewHolder)view.getTag();

        String category = categoriesArrayList.get(position).getName().trim();
        holder.textViewCategories.setText(category);
        // The shared layout also has a phone field, hidden on every bind so category rows show
        // only the name.
        holder.textViewPhone.setVisibility(View.GONE);

        return view;
    }

    /**
     * Holds the two views of the shared row layout for reuse.
     */
    public class ViewHolder {
        TextView textViewCategories;
        TextView textViewPhone;
    }
}
