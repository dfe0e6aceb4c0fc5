/*
 * Lists contacts in a RecyclerView, each row showing the name, the phone number in local form and
 * the contact thumbnail, with a delete button. Deletion is left to the caller: the button only
 * reports the row's position to the DeleteButtonClickListener. That listener is called without a
 * null check, so it must be set before any tap. The contact list belongs to the caller and is held
 * by reference.
 */
package com.ralrerio.mca.view.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrerio.mca.R;
import com.ralrerio.mca.common.Constants;
import com.ralrerio.mca.database.ContactManager;
import com.ralrerio.mca.model.ContactItem;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class NotifyMeAdapter extends RecyclerView.Adapter<NotifyMeAdapter.NotifyMeViewHolder> {
    private ArrayList<ContactItem> mListContact;
    private DeleteButtonClickListener mDeleteButtonClickListener;
    private Context mContext;

    public NotifyMeAdapter(Context context, ArrayList<ContactItem> listContact) {
        mContext = context;
        mListContact = listContact;
    }

    @Override
    public NotifyMeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_list_notify_me, parent, false);
        return new NotifyMeViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final NotifyMeViewHolder holder, final int position) {
        final ContactItem contact = mListContact.get(position);
        // An empty name falls back to the localized not-in-contacts text.
        if (contact.getName().length() != 0) {
            holder.tvName.setText(contact.getName());
        } else {
            holder.tvName.setText(mContext.getResources().getString(R.string.text_not_in_contact));
        }
        // The first Constants.COUNTRY_CODE_DEFAULT.length() characters are replaced by "0", which
        // expects every stored number to begin with the default country code.
        holder.tvPhoneNumber.setText("0" + contact.getPhoneNumber().substring(Constants.COUNTRY_CODE_DEFAULT.length()));
        // The thumbnail is looked up by contact id on each bind. A null result shows the default
        // avatar, so a recycled row never keeps another contact's photo.
        Bitmap bitmapAvatar = ContactManager.getInstance().getThumbnailPhotoBitmapByContactId(mContext, contact.getContactId());
        if (bitmapAvatar != null) {
            holder.imgAvatar.setImageBitmap(bitmapAvatar);
        } else {
            holder.imgAvatar.setImageResource(R.drawable.new_icon_avatar);
        }

        holder.btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports the position captured when this row was last bound, not the contact
                // itself. The value changes only when the row is bound again.
                mDeleteButtonClickListener.onItemClickListener(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mListContact.size();
    }

    public void setOnDeleteButtonClickListener(final DeleteButtonClickListener itemClickListener) {
        this.mDeleteButtonClickListener = itemClickListener;
    }

    public interface DeleteButtonClickListener {
        void onItemClickListener(int position);
    }

    /**
     * Looks up the row's views once. As an inner class, each holder also keeps a reference to its
     * adapter.
     */
    public class NotifyMeViewHolder extends RecyclerView.ViewHolder {
        public TextView tvName;
        public TextView tvPhoneNumber;
        public CircleImageView imgAvatar;
        public RelativeLayout btnDelete;

        public NotifyMeViewHolder(View v) {
            super(v);
            tvName = (TextView) v.findViewById(R.id.tvItemNotifyMeName);
            tvPhoneNumber = (TextView) v.findViewById(R.id.tvItemNotifyMeNumber);
            btnDelete = (RelativeLayout) v.findViewById(R.id.btnItemNotifyMeDelete);
            imgAvatar = (CircleImageView) v.findViewById(R.id.imgItemNotifyMeAvatar);
        }
    }
}
