/*
 * Shows sort option strings as list rows and highlights the row whose index equals the static
 * positionFromAlertDialog.
 */
package com.seldevel.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.seldevel.android.CustomUI.OpenSansTextView;
import com.seldevel.android.R;

import java.util.ArrayList;

public class SortOptionAdapter extends ArrayAdapter<String> {

    public ArrayList<String> mItems;
    Context mContext;
    /**
     * Static, so every instance shares one value. It starts at 0, which highlights the first
     * option until it is changed. A change only shows once the list redraws its rows through
     * getView.
     */
    public static int positionFromAlertDialog = 0;


    public SortOptionAdapter(Context context, ArrayList<String> objects) {
        super(context, 0, objects);
        mItems = objects;
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String item = getItem(position);
        View retView = convertView;

        if (retView == null)
            retView = LayoutInflater.from(getContext()).inflate(R.layout.item_list_sortpopup, null);

        OpenSansTextView title=(OpenSansTextView)retView.findViewById(R.id.tvSortTitle);

        title.setText(item);

        if (position == positionFromAlertDialog)
                title.setTextColor(mContext.getResources().getColor(R.color.PR_01));
            else
                title.setTextColor(mContext.getResources().getColor(R.color.cc_black));


        return retView;
    }

}
