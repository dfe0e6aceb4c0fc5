/*
 * Feeds image pages to a ViewPager through RecyclingPagerAdapter, reusing ResizableImageView pages
 * through a tagged ViewHolder. Each list entry is a path: default banners are read from the app's
 * assets, and all other entries are decoded from files. With infinite looping on, the pager is
 * told there are Integer.MAX_VALUE pages, and each page number wraps onto the list by modulo.
 */
package com.ralrerio.mca.view.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;

import com.ralrerio.mca.view.widget.ResizableImageView;
import com.ralrerio.mca.view.widget.recycle.RecyclingPagerAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class ImagePagerAdapter extends RecyclingPagerAdapter {
    private Context mContext;
    private ArrayList<String> mListImage;
    private boolean isInfiniteLoop;

    public ImagePagerAdapter(Context context, ArrayList<String> listImage) {
        this.mListImage = listImage;
        this.mContext = context;
        isInfiniteLoop = false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup container) {
        ViewHolder holder;
        // A new page gets a fresh ResizableImageView with its holder stored as the tag, and a
        // recycled page reuses that holder.
        if (convertView == null) {
            convertView = new ResizableImageView(mContext, null);
            holder = new ViewHolder();
            holder.imageView = (ResizableImageView) convertView;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String uri = mListImage.get(getPosition(position));
        try {
            Bitmap bm = null;
            // Default banners ship in assets, the others are files on disk
            if (uri.contains("banner_default")) {
                InputStream stream = mContext.getAssets().open(uri);
                bm = BitmapFactory.decodeStream(stream);
                stream.close();
            } else {
                bm = BitmapFactory.decodeFile(uri);
            }
            // If decoding returns null, the image is cleared rather than keeping the recycled
            // view's previous picture. Only the asset stream throws IOException; a bad file path
            // just yields null.
            holder.imageView.setImageBitmap(bm);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return convertView;
    }

    @Override
    public int getCount() {
        // Infinite mode reports the largest int so the user can keep swiping, and getPosition maps
        // each page back onto the real list.
        return isInfiniteLoop ? Integer.MAX_VALUE : mListImage.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "Page " + position;
    }

    private int getPosition(int position) {
        // Example with three images: page 7 maps to 7 % 3 = 1, the second image.
        return isInfiniteLoop ? position % mListImage.size() : position;
    }

    public boolean isInfiniteLoop() {
        return isInfiniteLoop;
    }

    /**
     * Returns this so the call can be chained onto the constructor. It does not notify the pager
     * that the page count has changed.
     */
    public ImagePagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
        this.isInfiniteLoop = isInfiniteLoop;
        return this;
    }

    private static class ViewHolder {
        ResizableImageView imageView;
    }
}
