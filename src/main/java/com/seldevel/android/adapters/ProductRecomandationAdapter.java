/*
 * Feeds a RecyclerView with product recommendation cards. onCreateViewHolder inflates a card, and
 * the holder looks up its image and three text views once. onBindViewHolder then fills those views
 * from the list entry at that position. Every bind and count reads the list and context given to
 * the constructor. The context must be a MainActivity, because tapping a cover image casts it to
 * open the product details.
 */
package com.seldevel.android.adapters;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.seldevel.android.R;
import com.seldevel.android.models.ProductRecommandationModel;
import com.seldevel.android.windelbar.MainActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ProductRecomandationAdapter extends RecyclerView.Adapter<ProductRecomandationAdapter.RecomandationHolder> {

    /**
     * Kept by reference, not copied, so getItemCount and every bind see later changes to the
     * caller's list.
     */
    private ArrayList<ProductRecommandationModel> mRecomandationList;

    private Context mContext;

    public ProductRecomandationAdapter(ArrayList<ProductRecommandationModel> data, Context context) {
        this.mRecomandationList = data;
        this.mContext = context;
    }


    public class RecomandationHolder extends RecyclerView.ViewHolder {

        public ImageView coverImageView;
        public TextView title, price,oldPrice;

        public RecomandationHolder(View view) {

            super(view);

            // Each view is looked up once per holder, so binding a recycled holder needs no
            // findViewById calls.
            coverImageView = (ImageView) view.findViewById(R.id.productItem_thumbnail);
            title = (TextView) view.findViewById(R.id
                    .tvProductRecomName);
            price = (TextView) view.findViewById(R.id.tvProductRecomPrice);
            oldPrice = (TextView) view.findViewById(R.id.tvProductRecomOldPrice);

        }

    }

    @Override
    public RecomandationHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView adds the card to its parent itself. The
        // parent is still passed so the card's layout params apply.
        View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.product_recomandation_card, parent, false);

        return new RecomandationHolder(view);
    }

    @Override
    public void onBindViewHolder(ProductRecomandationAdapter.RecomandationHolder holder, final int position) {

        final ProductRecommandationModel product=mRecomandationList.get(position);
        // Picasso shows the placeholder until the image arrives, and a new request on a recycled
        // ImageView replaces the one made for its earlier item.
        Picasso.with(mContext).load(product.item.image_url).placeholder(ContextCompat.getDrawable(mContext, R.drawable
                .placeholder)).into(holder.coverImageView);

        holder.title.setText(product.item.name);

        holder.price.setText(mContext.getResources().getString(R.string.from_single_price) + " "+product.item
                .displayPrice);

        // No separator is added, so an originalPrice of "19,99" is shown directly followed by the
        // eur_title string.
        holder.oldPrice.setText(product.item.originalPrice + mContext.getResources().getString(R.string.eur_title));

        // The OR keeps the view's other paint flags, and every bind sets the flag, so the old
        // price is always struck through.
        holder.oldPrice.setPaintFlags(holder.oldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        holder.coverImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Toast.makeText(mContext, "position "+position, Toast.LENGTH_SHORT).show();

                Bundle PDbundle = new Bundle();
                // The item's sku goes into the bundle under both "arg_product_id" and
                // "arg_groupEan" before the bundle is handed to MainActivity.openProductDetails.
                PDbundle.putString("arg_product_id",product.item.sku);

                PDbundle.putString("arg_groupEan",product.item.sku);

                ((MainActivity) mContext).openProductDetails(PDbundle);
            }
        });
    }

    /**
     * Calling super routes partial updates into the two-argument onBindViewHolder, so every
     * payload leads to a full bind.
     */
    @Override
    public void onBindViewHolder(RecomandationHolder holder, int position, List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
    }

    /**
     * The base returns RecyclerView.NO_ID, so items have no stable ids.
     */
    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public int getItemCount() {
        return mRecomandationList.size();
    }
}
