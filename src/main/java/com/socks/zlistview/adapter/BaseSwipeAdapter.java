/*
 * Builds list rows that contain a ZSwipeItem. getView calls generateView only when no row is
 * offered for reuse. A reused row first has its swipe item shut at once, with no animation and no
 * listener calls. Either way, fillValues then binds the data for the position to the row.
 */
package com.socks.zlistview.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.socks.zlistview.widget.ZSwipeItem;

/**
 * 含有ZSwipeItem的列表适配器：子类创建并填充列表项，并给出其中ZSwipeItem的id
 */
public abstract class BaseSwipeAdapter extends BaseAdapter
{
    /**
     * Id of the ZSwipeItem inside the row made by generateView.
     */
    public abstract int getSwipeLayoutResourceId(int position);

    public abstract View generateView(int position, ViewGroup parent);

    public abstract void fillValues(int position, View convertView);

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View v = convertView;
        if (v == null)
        {
            v = generateView(position, parent);
        } else
        {
            // A reused row may have been left open for another item, so it starts closed.
            ZSwipeItem swipeItem = (ZSwipeItem) v.findViewById(getSwipeLayoutResourceId(position));
            // A row without a view under that id is filled as it is.
            if (swipeItem != null)
                swipeItem.close(false, false);
        }
        fillValues(position, v);
        return v;
    }
}
