/*
 * Adapter for the action bar's list spinner: the closed spinner shows the selected item in white
 * text, and each drop-down row is a checked text row on a light grey background.
 */
package my.mobi.android.apps4u.btfiletransfer.filebrowser;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.List;

import my.mobi.android.apps4u.btfiletransfer.R;

/**
 * Items are shown by their toString().
 */
public class SpinnerArrayAdapter<T> extends ArrayAdapter<T> {

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not used; the cast holds because
        // this platform layout's root is a CheckedTextView.
        CheckedTextView view = (CheckedTextView) LayoutInflater.from(getContext()).inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
        view.setText(getItem(position).toString());
        view.setBackgroundResource(R.color.light_grey);
        return view;
    }


    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        TextView view = (TextView) LayoutInflater.from(getContext()).inflate(android.R.layout.simple_spinner_item, parent, false);
        view.setText(getItem(position).toString());
        // The text colour is set in code on each call, while the drop-down rows keep the layout's
        // own colour.
        view.setTextColor(ContextCompat.getColor(getContext(), android.R.color.white));
        return view;
    }



    SpinnerArrayAdapter(Context context, int resource, List<T> objects) {
        super(context, resource, objects);
    }
}
