/*
 * Lets the user pick one episode of a series from a spinner and reports it to a SeriesListener.
 * The constructor builds the labels, with a placeholder in front, and onCreate binds them to the
 * spinner; choosing a real entry calls onOpenSerie with the matching name and dismisses, while the
 * back key calls onCancelSerie and dismisses.
 */
package com.s9h.megatv;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import java.util.ArrayList;
import java.util.List;

public class SeriesDialog extends Dialog{
    SeriesListener listener;
    boolean first = true;
    Spinner spinnerSeries;
    SpinnerAdapter adapter;
    List<String> series;
    List<String> episodes;

    public SeriesDialog(Context context, SeriesListener listener, List<String> series) {
        super(context);
        this.listener = listener;
        this.series = series;
        episodes = new ArrayList<String>();
        episodes.add("Select Episode");
        // Each label shows the name over the episode count, so series ["3","2","1"] gives "3 / 3",
        // "2 / 3", "1 / 3" after the placeholder.
        for (String strEpisode : series) {
            episodes.add(strEpisode + " / " + series.size());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.series_dialog);
        spinnerSeries = (Spinner) findViewById(R.id.episodes_spinner);
        adapter = new ArrayAdapter<String>(getContext(),
                R.layout.text_spinner, R.id.text1, episodes);
        spinnerSeries.setAdapter(adapter);
        spinnerSeries.setPrompt("Select Episode");
        spinnerSeries.setSelection(0);
        spinnerSeries.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View itemView,
                                       int position, long id) {
                // Position 0 is the "Select Episode" placeholder
                if (position > 0) {
                    if (listener != null)
                        listener.onOpenSerie(series.get(position - 1));
                    dismiss();
                }
                first = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                spinnerSeries.setSelection(0);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back notifies the listener before closing and is consumed, so the default dialog cancel
        // path does not run.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if(listener != null) {
                listener.onCancelSerie();
            }
            dismiss();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
