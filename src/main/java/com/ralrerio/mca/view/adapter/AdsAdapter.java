/*
 * RecyclerView adapter that shows each AdsItem from the list given at construction as a card with
 * an image, title and time. onCreateViewHolder inflates item_ads into an AdsViewHolder, and
 * onBindViewHolder fills it, loading the image through the Volley ImageLoader obtained from
 * ElcController. A tap on a card reports its position to the listener registered with
 * setOnItemClickListener.
 */
package com.ralrerio.mca.view.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.lordetor.sdk.ElcController;
import com.ralrerio.mca.R;
import com.ralrerio.mca.model.AdsItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;

public class AdsAdapter extends RecyclerView.Adapter<AdsAdapter.AdsViewHolder> {

    private Context mContext;
    /**
     * The list is held by reference, not copied; getItemCount and onBindViewHolder read it
     * directly, so the caller's changes show once the adapter is notified.
     */
    private ArrayList<AdsItem> mListAds;
    private ItemClickListener mItemClickListener;
    private ImageLoader mImageLoader;

    private DisplayImageOptions options;

    public class AdsViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout layoutAds;
        public ImageView imgBackground;
        public TextView tvTitleAds;
        public TextView tvTimeAds;

        public AdsViewHolder(View v) {
            super(v);
            layoutAds = (RelativeLayout) v.findViewById(R.id.layoutItemAds);
            imgBackground = (ImageView) v.findViewById(R.id.imgItemAds);
            tvTitleAds = (TextView) v.findViewById(R.id.tvItemTitleAds);
            tvTimeAds = (TextView) v.findViewById(R.id.tvItemTimeAds);
        }
    }

    //Constructor
    public AdsAdapter(Context context ,ArrayList<AdsItem> listAds) {
        mContext = context;
        mListAds = listAds;
        // Image loading in onBindViewHolder goes through this Volley loader.
        mImageLoader = ElcController.getInstance().getImageLoader(mContext);

        // tạo tùy chọn hiển thị ảnh
        options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.new_place_holder) // resource or drawable
            .showImageForEmptyUri(R.drawable.new_place_holder) // resource or drawable
            .showImageOnFail(R.drawable.new_place_holder) // resource or drawable
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .displayer(new FadeInBitmapDisplayer(500))
            .build();
    }


    // Create new views (invoked by the layout manager)
    @Override
    public AdsAdapter.AdsViewHolder
    onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View itemView = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.item_ads, parent, false);

        return new AdsViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(AdsViewHolder holder, final int position) {
        // get element from your dataset at this position
        // replace the contents of the view with that element
        AdsItem item = mListAds.get(position);

        String urlImage = item.getImage();
        String title = item.getTitle();
        String time = item.getTime();

        // The same placeholder drawable serves as both the default and the error image, so a card
        // whose image is still loading or fails to load still shows a picture.
        mImageLoader.get(urlImage, ImageLoader.getImageListener(holder.imgBackground,
            R.drawable.new_place_holder,
            R.drawable.new_place_holder));

        holder.tvTitleAds.setText(title);
        holder.tvTimeAds.setText(time);

        // A new listener is set on every bind and replaces the one left from the view's previous
        // item, so the reported position matches the item bound last.
        holder.layoutAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This is called without a null check, so setOnItemClickListener must have been
                // called before any card is tapped.
                mItemClickListener.onItemClickListener(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mListAds.size();
    }

    /**
     * Receives the adapter position that was bound to the tapped card.
     */
    public interface ItemClickListener {
        public void onItemClickListener(int position);
    }

    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }
}
