/*
 * Puts a hint string in front of the given options, draws it in the hint color and makes it
 * unselectable. Position 0 therefore acts as a placeholder, and the real options start at position
 * 1.
 */
package com.caldalio.umabase.ui.adapters.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.caldalio.umabase.R;

public class HintTextArrayAdapter extends ArrayAdapter<String> {

    public HintTextArrayAdapter(Context context, int resource, String[] options, String hint) {
        super(context, resource, _buildOptions(options, hint));
    }

    private static String[] _buildOptions(String[] options, String hint) {
        // Always returns options.length + 1 entries with the hint first: options {"A","B"} with
        // hint "Choose" give {"Choose","A","B"}. A null or empty options array is first replaced
        // by {hint}, so the result is then {hint, hint}.
        if (options == null || options.length == 0) {
            options = new String[]{hint};
        }
        String[] newOptions = new String[options.length + 1];
        newOptions[0] = hint;
        System.arraycopy(options, 0, newOptions, 1, options.length);
        return newOptions;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View _v = super.getView(position, convertView, parent);
        TextView tv = (TextView) _v;
        // The color is set on every call because a recycled view may have last shown the other
        // kind of row.
        if (position == 0) {
            tv.setTextColor(parent.getContext().getResources().getColor(R.color.text_hint_light));
        } else {
            tv.setTextColor(parent.getContext().getResources().getColor(R.color.text_normal));
        }
        return _v;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        View _v = super.getDropDownView(position, convertView, parent);
        TextView tv = (TextView) _v;
        if (position == 0) {
            tv.setTextColor(parent.getContext().getResources().getColor(R.color.text_hint_light));
        } else {
            tv.setTextColor(parent.getContext().getResources().getColor(R.color.text_normal));
        }
        return _v;
    }

    @Override
    public boolean isEnabled(int position) {
        // Only the hint row is disabled; the drop-down still shows it, but it cannot be picked.
        return position > 0;
    }
}
