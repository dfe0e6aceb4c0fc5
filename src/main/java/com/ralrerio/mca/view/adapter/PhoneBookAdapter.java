/*
 * Binds a list of ContactItem rows into swipeable RecyclerView rows that show a name, a locally
 * formatted number and a thumbnail avatar. Each row's swipe layout reveals a delete button from
 * the right edge. Tapping that button reports the holder's adapter position to the
 * DeleteItemListener, which must be registered through setOnDeleteButtonClickListener before any
 * tap. The adapter keeps the caller's list itself, so insert and remove change that same list,
 * closing any open swipe row before notifying the view.
 */
package com.ralrerio.mca.view.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.malinskiy.superrecyclerview.swipe.BaseSwipeAdapter;
import com.malinskiy.superrecyclerview.swipe.SwipeLayout;
import com.ralrerio.mca.R;
import com.ralrerio.mca.common.Constants;
import com.ralrerio.mca.database.ContactManager;
import com.ralrerio.mca.model.ContactItem;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class PhoneBookAdapter extends BaseSwipeAdapter<PhoneBookAdapter.PhoneBookViewHolder> {
    /**
     * Assigned by reference in the constructor, so insert and remove edit the caller's list, and
     * any outside change needs a matching notify call.
     */
    private ArrayList<ContactItem> mListContact;
    private Context mContext;
    private DeleteItemListener mItemDeleteListener;

    public interface DeleteItemListener{

       /**
        * Receives the adapter position of the row whose delete button was tapped; the adapter does
        * not remove the row here, so the listener decides whether to call remove.
        */
       void onItemDeleteListener(int position);
    }

    public PhoneBookAdapter(Context context, ArrayList<ContactItem> listContact) {
        this.mContext = context;
        mListContact = listContact;
    }

    @Override
    public PhoneBookViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_phone_book, parent, false);
        // The holder is final so the click listener below can read its position at tap time rather
        // than the position it had when it was created.
        final PhoneBookViewHolder viewHolder = new PhoneBookViewHolder(itemView);

        //swipe configuration
        SwipeLayout swipeLayout = viewHolder.swipeLayout;
        //set the direction
        swipeLayout.setDragEdge(SwipeLayout.DragEdge.Right);
        //Set how the SwipeLayout shows in relation to the View below
        swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);

        //Set double click listener here
        swipeLayout.setOnDoubleClickListener(new SwipeLayout.DoubleClickListener() {
            @Override
            public void onDoubleClick(SwipeLayout layout, boolean surface) {

            }
        });

        viewHolder.btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the button is tapped, so it follows rows that have
                // shifted since binding; the listener field is also read at this moment and has to
                // be set by then.
                mItemDeleteListener.onItemDeleteListener(viewHolder.getPosition());
            }
        });
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(PhoneBookViewHolder holder, int position) {
        // The swipe item manager tracks the open row through the bound holders.
        super.onBindViewHolder(holder, position);
        ContactItem contact = mListContact.get(position);
        String name = contact.getName();
        // A row with an empty name falls back to the phone number as its title, so the number then
        // appears on both lines.
        if (name.length() != 0) {
            holder.tvName.setText(contact.getName());
        } else {
            holder.tvName.setText(contact.getPhoneNumber());
        }
        // Drops as many leading characters as the default country code has and puts a 0 in front;
        // a number shorter than that code makes substring throw.
        holder.tvPhoneNumber.setText("0" + contact.getPhoneNumber().substring(Constants.COUNTRY_CODE_DEFAULT.length()));

        //set avatar
        Bitmap bitmapAvatar = ContactManager.getInstance().getThumbnailPhotoBitmapByContactId(mContext, contact.getContactId());
        // When the lookup returns null the default drawable is set explicitly, so a recycled
        // holder never keeps the previous row's avatar.
        if (bitmapAvatar != null) {
            holder.imgAvatar.setImageBitmap(bitmapAvatar);
        } else {
            //set default avatar
            holder.imgAvatar.setImageResource(R.drawable.new_icon_avatar);
        }
    }

    @Override
    public int getItemCount() {
        return mListContact.size();
    }

    public void insert(ContactItem object, int position) {
        // Closing every open swipe row first keeps an open state from staying on a position that
        // another row shifts into.
        closeAllExcept(null);
        mListContact.add(position, object);
        notifyItemInserted(position);
    }

    public void remove(int position) {
        closeAllExcept(null);

        mListContact.remove(position);
        // Runs after the list entry is gone and before the notify call, so the swipe manager
        // closes that position before the view animates the removal.
        closeItem(position);
        notifyItemRemoved(position);
    }

    /**
     * Swipeable view holder for a phone book entry
     */
    public class PhoneBookViewHolder extends BaseSwipeAdapter.BaseSwipeableViewHolder {

        public TextView tvName;
        public TextView tvPhoneNumber;
        public CircleImageView imgAvatar;

        public Button btnDelete;

        public PhoneBookViewHolder(View v) {
            super(v);

            tvName = (TextView) v.findViewById(R.id.tvItemNotifyMeName);
            tvPhoneNumber = (TextView) v.findViewById(R.id.tvItemNotifyMeNumber);
            imgAvatar = (CircleImageView) v.findViewById(R.id.imgItemNotifyMeAvatar);

            btnDelete = (Button) v.findViewById(R.id.btnItemSwipeDeletePhoneBook);
        }
    }

    public void setOnDeleteButtonClickListener(DeleteItemListener itemDeleteListener) {
        mItemDeleteListener = itemDeleteListener;
    }
}
