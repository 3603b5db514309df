/*
 * Spinner adapter over CommonObject items that inflates a fresh row on every call. The closed view
 * shows each item's getTitle(); the dropdown shows getTitle2() when a dropdown layout has been
 * set, and otherwise reuses the closed view. The list passed in is kept and read by position.
 */
package com.dratalio.android.cartool;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.List;

public class SpinnerSimpleAdapter extends ArrayAdapter<CommonObject> {
    private List data;
    private LayoutInflater inflater;
    private int layoutID = 0;
    private int fieldID = 0;
    /**
     * Layout for dropdown rows; 0 means none was set.
     */
    private int fieldDropdownID = 0;
    private Method getTitleMethod = null;

    public SpinnerSimpleAdapter(Context context, int resource, List objects) {
        this(context, resource, 0, objects);
    }

    public SpinnerSimpleAdapter(Context context, int resource, int textViewResourceId, List objects) {
        super(context, resource, textViewResourceId, objects);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        data = objects;
        layoutID = resource;
        fieldID = textViewResourceId;

    }

    /**
     * Records the layout instead of passing it on to ArrayAdapter, because getDropDownView below
     * does its own inflating.
     */
    @Override
    public void setDropDownViewResource(int resource) {
        fieldDropdownID = resource;
    }


    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (fieldDropdownID == 0) {
            return getCustomView(position, convertView, parent);
        }
        // Inflates a new row on every call and ignores convertView; the root of this layout must
        // be a TextView.
        View row = inflater.inflate(fieldDropdownID, parent, false);
        String str = ((CommonObject) data.get(position)).getTitle2();
        ((TextView) row).setText(str);
        return row;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    public View getCustomView(int position, View convertView, ViewGroup parent) {
        String str = "";
        View row = inflater.inflate(layoutID, parent, false);
        TextView tv;
        // A text-field id of 0 means the whole inflated layout is the TextView.
        if (fieldID == 0) {
            tv = (TextView) row;
        } else {
            tv = row.findViewById(fieldID);
        }
        str = ((CommonObject) data.get(position)).getTitle();
        tv.setText(str);
        return row;
    }
}
