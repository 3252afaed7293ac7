/*
 * Adapts a list of strings for a Spinner using the platform simple_spinner_item layout. It
 * restyles the views the base ArrayAdapter builds: the closed spinner shows large bold white text,
 * and drop-down rows use smaller text in theme colours.
 */
package app.drive.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import lannero.drinkwaterreminder.hydration.watertracker.drinkwater.pro.R;

import app.util.AppUtils;

import java.util.List;

public class StringSpinnerAdapter extends ArrayAdapter<String> {


    public StringSpinnerAdapter(Context context, List<String> items) {
        super(context, android.R.layout.simple_spinner_item, items);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // The base class reuses convertView when given one; the TextView cast relies on
        // simple_spinner_item being a single TextView.
        View view = super.getDropDownView(position, convertView, parent);
        TextView textView = (TextView) view;
        // Sizes are in sp: 16 in the open list against 20 in the closed spinner.
        textView.setTextSize(16);
        textView.setTextColor(AppUtils.getThemeColor(parent.getContext(), R.attr.text_color_primary));
        // Text and background colours come from theme attributes, so drop-down rows follow the
        // current theme.
        view.setBackgroundColor(AppUtils.getThemeColor(parent.getContext(), android.R.attr.itemBackground));
        return view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        TextView textView = (TextView) view;
        textView.setTextSize(20);
        // The closed spinner's text is white whatever the theme.
        textView.setTextColor(view.getResources().getColor(R.color.white));
        ((TextView) view).setTypeface(Typeface.create("sans-serif-light", Typeface.BOLD));
        return view;
    }
}
