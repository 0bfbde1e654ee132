/*
 * Fills the navigation drawer list, one row per Drawer entry showing its icon and title.
 */
package com.obromex.dcci.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obromex.dcci.R;
import com.obromex.dcci.projectionclasses.Drawer;

import java.util.ArrayList;

public class DrawerListAdapter  extends BaseAdapter{
    private Context context;
    private ArrayList<Drawer> arrayList;
    /**
     * Keeps the given list object and has no method to change it, so updates come from the caller
     * followed by notifyDataSetChanged.
     */
    public DrawerListAdapter(Context context, ArrayList<Drawer> arrayList){
        this.context = context;
        this.arrayList = arrayList;
    }

    /**
     * Static holder for the icon and title views of one drawer row. It is stored on the row
     * through setTag so recycled rows skip the lookups.
     */
    private static class ViewHolder{
        public ImageView imageViewDrawerIcon;
        public TextView textViewDrawerName;
    }
    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int i) {
        return arrayList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if(convertView == null){
            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.drawer_list_item,parent,false);
            holder.imageViewDrawerIcon = (ImageView) convertView.findViewById(R.id.imageViewDrawerIcon);
            holder.textViewDrawerName = (TextView) convertView.findViewById(R.id.textViewDrawerName);

            convertView.setTag(holder);
        }else
            holder = (ViewHolder)convertView.getTag();

        // getIcon supplies an int drawable resource id, not an image object.
        holder.imageViewDrawerIcon.setImageResource(arrayList.get(position).getIcon());
        holder.textViewDrawerName.setText(arrayList.get(position).getTitle());

        return convertView;
    }
}
