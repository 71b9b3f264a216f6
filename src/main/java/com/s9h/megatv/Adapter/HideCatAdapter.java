/*
 * Shows categories as checkboxes, checked when the category is visible and unchecked when it is
 * hidden. On every getView call it reloads the hidden-category list from CatDatabase, choosing the
 * table by the kind string passed in ("live", "vod" or "series", case ignored). It then marks the
 * row by looking up the category name prefixed with Constants.connectedServerName. The context
 * must be an Activity for inflation.
 */
package com.s9h.megatv.Adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import com.s9h.megatv.Constants;
import com.s9h.megatv.Databases.CatDatabase;
import com.s9h.megatv.R;

import java.util.Vector;

public class HideCatAdapter extends ArrayAdapter<String> {
    private static final String TAG = "CatCustomArrayAdapter";
    private Vector<String> values;
    private Vector<String> hideCats;
    private Context context;
    int layoutResourceId;
    CatDatabase catDatabase;

    String catIs;


    public HideCatAdapter(Context context, int layoutResourceId, Vector<String> values, String catsIs) {
        super(context, layoutResourceId, values);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.catIs = catsIs;
        catDatabase = new CatDatabase(context);
        hideCats = new Vector<>();
        this.values = values;

    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The hidden list is reloaded for each row, so every getView does a database read; if
        // catIs matches none of the three kinds, the cleared list stays empty and every box shows
        // checked.
        hideCats.clear();
        if (catIs.equalsIgnoreCase("live")) {
           hideCats = catDatabase.getCategoryData("cattable");
        }
        if (catIs.equalsIgnoreCase("vod")) {

            hideCats = catDatabase.getCategoryData("movietable");

        }
        if (catIs.equalsIgnoreCase("series")) {

            hideCats = catDatabase.getCategoryData("seriestable");
        }

        View row = convertView;
        final channelListDialogHolder holder;

        if (row == null) {

            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new channelListDialogHolder();
            holder.checkBox = (CheckBox) row.findViewById(R.id.cat_checkbox);

            row.setTag(holder);

        } else {
            holder = (channelListDialogHolder) row.getTag();
        }

        holder.checkBox.setText(values.get(position));
        // hidden categories are stored prefixed with the server name
        String dbCat = Constants.connectedServerName+values.get(position);
        // For example, with server name "A" and category "News", the box is unchecked only if the
        // table holds "ANews"; the same name under another server stays checked.
        if (hideCats.contains(dbCat)) {
            holder.checkBox.setChecked(false);

        } else
            holder.checkBox.setChecked(true);

        return row;
    }

    static class channelListDialogHolder {
        CheckBox checkBox;

    }

}
