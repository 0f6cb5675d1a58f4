/*
 * Binds each quick-shop group to a row for both the closed spinner and its drop-down, through one
 * bindRow that reuses a recycled row or inflates a new one.
 */
package com.seldevel.android.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.seldevel.android.R;
import com.seldevel.android.models.QSSizeM;

import java.util.List;

/**
 * First spinner of the quick-shop dialog: one row per group, shown by the group key that
 * AlertHelper stores in SizeModel.Variante2.
 */
public class VarianteSpinnerQSAdapter extends ArrayAdapter<QSSizeM> {
    public List<QSSizeM> mList;
    Activity mContext;

    public VarianteSpinnerQSAdapter(Activity context, List<QSSizeM> objects) {
        super(context, 0, objects);
        mList = objects;
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindRow(position, convertView);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bindRow(position, convertView);
    }

    private View bindRow(int position, View convertView) {
        QSSizeM item = getItem(position);
        View retView = convertView;

        // Inflated with no parent, so the layout's root layout parameters are not applied; a
        // recycled convertView is reused as it is.
        if (retView == null)
            retView = LayoutInflater.from(getContext()).inflate(R.layout.item_simple_list_wrap, null);

        TextView text = (TextView) retView.findViewById(android.R.id.text1);
        // Unlike SizeSpinnerQSAdapter, this row has no fallback when Variante2 is empty and is
        // never greyed: every group shows in black.
        text.setText(item.SizeModel.Variante2);
        text.setTextColor(mContext.getResources().getColor(R.color.black_dark));

        return retView;
    }
}
