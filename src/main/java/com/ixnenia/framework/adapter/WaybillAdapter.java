/*
 * Supplies list rows for waybill tracking entries parsed from a JSON array. updateWaybillTracks
 * builds a new WaybillTrack array and swaps it in only if every element parses. It does not notify
 * the list, so the caller must trigger a refresh. getView inflates a row or reuses a recycled one
 * through a ViewHolder, and marks position 0 as the current step.
 */
package com.ixnenia.framework.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnenia.framework.R;
import com.ixnenia.framework.model.WaybillTrack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WaybillAdapter extends BaseAdapter {

    /**
     * Caches the two text views so a recycled row does not repeat findViewById for them.
     */
    private static class ViewHolder {
        TextView time;
        TextView context;
    }

    private Context mContext;
    private WaybillTrack[] mWaybillTracks;

    public WaybillAdapter(Context context) {
        super();
        this.mContext = context;
        // Starting with an empty array makes getCount return 0 before the first update, instead of
        // failing on null.
        mWaybillTracks = new WaybillTrack[0];
    }

    public boolean updateWaybillTracks(JSONArray jsonWaybillTracks) {

        boolean bRet = false;
        // An empty JSON array gives zero tracks and still returns true.
        int num = jsonWaybillTracks.length();
        WaybillTrack[] waybillTracks = new WaybillTrack[num];

        try {
            for (int i = 0; i < num; ++i) {
                JSONObject jsonWaybillTrack = jsonWaybillTracks.getJSONObject(i);
                waybillTracks[i] = new WaybillTrack(jsonWaybillTrack);
            }

            // The swap comes after the loop, so a parse failure on any element keeps the previous
            // tracks and returns false.
            mWaybillTracks = waybillTracks;
            bRet = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return bRet;
    }

    @Override
    public int getCount() {
        return mWaybillTracks.length;
    }

    @Override
    public Object getItem(int position) {
        return mWaybillTracks[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_waybill_track_list, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.time = (TextView) convertView.findViewById(R.id.tv_item_time);
            viewHolder.context = (TextView) convertView.findViewById(R.id.tv_item_context);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        WaybillTrack waybillTrack = mWaybillTracks[position];
        viewHolder.time.setText(waybillTrack.getTime());
        viewHolder.context.setText(waybillTrack.getContext());

        // Row 0 turns green with the current-step spot, and every other row is set back to black
        // with the old spot. Both branches set color and image because a recycled view may still
        // carry the other style.
        if (0 == position) {
            int color = mContext.getResources().getColor(R.color.MediumSeaGreen);
            viewHolder.time.setTextColor(color);
            viewHolder.context.setTextColor(color);

            // The spot image is not held in the ViewHolder, so it is looked up on each bind.
            ImageView spotImage = (ImageView)convertView.findViewById(R.id.iv_waybill_spot);
            spotImage.setImageResource(R.drawable.bg_waybill_cur);
        } else {
            int color = Color.BLACK;
            viewHolder.time.setTextColor(color);
            viewHolder.context.setTextColor(color);

            ImageView spotImage = (ImageView)convertView.findViewById(R.id.iv_waybill_spot);
            spotImage.setImageResource(R.drawable.bg_waybill_old);
        }

        return convertView;
    }
}
