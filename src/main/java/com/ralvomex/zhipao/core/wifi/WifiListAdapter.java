/*
 * Backs a list view with Wi-Fi scan results. Items accumulate through addWifiList until clear
 * empties them, and each change calls notifyDataSetChanged. getView recycles row views through a
 * ViewHolder and shows each item's SSID plus a signal icon whose level comes from the item's
 * signal string.
 */
package com.ralvomex.zhipao.core.wifi;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvomex.zhipao.R;
import com.ralvomex.zhipao.core.wifi.model.ScanResultItem;

import java.util.ArrayList;
import java.util.List;

public class WifiListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<ScanResultItem> wifiList;

    public WifiListAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        wifiList = new ArrayList<>();
    }

    public void clear() {
        wifiList.clear();
        notifyDataSetChanged();
    }

    /**
     * A null or empty list is ignored and triggers no refresh. Entries are appended without
     * removing duplicates.
     */
    public void addWifiList(List<ScanResultItem> wifiList) {
        if (wifiList != null && wifiList.size() > 0) {
            this.wifiList.addAll(wifiList);
            notifyDataSetChanged();
        }
    }

    /**
     * Returns null only when the list is empty. An out-of-range position throws
     * IndexOutOfBoundsException.
     */
    public ScanResultItem getWifiAt(int position) {
        if (wifiList != null && wifiList.size() > 0) {
            return wifiList.get(position);
        }
        return null;
    }

    @Override
    public int getCount() {
        return wifiList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the item; callers use getWifiAt for the ScanResultItem.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_wifi_list, parent, false);
            viewHolder = new ViewHolder(convertView);
            // The holder is stored as the view's tag, so recycled rows skip the findViewById
            // lookups.
            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if (wifiList != null && wifiList.size() > 0) {
            ScanResultItem result = wifiList.get(position);
            if (result != null) {
                viewHolder.ssidText.setText(result.getSsid());
                // The signal string must parse as an integer, or parseInt throws
                // NumberFormatException. calculateSignalLevel with 5 buckets yields a level from 0
                // to 4.
                int level = WifiManager.calculateSignalLevel(Integer.parseInt(result.getSignalLevel()), 5);
                Log.d(WifiListAdapter.class.getCanonicalName(), "getView: level = " + String.valueOf(level));
                // The image level selects which drawable level the signal icon shows.
                viewHolder.signalImage.setImageLevel(level);
            }
        }
        return convertView;
    }

    private class ViewHolder {
        TextView ssidText;
        ImageView signalImage;
        ViewHolder(View itemView) {
            ssidText = (TextView) itemView.findViewById(R.id.wifi_ssid_tv);
            signalImage = (ImageView)itemView.findViewById(R.id.wifi_signal_tv);
        }
    }

}
