/*
 * Shows packages with name, description, price and a radio button, and allows one choice at a
 * time. Tapping a row checks its radio and stores the tapped position in selected. It then redraws
 * all rows, so binding clears the previous choice, and passes the tapped PackageItem to the
 * ItemClickListener. That listener is called without a null check, so it must be set before the
 * first tap.
 */
package com.ralrerio.mca.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrerio.mca.R;
import com.ralrerio.mca.model.PackageItem;
import com.rey.material.widget.RadioButton;

import java.util.ArrayList;

/**
 * This is a single-choice list. The selected position starts at -1 (none, as the fragment has no
 * package picked yet) and is held by the adapter, not by the items.
 */
public class PackageAdapter extends RecyclerView.Adapter<PackageAdapter.PackageViewHolder> {
    private ArrayList<PackageItem> mListPackage;
    private ItemClickListener mItemClickListener;
    private int selected = -1;
    private Context mContext;

    public PackageAdapter(Context context, ArrayList<PackageItem> listPackage) {
        mContext = context;
        mListPackage = listPackage;
    }

    @Override
    public PackageAdapter.PackageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_list_package, parent, false);
        return new PackageViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final PackageViewHolder holder, final int position) {
        final PackageItem item = mListPackage.get(position);
        String name = item.getName();
        String description = item.getDescription();
        String price = item.getPrice();

        holder.tvPackageName.setText(name);
        holder.tvPackageDescription.setText(description);
        holder.tvPackageCost.setText(price);
        // Only the selected row is checked, whichever holder binds it.
        holder.radioSelect.setChecked(position == selected);

        // The listener is replaced on each bind and captures this row's position and item.
        holder.layoutPackage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks the tapped radio at once, and notifyDataSetChanged then rebinds every row
                // against the new selected value. Example: with row 1 selected and row 3 tapped,
                // selected becomes 3, and row 1 rebinds unchecked because 1 != 3.
                holder.radioSelect.setChecked(true);
                selected = position;
                notifyDataSetChanged();
                // Called last, so the adapter already records the new choice when the listener
                // runs.
                mItemClickListener.onItemClickListener(item);

            }
        });
    }

    @Override
    public int getItemCount() {
        return mListPackage.size();
    }

    public void setOnItemClickListener(final ItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }

    /**
     * Views are looked up once per holder. layoutPackage is the whole row and serves as the tap
     * target.
     */
    public class PackageViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout layoutPackage;
        public TextView tvPackageName;
        public TextView tvPackageDescription;
        public TextView tvPackageCost;
        public RadioButton radioSelect;

        public PackageViewHolder(View v) {
            super(v);
            layoutPackage = (RelativeLayout) v.findViewById(R.id.layoutItemListPackage);
            tvPackageName = (TextView) v.findViewById(R.id.tvItemPackageName);
            tvPackageDescription = (TextView) v.findViewById(R.id.tvItemPackageDescription);
            tvPackageCost = (TextView) v.findViewById(R.id.tvItemPackageCost);
            radioSelect = (RadioButton) v.findViewById(R.id.radioItemPackage);
        }
    }

    public interface ItemClickListener {
        void onItemClickListener(PackageItem packageItem);
    }
}
