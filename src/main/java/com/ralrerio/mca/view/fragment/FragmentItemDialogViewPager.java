/*
 * Shows one missed-call page inside a dialog's pager: the caller's name, number, last call time,
 * call count, an SMS marker, a photo and, behind a preference switch, a list of the single call
 * times. The page item comes from the factory's fields or, after the system rebuilds the fragment,
 * from its arguments. onCreateView then finds the views, fills them from the item, and registers a
 * receiver that re-applies the detail switch. That receiver lives from onCreateView until
 * onDestroyView, on the activity taken as context in onCreateView.
 */
package com.ralrerio.mca.view.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrerio.mca.R;
import com.ralrerio.mca.common.Constants;
import com.ralrerio.mca.database.ContactManager;
import com.ralrerio.mca.model.ContactItem;
import com.ralrerio.mca.model.PageCallItem;
import com.ralrerio.mca.util.PreferenceUtil;
import com.ralrerio.mca.util.TimeUtil;
import com.ralrerio.mca.view.adapter.DetailMissCallAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class FragmentItemDialogViewPager extends Fragment {

	/**
	 * Arguments key for the page item; its text differs from the constant's name, so any other
	 * code reading the bundle must use this constant, not a literal.
	 */
	public static final String EXTRA_PAGE_CALL = "EXTRA_MESSAGE";

	private static final String TAG = FragmentItemDialogViewPager.class.getSimpleName();
	private CircleImageView imgAvatar;
	private TextView tvName;
	private TextView tvPhoneNumber;
	private TextView tvCountMissCall;
	private TextView tvLastCall;
	private ContactItem contact;
	private Context mContext;
	private View parentView;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private PageCallItem pageCall;
	private ImageAware imageAware;
	/**
	 * Each fragment gets its own listener, but the set of URIs already faded in is static and so
	 * shared by all pages in the process.
	 */
	private ImageLoadingListener avatarListener = new ImageDisplayListener();
	private DetailMissCallAdapter mAdapter;
	private ListView lvDetail;
	private RelativeLayout layoutListDetail;
	private String avatar;
	private ImageView iconFromSms;
	private BroadcastReceiver mReceiver;

	/**
	 * The item and context are kept in fields, and the item also in the arguments bundle, from
	 * which a fragment that the system rebuilds takes it again.
	 */
	public static final FragmentItemDialogViewPager newInstance(Context context,
			PageCallItem pageCall) {
		FragmentItemDialogViewPager f = new FragmentItemDialogViewPager();

		Bundle bundle = new Bundle();
		bundle.putParcelable(EXTRA_PAGE_CALL, pageCall);
		f.pageCall = pageCall;
		f.mContext = context;
		f.setArguments(bundle);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.item_dialog_pager, container, false);
		// Rebuilt by the system (rotation, process death), the fragment has neither field set.
		if (pageCall == null)
			pageCall = getArguments().getParcelable(EXTRA_PAGE_CALL);
		// Replaces any context passed to newInstance with the host activity, which the receiver is
		// then registered on and unregistered from.
		mContext = getActivity();
		initUI();
		initData();
		initReceiver();
		return parentView;
	}

	private void initUI() {
		imgAvatar = (CircleImageView) parentView.findViewById(R.id.itemDialogImgAvatar);
		tvName = (TextView) parentView.findViewById(R.id.itemDialogTvName);
		tvPhoneNumber = (TextView) parentView.findViewById(R.id.itemDialogTvPhoneNumber);
		tvCountMissCall = (TextView) parentView.findViewById(R.id.itemDialogTvCountMissCall);
		tvLastCall = (TextView) parentView.findViewById(R.id.itemDialogTvLastCall);
		lvDetail = (ListView) parentView.findViewById(R.id.lvDialogDetail);
		layoutListDetail = (RelativeLayout) parentView.findViewById(R.id.layoutDialogListDetail);
		iconFromSms = (ImageView) parentView.findViewById(R.id.itemDialogIconFromSms);

		// The default avatar drawable stands in while loading, for an empty URI and on failure;
		// images are cached in memory and on disk, EXIF orientation is honoured, no down-scaling
		// is done, and the large corner radius of 1000 rounds the bitmap's corners.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.new_icon_avatar)
				.showImageForEmptyUri(R.drawable.new_icon_avatar)
				.showImageOnFail(R.drawable.new_icon_avatar)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(1000))
				.imageScaleType(ImageScaleType.NONE)
				.build();
	}

	private void initData() {
		contact = pageCall.getContact();
		// The detail list starts shown or hidden from the stored preference; the receiver below
		// re-reads the same key when told it changed.
		if (PreferenceUtil.getBoolean(mContext, "prefs_is_show_dialog_detail")) {
			layoutListDetail.setVisibility(View.VISIBLE);
		} else {
			layoutListDetail.setVisibility(View.GONE);
		}
		if (pageCall.isSms()) {
			iconFromSms.setVisibility(View.VISIBLE);
		} else {
			iconFromSms.setVisibility(View.GONE);
		}
		// A contact id of 0 is treated as a caller with no contact entry: the stored name is shown
		// if it is non-empty, else the not-in-contact text, and the avatar URI is set empty.
		if (contact.getContactId() != 0) {
			tvName.setText(contact.getName());
			avatar = contact.getAvatarUri();
		} else {
			if (contact.getName().length() == 0) {
				tvName.setText(getResources().getString(R.string.text_not_in_contact));
			} else {
				tvName.setText(contact.getName());
			}
			avatar = "";
		}
		// Drops as many leading characters as the default country code has and puts a 0 in front,
		// so the stored number must be at least that long or substring throws; with a
		// three-character code, the number +12345 would show as 0345.
		String phoneNumber = pageCall.getPhoneNumber()
				.substring(Constants.COUNTRY_CODE_DEFAULT.length());
		tvPhoneNumber.setText("0" + phoneNumber);
		tvLastCall.setText(TimeUtil.smartConvertLongToDateTime(mContext,pageCall.getLastTime(), true));
		tvCountMissCall.setText("(" + pageCall.getCallCount() + ")");

		// The photo falls back in three steps: the contact's large photo, then its thumbnail, then
		// the bundled default avatar drawable.
		Bitmap bitmapAvatar = ContactManager.getInstance().
				getLargePhotoBitmapByContactId(mContext, contact.getContactId());
		if (bitmapAvatar != null) {
			imgAvatar.setImageBitmap(bitmapAvatar);
		} else {
			Bitmap bm = ContactManager.getInstance().getThumbnailPhotoBitmapByContactId(mContext, contact.getContactId());
			if (bm != null) {
				imgAvatar.setImageBitmap(bm);
			} else {
				imgAvatar.setImageDrawable(getResources().getDrawable(R.drawable.new_icon_avatar));
			}
		}

		// The adapter lists the item's individual call times under the summary.
		mAdapter = new DetailMissCallAdapter(mContext, pageCall.getListTime());
		lvDetail.setAdapter(mAdapter);
	}

	private void initReceiver() {
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Visibility is read from the preference, not from the intent, so a sender must
				// save the preference before broadcasting this action.
				if (intent.getAction().equals("action_show_hide_dialog_detail")) {
					if (PreferenceUtil.getBoolean(mContext, "prefs_is_show_dialog_detail")) {
						layoutListDetail.setVisibility(View.VISIBLE);
					} else {
						layoutListDetail.setVisibility(View.GONE);
					}
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_show_hide_dialog_detail");
		// This is registered on the stored context, so it stays live until onDestroyView
		// unregisters it from that same context. The two calls must stay paired.
		mContext.registerReceiver(mReceiver,filter);
	}

	/**
	 * Fades an image in over 500 ms the first time its URI finishes loading in this process; later
	 * loads of the same URI appear at once, and a null bitmap does nothing.
	 */
	private static class ImageDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static, so one list serves every listener instance; each distinct URI is added once, on
		 * its first fade.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	// Get uri from Bitmap avatar
	private Uri getImageUri(Context inContext, Bitmap inImage) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
		// Writes the bitmap as a new entry in the shared media store titled Title and turns the
		// string it returns into a Uri.
		String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
		return Uri.parse(path);
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mContext.unregisterReceiver(mReceiver);
	}
}
