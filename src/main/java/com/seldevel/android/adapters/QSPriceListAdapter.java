/*
 * Shows the Price of each size entry as one list row, reusing recycled rows when the list offers
 * them. The constructor flags the first entry whose size is available as selected and stops there.
 * When no entry is available nothing is flagged, and flags already set on other entries are left
 * unchanged.
 */
package com.seldevel.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.seldevel.android.R;
import com.seldevel.android.models.QSSizeM;

import java.util.List;

public class QSPriceListAdapter extends ArrayAdapter<QSSizeM> {
    public List<QSSizeM> mItems;
    Context mContext;

    public QSPriceListAdapter(Context context, List<QSSizeM> objects) {
        super(context, 0, objects);
        mItems = objects;
        mContext = context;

        for (QSSizeM size :
                objects) {
            // The entries are changed in place, so the caller's objects keep the IsSelected flag.
            if (size.SizeModel.IsAvailable) {
                size.IsSelected = true;
                break;
            }

        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        QSSizeM item = getItem(position);

        View retView = convertView;
        if (retView == null)
            retView = LayoutInflater.from(getContext()).inflate(R.layout.item_simple_list_wrap, null);

        TextView text = (TextView) retView.findViewById(android.R.id.text1);
        text.setText(item.SizeModel.Price);

        // Both branches set a color, so a recycled row never keeps the color of the item it showed
        // before.
        if (item.IsSelected)
            text.setTextColor(mContext.getResources().getColor(R.color.PR_01));
        else
            text.setTextColor(mContext.getResources().getColor(R.color.black_dark));


        return retView;
    }
}
