/*
 * Shows contacts in a RecyclerView where each row can be checked, and gives the first letter of
 * each name as the section title for a fast-scroll bar. Checked state lives in a
 * SparseBooleanArray keyed by adapter position, read on each bind and changed only through
 * toggleSelection and clearSelections. A tap on a row flips its checkbox on screen and hands the
 * contact to the ItemClickListener, which has to be set before the first tap.
 */
package com.ralrerio.mca.view.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.futuremind.recyclerviewfastscroll.SectionTitleProvider;
import com.ralrerio.mca.R;
import com.ralrerio.mca.common.Constants;
import com.ralrerio.mca.database.ContactManager;
import com.ralrerio.mca.model.ContactItem;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class PickContactAdapter extends RecyclerView.Adapter<PickContactAdapter.PickContactViewHolder> implements SectionTitleProvider {
    private ArrayList<ContactItem> mListContact;
    private Context mContext;
    private ItemClickListener mItemClickListener;

    public interface ItemClickListener{
        void onItemClickListener(ContactItem contactItem);
    }

    /**
     * Holds only selected positions: deselecting deletes the key instead of storing false, so
     * size() equals the number of selected rows. Keys are positions, so after inserting or
     * removing contacts they would point at different rows.
     */
    private SparseBooleanArray selectedItems;
    private int selected = 0;

    public PickContactAdapter(Context context, ArrayList<ContactItem> listContact) {
        this.mContext = context;
        mListContact = listContact;
        // The list size is only an initial capacity; the array starts with no entries, meaning
        // nothing is selected.
        selectedItems = new SparseBooleanArray(listContact.size());
    }

    @Override
    public PickContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_pick_contact, parent, false);
        return new PickContactViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final PickContactViewHolder holder, final int position) {
        final ContactItem contact = mListContact.get(position);
        String name = contact.getName();
        // Unlike the phone book rows, an unnamed contact here shows a fixed string resource
        // instead of its number.
        if (name.length() != 0) {
            holder.tvName.setText(contact.getName());
        } else {
            holder.tvName.setText(mContext.getResources().getString(R.string.text_not_in_contact));
        }
        // The leading characters, as many as the default country code is long, are cut and
        // replaced by 0; a number shorter than the code makes substring throw.
        holder.tvPhoneNumber.setText("0" + contact.getPhoneNumber().substring(Constants.COUNTRY_CODE_DEFAULT.length()));

        //set avatar
        Bitmap bitmapAvatar = ContactManager.getInstance().getThumbnailPhotoBitmapByContactId(mContext, contact.getContactId());
        if (bitmapAvatar != null) {
            holder.imgAvatar.setImageBitmap(bitmapAvatar);
        } else {
            //set default avatar
            holder.imgAvatar.setImageResource(R.drawable.new_icon_avatar);
        }

        // Both the checkbox and the activated state come from selectedItems, so a recycled holder
        // is reset to the stored selection for its new position, with false for any position never
        // stored.
        holder.checkBoxSelected.setChecked(selectedItems.get(position, false));
        holder.itemView.setActivated(selectedItems.get(position, false));

        holder.layoutItemPickContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // This flip changes only the checkbox view and leaves selectedItems untouched, so
                // the next bind shows whatever selectedItems holds for this position.
                holder.checkBoxSelected.setChecked(!holder.checkBoxSelected.isChecked());

                // The listener gets the ContactItem captured at bind time, not a position.
                mItemClickListener.onItemClickListener(contact);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mListContact.size();
    }

    @Override
    public String getSectionTitle(int position) {
        // Called by the fast-scroll widget for the row at a position; for example a contact named
        // "Anna" yields "A".
        String name = mListContact.get(position).getName();
        // contacts without a name have no first letter
        return name.length() > 0 ? name.substring(0, 1) : "";
    }


    public class PickContactViewHolder extends RecyclerView.ViewHolder {
        public TextView tvName;
        public TextView tvPhoneNumber;
        public CircleImageView imgAvatar;
        public CheckBox checkBoxSelected;

        public RelativeLayout layoutItemPickContact;

        public PickContactViewHolder(View v) {
            super(v);

            tvName = (TextView) v.findViewById(R.id.tvItemPickContactName);
            tvPhoneNumber = (TextView) v.findViewById(R.id.tvItemPickContactNumber);
            imgAvatar = (CircleImageView) v.findViewById(R.id.imgItemPickContact);
            checkBoxSelected = (CheckBox) v.findViewById(R.id.checkboxItemPickContact);

            layoutItemPickContact = (RelativeLayout) v.findViewById(R.id.layoutItemPickContact);
        }
    }

    public void setOnItemClickListener(ItemClickListener itemViewHolderClickListener) {
        mItemClickListener = itemViewHolderClickListener;
    }

    // This method will toggle the selection of items and notify adapter
    public void toggleSelection(int pos) {
        // A selected position is removed from the array and an unselected one is stored as true,
        // then only that row is rebound to show the new state.
        if (selectedItems.get(pos, false)) {
            selectedItems.delete(pos);
        } else {
            selectedItems.put(pos, true);
        }
        notifyItemChanged(pos);
    }

    public int getSelectedItemCount() {
        Log.d("ADAPTER", "Size: " + selectedItems.size());
        return selectedItems.size();
    }

    public List<Integer> getSelectedItems() {
        // Positions come out in ascending order because SparseBooleanArray keeps its keys sorted;
        // selecting 5 and then 2 gives [2, 5].
        List<Integer> items = new ArrayList<>(selectedItems.size());
        for (int i = 0; i < selectedItems.size(); i++) {
            items.add(selectedItems.keyAt(i));
        }
        return items;
    }

    public void clearSelections() {
        // Any row may have changed, so the whole data set is rebound instead of single items.
        selectedItems.clear();
        notifyDataSetChanged();
    }
}
