/*
 * Shows the Size text of each entry as a list row. The constructor flags the first available entry
 * as selected. Text color marks the selected entry and greys out unavailable sizes.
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

public class QSSizeListAdapter extends ArrayAdapter<QSSizeM> {
    public List<QSSizeM> mItems;
    Context mContext;

    public QSSizeListAdapter(Context context, List<QSSizeM> objects) {

        super(context, 0, objects);
        mItems = objects;
        mContext = context;

        for (QSSizeM size :
                objects) {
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

        // Inflating with a null root drops the row layout's own root params, leaving the list to
        // apply its defaults.
        if (retView == null)
            retView = LayoutInflater.from(getContext()).inflate(R.layout.item_simple_list_wrap, null);

        TextView text = (TextView) retView.findViewById(android.R.id.text1);
        text.setText(item.SizeModel.Size);

        // Both branches set a color, so a recycled row does not carry over the previous item's
        // color.
        if (item.IsSelected)
            text.setTextColor(mContext.getResources().getColor(R.color.PR_01));
        else
            text.setTextColor(mContext.getResources().getColor(R.color.black_dark));

        // This check runs last so it wins over the selection color: a selected entry that is
        // unavailable still shows gray_medium.
        if (!item.SizeModel.IsAvailable) {
            text.setTextColor(mContext.getResources().getColor(R.color.gray_medium));
        }
        return retView;
    }
}
