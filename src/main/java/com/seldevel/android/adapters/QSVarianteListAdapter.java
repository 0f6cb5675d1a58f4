/*
 * Shows the Variante2 text of each entry as a list row, coloring the selected entry with PR_01.
 * The constructor flags the first entry whose size is available as selected. If no entry is
 * available, nothing is flagged, and earlier flags stay as they are.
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

public class QSVarianteListAdapter extends ArrayAdapter<QSSizeM> {
    public List<QSSizeM> mItems;
    Context mContext;

    public QSVarianteListAdapter(Context context, List<QSSizeM> objects) {
        super(context, 0, objects);
        mItems = objects;
        mContext = context;

        for (QSSizeM size :
                objects) {
            // The break leaves at most one entry newly flagged, and that flag is written into the
            // caller's own objects.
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
        text.setText(item.SizeModel.Variante2);

        // Setting a color in both branches keeps recycled rows from showing a stale highlight.
        if (item.IsSelected)
            text.setTextColor(mContext.getResources().getColor(R.color.PR_01));
        else
            text.setTextColor(mContext.getResources().getColor(R.color.black_dark));


        return retView;
    }
}
