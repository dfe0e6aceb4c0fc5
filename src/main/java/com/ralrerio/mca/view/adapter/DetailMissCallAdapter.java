/*
 * ArrayAdapter for a ListView of missed-call times: each Long timestamp becomes one row showing
 * that time as formatted by TimeUtil. getView reuses recycled rows through a ViewHolder stored as
 * the view's tag.
 */
package com.ralrerio.mca.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.ralrerio.mca.R;
import com.ralrerio.mca.util.TimeUtil;

import java.util.ArrayList;

public class DetailMissCallAdapter extends ArrayAdapter<Long> {

    private Context mContext;
    private ArrayList<Long> listTime;

    /**
     * This field is shared across calls and overwritten in every getView; it only carries the
     * holder of the row being built.
     */
    private ViewHolder holder = null;

    private class ViewHolder {
        public Button btn;
        public TextView tvTime;
    }

    public DetailMissCallAdapter(Context context, ArrayList<Long> list) {
        super(context, R.layout.item_list_detail_miss_call, list);
        this.listTime = list;
        this.mContext = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (convertView == null) {
            holder = new ViewHolder();
            // A new row is inflated only when no recycled view is offered. Its holder is kept in
            // the tag, so a later reuse skips the findViewById lookup.
            convertView = layoutInflater.inflate(R.layout.item_list_detail_miss_call, null);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tvItemDetailMissCallTime);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        long timestamp = listTime.get(position);
        // The stored Long is converted to display text with the flag set to true for every row.
        String strTime = TimeUtil.smartConvertLongToDateTime(mContext, timestamp, true);
        holder.tvTime.setText(strTime);

        return convertView;
    }
}
