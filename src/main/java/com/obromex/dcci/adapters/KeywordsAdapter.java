/*
 * Lists keyword names as single-line rows using the same text-row layout as the category list,
 * with the phone field hidden.
 */
package com.obromex.dcci.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obromex.dcci.R;
import com.obromex.dcci.projectionclasses.Keywords;

import java.util.ArrayList;

public class KeywordsAdapter extends BaseAdapter {

    private Context context;

    private ArrayList<Keywords> keywordsArrayList;
    /**
     * Holds the caller's list object directly; there is no separate copy or filtering.
     */
    public KeywordsAdapter(Context context, ArrayList<Keywords> keywordsArrayList){
        this.context = context;
        this.keywordsArrayList = keywordsArrayList;
    }
    @Override
    public int getCount() {
        return keywordsArrayList.size();
    }

    @Override
    public Object getItem(int i) {
        return keywordsArrayList.get(i);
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
            holder.textViewLabel = (TextView) view.findViewById(R.id.textViewLabel);
            holder.textViewPhone = (TextView) view.findViewById(R.id.textViewPhone);

            view.setTag(holder);
        }else
            holder = (ViewHolder)view.getTag();

        String keyword = keywordsArrayList.get(position).getName().trim();
        holder.textViewLabel.setText(keyword);
        // The phone field is hidden on every bind so recycled rows never show it.
        holder.textViewPhone.setVisibility(View.GONE);

        return view;
    }

    public class ViewHolder {
        TextView textViewLabel;
        TextView textViewPhone;
    }
}
