/*
 * Shows the missed-call history as a RecyclerView list in which rows with a page id of -1 are date
 * headers and all other rows are call entries with name, avatar, last-call time and call count.
 * onBindViewHolder reads each PageCallItem, fills the row and wires four click callbacks that pass
 * the item to the listeners set through the setOn methods. Row selection is kept in a
 * SparseBooleanArray keyed by adapter position. addData and removeData shift those keys so
 * selections follow their items, while toggleSelection, selectAll and clearSelections change them
 * and redraw.
 */
package com.ralrerio.mca.view.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrerio.mca.R;
import com.ralrerio.mca.common.Constants;
import com.ralrerio.mca.database.ContactManager;
import com.ralrerio.mca.model.ContactItem;
import com.ralrerio.mca.model.PageCallItem;
import com.ralrerio.mca.util.TimeUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class HistoryMissCallRecycleAdapter extends RecyclerView.Adapter<HistoryMissCallRecycleAdapter.MissCallViewHolder> {
    /**
     * The caller's list, held by reference; addData, removeData and replaceData edit it in place,
     * so the caller sees those changes too.
     */
    private ArrayList<PageCallItem> mListPage;
    private ImageLoadingListener avatarListener;
    /**
     * Each listener must be set before its view can be tapped, because the click handlers call
     * them without a null check.
     */
    private ItemClickListener mItemClickListener;
    private ItemLongClickListener mItemLongClickListener;
    private CallItemClickListener mCallItemClickListener;
    private CallItemLongClickListener mItemCallLongClickListener;
    private Context mContext;
    private String avatar = "";
    private DisplayImageOptions options;
    private ImageAware imageAware;
    /**
     * Keys are the adapter positions of selected rows. A key exists only while its row is
     * selected, because deselecting deletes the key rather than storing false, so size() is the
     * selection count.
     */
    private SparseBooleanArray selectedItems;
    /**
     * Set only by selectAll and cleared only by clearSelections. Toggling single rows leaves it
     * alone, so after every row has been tapped by hand, selectAll still selects rather than
     * clears.
     */
    private boolean isSelectedAll = false;

    public HistoryMissCallRecycleAdapter(Context context, ArrayList<PageCallItem> listPage) {
        mContext = context;
        mListPage = listPage;
        selectedItems = new SparseBooleanArray();

        // Image loader settings: the default avatar is shown while loading, for an empty URI and
        // on failure. Results are cached in memory and on disk, corners are rounded with radius
        // 1000, and images are not scaled.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.new_icon_avatar) // resource or drawable
                .showImageForEmptyUri(R.drawable.new_icon_avatar) // resource or drawable
                .showImageOnFail(R.drawable.new_icon_avatar) // resource or drawable
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(1000))
                .imageScaleType(ImageScaleType.NONE)
                .build();
        avatarListener = new ImageDisplayListener();
    }

    @Override
    public HistoryMissCallRecycleAdapter.MissCallViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // One layout holds both the date header and the call content, and binding shows one and
        // hides the other, so a single view type serves both kinds of row.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_list_history_child, parent, false);
        return new MissCallViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MissCallViewHolder holder, final int position) {
        final PageCallItem pageCall = mListPage.get(position);
        final ContactItem contact = pageCall.getContact();
        // Restores the activated state from the selection map on every bind, since a recycled
        // holder may still show the state of the row it held before. Positions that are not in the
        // map read as false.
        holder.itemView.setActivated(selectedItems.get(position, false));
        // A page id of -1 marks a date header: only the date text is shown, and this branch
        // attaches no click listeners.
        if (pageCall.getPageId() == -1) {
            holder.layoutMissCall.setVisibility(View.GONE);
            holder.separateItemListHistory.setVisibility(View.GONE);
            holder.tvHeaderDate.setVisibility(View.VISIBLE);
            holder.tvHeaderDate.setText(pageCall.getDateString());
        } else {
            // The last row gets no separator line below it.
            if (position == mListPage.size() - 1) {
                holder.separateItemListHistory.setVisibility(View.GONE);
            } else {
                holder.separateItemListHistory.setVisibility(View.VISIBLE);
            }
            holder.layoutMissCall.setVisibility(View.VISIBLE);
            holder.tvHeaderDate.setVisibility(View.GONE);
            if (pageCall.isSms()) {
                holder.imgIconFromSms.setVisibility(View.VISIBLE);
            } else {
                holder.imgIconFromSms.setVisibility(View.GONE);
            }
            // A nonzero contact id means a phone contact. Its name is shown and its thumbnail is
            // looked up by id, with the default avatar used when the lookup returns null.
            if (contact.getContactId() != 0) {
                holder.tvName.setText(contact.getName());
                Bitmap bitmapAvatar = ContactManager.getInstance().getThumbnailPhotoBitmapByContactId(mContext, contact.getContactId());
                if (bitmapAvatar != null) {
                    holder.imgAvatar.setImageBitmap(bitmapAvatar);
                } else {
                    holder.imgAvatar.setImageResource(R.drawable.new_icon_avatar);
                }
            } else {
                holder.imgAvatar.setImageResource(R.drawable.new_icon_avatar);
                // With no name, the number is shown in local form: the first
                // Constants.COUNTRY_CODE_DEFAULT.length() characters are dropped and "0" is put in
                // front, which expects the stored number to begin with the default country code.
                if (contact.getName().length() == 0) {
                    holder.tvName.setText("0" + pageCall.getPhoneNumber().substring(Constants.COUNTRY_CODE_DEFAULT.length()));
                } else {
                    holder.tvName.setText(contact.getName());
                }
            }
            // Shows the localized last-call label followed by the last call time as formatted by
            // TimeUtil.
            holder.tvLastTime.setText(mContext.getResources().getString(R.string.text_last_call) + " " + TimeUtil.smartConvertLongToDateTime(mContext, pageCall.getLastTime(), false));
            holder.tvCallCount.setText("(" + pageCall.getCallCount() + ")");
            // Unread entries are drawn bold. Both branches set the typeface, so a recycled holder
            // never keeps bold text from an earlier row.
            if (!pageCall.isRead()) {
                setItemUnread(holder);
            } else {
                setItemRead(holder);
            }
            // Listeners are replaced on every bind and capture this row's PageCallItem, so each
            // callback receives the item shown at bind time.
            holder.btnCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCallItemClickListener.onCallItemClickListener(pageCall);
                }
            });

            holder.btnCall.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    mItemCallLongClickListener.onCallItemLongClickListener(pageCall);
                    // Returning true consumes the long press, so the view's normal click does not
                    // also fire.
                    return true;
                }
            });

            holder.layoutItemHistory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mItemClickListener.onItemClickListener(pageCall);
                }
            });

            holder.layoutItemHistory.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    mItemLongClickListener.onItemLongClickListener(pageCall);
                    return true;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mListPage.size();
    }

    private void setItemRead(HistoryMissCallRecycleAdapter.MissCallViewHolder holder) {
        holder.tvName.setTypeface(null, Typeface.NORMAL);
        holder.tvCallCount.setTypeface(null, Typeface.NORMAL);
        holder.tvLastTime.setTypeface(null, Typeface.NORMAL);
    }

    private void setItemUnread(HistoryMissCallRecycleAdapter.MissCallViewHolder holder) {
        holder.tvName.setTypeface(null, Typeface.BOLD);
        holder.tvCallCount.setTypeface(null, Typeface.BOLD);
        holder.tvLastTime.setTypeface(null, Typeface.BOLD);
    }

    /**
     * Each setter keeps one listener of its kind and replaces any listener set before.
     */
    public void setOnItemClickListener(final ItemClickListener itemViewHolderClickListener) {
        this.mItemClickListener = itemViewHolderClickListener;
    }

    public void setOnCallItemClickListener(final CallItemClickListener callItemClickListener) {
        this.mCallItemClickListener = callItemClickListener;
    }

    public void setOnCallItemLongClickListener(final CallItemLongClickListener callItemLongClickListener) {
        this.mItemCallLongClickListener = callItemLongClickListener;
    }

    public void setOnItemLongClickListener(final ItemLongClickListener itemLongClickListener) {
        this.mItemLongClickListener = itemLongClickListener;
    }

    /**
     * Holds the views of one row. Header and content views are both looked up once here, so
     * binding never searches the view hierarchy again.
     */
    public static class MissCallViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout layoutItemHistory,layoutMissCall;
        public TextView tvName;
        public TextView tvLastTime;
        public TextView tvCallCount;
        public TextView tvHeaderDate;
        public ImageView imgIconFromSms;
        public CircleImageView imgAvatar;
        public View separateItemListHistory;
        public RelativeLayout btnCall;

        public MissCallViewHolder(View v) {
            super(v);
            layoutItemHistory = (RelativeLayout) v.findViewById(R.id.layoutItemHistory);
            layoutMissCall = (RelativeLayout) v.findViewById(R.id.layoutItemContent);
            imgAvatar = (CircleImageView) v.findViewById(R.id.imgItemHistoryChildAvatar);
            imgIconFromSms = (ImageView) v.findViewById(R.id.imgItemHistoryChildFromSms);
            tvName = (TextView) v.findViewById(R.id.tvItemHistoryChildName);
            tvLastTime = (TextView) v.findViewById(R.id.tvItemHistoryChildLastTime);
            tvCallCount = (TextView) v.findViewById(R.id.tvItemHistoryChildCallCount);
            btnCall = (RelativeLayout) v.findViewById(R.id.btnItemHistoryChildCall);
            tvHeaderDate = (TextView) v.findViewById(R.id.tvItemHistoryChildDate);
            separateItemListHistory = v.findViewById(R.id.separateItemListHistory);
        }
    }

    public interface ItemClickListener {
        void onItemClickListener(PageCallItem pageCall);
    }

    public interface CallItemClickListener {
        void onCallItemClickListener(PageCallItem pageCall);
    }

    public interface CallItemLongClickListener {
        void onCallItemLongClickListener(PageCallItem pageCall);
    }

    public interface ItemLongClickListener {
        void onItemLongClickListener(PageCallItem pageCall);
    }

    /**
     * Inserts the item and moves selections at or after the position up by one, so the new item
     * starts unselected. For example, selected {3, 5} with an insert at 3 becomes {4, 6}.
     */
    public void addData(PageCallItem item, int position) {
        mListPage.add(position, item);
        shiftSelections(position, 1);
        notifyItemInserted(position);
    }

    /**
     * Drops the removed row's selection first, then shifts later keys down. For example, selected
     * {2, 5} with removal at 2 gives {5}, then {4}. Deleting first keeps key 2 from landing on
     * position 1.
     */
    public void removeData(int position) {
        mListPage.remove(position);
        selectedItems.delete(position);
        shiftSelections(position, -1);
        notifyItemRemoved(position);
    }

    /**
     * Selection is stored by position, so the selected rows at or after the changed position move
     * with their items.
     */
    private void shiftSelections(int from, int by) {
        // Builds a new map instead of changing keys in place, because moving keys inside the same
        // SparseBooleanArray while iterating over it would reorder its entries.
        SparseBooleanArray shifted = new SparseBooleanArray();
        for (int i = 0; i < selectedItems.size(); i++) {
            int pos = selectedItems.keyAt(i);
            shifted.put(pos >= from ? pos + by : pos, true);
        }
        selectedItems = shifted;
    }

    /**
     * Swaps the item at the position without touching the selection map, so the row keeps its
     * selected state.
     */
    public void replaceData(PageCallItem pageCallItem, int position) {
        mListPage.remove(position);
        mListPage.add(position, pageCallItem);
        notifyItemChanged(position);
    }

    /**
     * Header rows cannot be selected. For any other row, the selection flips and only that row is
     * redrawn.
     */
    public void toggleSelection(int pos) {
        if (mListPage.get(pos).getPageId() != -1) {
            if (selectedItems.get(pos, false)) {
                selectedItems.delete(pos);
            } else {
                selectedItems.put(pos, true);
            }
            notifyItemChanged(pos);
        }
    }

    /**
     * This toggles. The first call selects every non-header row, the next clears all selections.
     */
    public void selectAll() {
        if (isSelectedAll) {
            clearSelections();
        } else {
            // Header rows are skipped, so afterwards the selection count equals the number of
            // non-header rows.
            for (int pos = 0; pos < mListPage.size(); pos++) {
                if (mListPage.get(pos).getPageId() != -1) {
                    selectedItems.put(pos, true);
                }
            }
            isSelectedAll = true;
        }
        // Any row's activated state may have changed, so the whole list is redrawn.
        notifyDataSetChanged();
    }

    public void clearSelections() {
        selectedItems.clear();
        isSelectedAll = false;
        notifyDataSetChanged();
    }

    public int getSelectedItemCount() {
        return selectedItems.size();
    }

    /**
     * Returns the selected positions in ascending order, because SparseBooleanArray keeps its keys
     * sorted. The result is a new list.
     */
    public List<Integer> getSelectedItems() {
        List<Integer> items =
                new ArrayList<>(selectedItems.size());
        for (int i = 0; i < selectedItems.size(); i++) {
            items.add(selectedItems.keyAt(i));
        }
        return items;
    }

    /**
     * Plays a 500 ms fade-in the first time each URI finishes loading, then records the URI so
     * later loads of the same image appear without animation.
     */
    private static class ImageDisplayListener extends SimpleImageLoadingListener {
        /**
         * Static and synchronized, so every listener instance shares this record of shown URIs.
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
}
