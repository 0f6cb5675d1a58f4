package com.seldevel.android.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.seldevel.android.R;
import com.seldevel.android.models.faqmodels.FaqItemM;

import java.util.ArrayList;

/**
 * Cells of the help grid, one per FAQ section, showing the section name. Clicks are handled by
 * the grid's item listener in Fragment_FAQService, by position.
 */
public class Adapter_Faq extends ArrayAdapter<FaqItemM> {

    Context mContext;

    public Adapter_Faq(Context context, ArrayList<FaqItemM> items) {
        super(context, 0, items);
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        if (v == null) {
            v = LayoutInflater.from(getContext()).inflate(R.layout.item_simple_list, parent, false);
        }

        TextView text = (TextView) v;
        text.setText(getItem(position).getName());
        text.setGravity(Gravity.CENTER);
        text.setTypeface(TypefaceUtils.semibold(mContext));

        return v;
    }
}
