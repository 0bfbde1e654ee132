/*
 * Shows trimmed category names, one per row, and narrows them with filter. The list handed in is
 * the one displayed, and filter clears and refills it in place. A separate copy of its starting
 * contents, taken in the constructor, is what every filter pass rebuilds from.
 */
package com.obromex.dcci.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obromex.dcci.R;
import com.obromex.dcci.beans.response.GetCategoryResponse;

import java.util.ArrayList;
import java.util.Locale;

public class CategoriesAdapter extends BaseAdapter {
    private Context context;
    ArrayList<GetCategoryResponse.DetailsBean> categoriesArrayList;
    /**
     * Snapshot of the full category list; because filter clears the displayed list, entries
     * dropped by one query can only come back from this copy.
     */
    public ArrayList<GetCategoryResponse.DetailsBean> arraylist = new ArrayList<>();

    public CategoriesAdapter(Context context, ArrayList<GetCategoryResponse.DetailsBean> categoriesArrayList) {
        this.context             = context;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflator     = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView                 = inflator.inflate(R.layout.view_categories_list_items, parent, false);

            viewHolder.textViewCategories = (TextView) convertView.findViewById(R.id.textViewCategoriesName);
            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Trimming affects only the displayed text; filter matches on the untrimmed name.
        String categoriesName = categoriesArrayList.get(position).getName().trim();
        // Setting all values in listview
        viewHolder.textViewCategories.setText(categoriesName);

        return convertView;
    }

    public class ViewHolder {
        TextView textViewCategories;
    }

    /**
     * Case-insensitive substring match in the default locale; for example "to" keeps "Auto Parts"
     * and "Photography". An empty query restores every snapshot entry in its original order.
     */
    public void filter(String charString) {
        charString = charString.toLowerCase(Locale.getDefault());

        categoriesArrayList.clear();

        if (charString.length() == 0) {
            categoriesArrayList.addAll(arraylist);
        }
        else {
            for (GetCategoryResponse.DetailsBean wp : arraylist) {
                if (wp.getName().toLowerCase(Locale.getDefault()).contains(charString)) {
                    categoriesArrayList.add(wp);
                }
            }
        }

        // Tells the attached list view to redraw from the refilled list.
        notifyDataSetChanged();
    }
}
