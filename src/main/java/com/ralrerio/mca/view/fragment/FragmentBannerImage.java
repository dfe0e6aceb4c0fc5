/*
 * Shows a single banner image decoded from a file path passed in the fragment arguments.
 * newInstance stores the path under "content" and onCreate reads it back. onCreateView inflates
 * the layout and finds the image view before decoding and showing the file, because initData uses
 * the imgBanner that initUI sets.
 */
package com.ralrerio.mca.view.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralrerio.mca.R;
import com.ralrerio.mca.view.widget.ResizableImageView;

public class FragmentBannerImage extends Fragment {
    private View parentView;

    private String imagePath;
    private ResizableImageView imgBanner;
    private String TAG = FragmentBannerImage.class.getSimpleName();
    private Bitmap bitmap;

    /**
     * Use this factory rather than the constructor: onCreate reads the path from the arguments
     * bundle and fails when no bundle was set.
     */
    public static FragmentBannerImage newInstance(String content) {
        FragmentBannerImage fragmentBanner = new FragmentBannerImage();
        Bundle args = new Bundle();
        args.putString("content", content);
        fragmentBanner.setArguments(args);
        return fragmentBanner;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imagePath = getArguments().getString("content");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable final Bundle savedInstanceState) {
        parentView = inflater.inflate(R.layout.fragment_banner_image, container, false);
        initUI();
        initData();
        return parentView;
    }

    private void initUI() {
        imgBanner = (ResizableImageView) parentView.findViewById(R.id.imgHomeBanner);
    }

    private void initData() {
        // The file is decoded again on each view creation; BitmapFactory returns null for a file
        // it cannot decode, which leaves the image view empty.
        bitmap = BitmapFactory.decodeFile(imagePath);
        imgBanner.setImageBitmap(bitmap);
    }
}
