/*
 * Adapter for choosing an incident, with each row built from an IncidentSelectionModel, whose
 * toString gives the text ArrayAdapter shows. In the closed view, complete incidents are drawn in
 * gray and the rest in the primary text color. Drop-down rows only get their icon.
 */
package com.zalvidor.psx.capture.activity.capture.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import com.zalvidor.psx.capture.R;

import java.util.List;

public class IncidentSelectionAdapter extends ArrayAdapter<IncidentSelectionModel>
{
    private final int activeColor;
    private final int inactiveColor;

    public IncidentSelectionAdapter(@NonNull Context context, @LayoutRes int resource,
                                    @NonNull List<IncidentSelectionModel> objects)
    {
        super(context, resource, objects);
        activeColor = context.getColor(R.color.capture_primary_text_color);
        inactiveColor = context.getColor(R.color.text_gray);
    }

    /**
     * Returns the position of the first incident row whose id equals the given one, or -1 if none
     * does. Non-incident rows are skipped by the isIncident check even though their incidentId is
     * null.
     */
    public int getSelectionById(String id)
    {
        for (int i = 0; i < getCount(); i++)
        {
            IncidentSelectionModel model = getItem(i);

            if (model.isIncident && TextUtils.equals(id, model.incidentId))
            {
                return i;
            }
        }

        return -1;
    }

    @Override
    public View getView(int position,  View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);

        IncidentSelectionModel item = getItem(position);

        // A row view that is not a TextView is returned unchanged.
        if (view instanceof TextView)
        {
            TextView tv = (TextView)view;
            // The icon is set on every bind, including null, so a recycled view does not keep an
            // earlier row's icon.
            tv.setCompoundDrawablesWithIntrinsicBounds(null, null, item.icon, null);
            // Color is chosen on every bind as well, so a recycled row never keeps the gray of a
            // complete incident.
            tv.setTextColor(item.isComplete ? inactiveColor : activeColor);
        }

        return view;

    }

    @Override
    public View getDropDownView(int position,  View convertView, ViewGroup parent) {
        View view = super.getDropDownView(position, convertView, parent);

        IncidentSelectionModel item = getItem(position);

        if (view instanceof TextView)
        {
            TextView tv = (TextView)view;
            tv.setCompoundDrawablesWithIntrinsicBounds(null, null, item.icon, null);
        }

        return view;
    }
}
