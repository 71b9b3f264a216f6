/*
 * Shows one checkbox per category name of a single player-server section, the section chosen by
 * catsIs as "live", "vod" or "series" (case-insensitive). Each getView reloads the hidden names of
 * that section's PlayerCatDatabase table, then binds the row through a holder kept in the view's
 * tag. The box is ticked unless the server-prefixed name is among the hidden ones.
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
import com.s9h.megatv.Databases.PlayerCatDatabase;
import com.s9h.megatv.R;

import java.util.Vector;

/**
 * Checkbox list of one player-server section's categories, as HideCatAdapter does for Stalker.
 * A box is checked when its category is not hidden in PlayerCatDatabase.
 */
public class PlayerHideCatAdapter extends ArrayAdapter<String> {
    private Vector<String> values;
    /**
     * Replaced on each getView by the vector the database returns, not filled in place.
     */
    private Vector<String> hideCats;
    private Context context;
    int layoutResourceId;
    PlayerCatDatabase catDatabase;

    /**
     * Section key, read case-insensitively on every bind.
     */
    String catIs;


    public PlayerHideCatAdapter(Context context, int layoutResourceId, Vector<String> values, String catsIs) {
        super(context, layoutResourceId, values);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.catIs = catsIs;
        catDatabase = new PlayerCatDatabase(context);
        hideCats = new Vector<>();
        this.values = values;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Reloaded on every row so the boxes follow the database after each change.
        hideCats.clear();
        // If catIs matches none of the three keys, hideCats stays empty after clear, so every box
        // shows as checked.
        if (catIs.equalsIgnoreCase("live")) {
            hideCats = catDatabase.getCategoryData("catptable");
        }
        if (catIs.equalsIgnoreCase("vod")) {
            hideCats = catDatabase.getCategoryData("movieptable");
        }
        if (catIs.equalsIgnoreCase("series")) {
            hideCats = catDatabase.getCategoryData("seriesptable");
        }

        View row = convertView;
        final channelListDialogHolder holder;

        // A new row gets a holder so later binds of the recycled row skip findViewById.
        if (row == null) {

            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new channelListDialogHolder();
            holder.checkBox = (CheckBox) row.findViewById(R.id.cat_checkbox);

            row.setTag(holder);

        } else {
            holder = (channelListDialogHolder) row.getTag();
        }

        // Set on every bind because a recycled row may still carry another category's text and
        // tick.
        holder.checkBox.setText(values.get(position));
        // hidden categories are stored prefixed with the server name
        holder.checkBox.setChecked(!hideCats.contains(Constants.connectedServerName + values.get(position)));

        return row;
    }

    /**
     * Holds the row's checkbox; stored with setTag and read back for recycled rows.
     */
    static class channelListDialogHolder {
        CheckBox checkBox;
    }

}
