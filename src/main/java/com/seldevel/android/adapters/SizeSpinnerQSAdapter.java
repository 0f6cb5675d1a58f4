package com.seldevel.android.adapters;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.seldevel.android.R;
import com.seldevel.android.models.SizeM;

import java.util.List;

/**
 * Second spinner of the quick-shop dialog: the sizes of one group (AlertHelper groups them by
 * Size), each shown by its Variante2, which is also what the dialog matches the selection by.
 * Unavailable entries are greyed, as in QSSizeListAdapter.
 */
public class SizeSpinnerQSAdapter extends ArrayAdapter<SizeM> {
    public List<SizeM> mList;
    Activity mContext;

    public SizeSpinnerQSAdapter(Activity context, List<SizeM> objects) {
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
        SizeM item = getItem(position);
        View retView = convertView;

        if (retView == null)
            retView = LayoutInflater.from(getContext()).inflate(R.layout.item_simple_list_wrap, null);

        TextView text = (TextView) retView.findViewById(android.R.id.text1);
        // An entry without a variant text falls back to its size.
        text.setText(!TextUtils.isEmpty(item.Variante2) ? item.Variante2 : item.Size);

        if (item.IsAvailable)
            text.setTextColor(mContext.getResources().getColor(R.color.black_dark));
        else
            text.setTextColor(mContext.getResources().getColor(R.color.gray_medium));

        return retView;
    }
}
