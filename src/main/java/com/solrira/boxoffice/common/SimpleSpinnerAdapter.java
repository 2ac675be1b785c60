/*
 * Spinner adapter that shows each seating plan area by its name, with one row layout for the
 * closed spinner and another for the dropdown list. Both views go through one helper that inflates
 * the chosen layout and fills its mainLabel text.
 */
package com.solrira.boxoffice.common;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solrira.boxoffice.R;
import com.solrira.boxoffice.api.SeatingPlanArea;

import java.util.List;

public class SimpleSpinnerAdapter extends ArrayAdapter<SeatingPlanArea> {

    /**
     * Taken from the Activity at construction, so the adapter needs an Activity rather than any
     * Context.
     */
    private LayoutInflater inflater;
    /**
     * Kept alongside the superclass copy so rows can read areas by position.
     */
    private List<SeatingPlanArea> data;

    public SimpleSpinnerAdapter(Activity context, int resource, List<SeatingPlanArea> objects) {
        super(context, resource, objects);
        this.data = objects;
        this.inflater = context.getLayoutInflater();
    }

    /**
     * A new row is inflated on every call, so the passed child view is not reused. The layout must
     * contain a TextView with id mainLabel, and the position must be within data.
     */
    public View getViewWithLayoutIdentifier(int layoutId, int position, View child, ViewGroup parent) {

        View v = inflater.inflate(layoutId, parent, false);
        TextView label = v.findViewById(R.id.mainLabel);

        label.setText(data.get(position).getAttributes().getName());

        return v;
    }

    @Override
    public View getView(int position, View child, ViewGroup parent) {
       return getViewWithLayoutIdentifier(R.layout.simple_spinner_row, position, child, parent);
    }

    @Override
    public View getDropDownView(int position, View child, ViewGroup parent) {
       return getViewWithLayoutIdentifier(R.layout.simple_spinner_row_dropdown, position, child, parent);
    }
}
