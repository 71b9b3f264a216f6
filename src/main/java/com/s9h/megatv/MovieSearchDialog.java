/*
 * Search dialog with two modes, fixed by the pick flag. In pick mode a NumberPicker steps through
 * A to Z and then 0 to 9, by touch or by D-pad up and down with wrap-around, and each step sends
 * the chosen character to listener.onSearch as its second argument. Otherwise a text field sends
 * its full text as the first argument on every change. Closing the dialog calls onSearchDone
 * first. In pick mode the context must be a MoviesActivity, because onKeyDown casts it.
 */
package com.s9h.megatv;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.NumberPicker;

public class MovieSearchDialog extends Dialog {

    EditText searchText;
    NumberPicker numberPicker;
    /**
     * Set once in the constructor; it selects both the layout and whether D-pad keys are handled.
     */
    boolean pick;
    Context context;
    SearchMovieListener listener;
    /**
     * Index into data of the current picker entry. It starts at 0, the picker's minimum.
     */
    int curVal;
    /**
     * 36 entries, where a picker value is an index, so value 26 shows "0".
     */
    String [] data = {
            "A","B","C","D","E","F","G","H","I","J",
            "K","L","M","N","O","P","Q","R","S","T",
            "U","V","W","X","Y","Z","0","1","2","3",
            "4","5","6","7","8","9"};

    public MovieSearchDialog(Context context, SearchMovieListener listener, boolean pick) {
        super(context);
        this.listener=listener;
        this.pick=pick;
        this.context=context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if(pick) {
            setContentView(R.layout.movie_pick_dialog);
            numberPicker = (NumberPicker)findViewById(R.id.title_picker);
            numberPicker.setMinValue(0);
            // With 36 entries the maximum value is 35.
            numberPicker.setMaxValue(data.length-1);
            numberPicker.setDisplayedValues(data);
            // keep the picker's inner text field from taking focus or opening a keyboard
            int childCount = numberPicker.getChildCount();
            for (int i=0; i<childCount; ++i){
                View child = numberPicker.getChildAt(i);
                if (child instanceof EditText){
                    EditText et = (EditText) child;
                    et.setFocusable(false);
                    et.setInputType(InputType.TYPE_NULL);
                }
            }
            numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    // Keeps curVal in step with touch scrolling, so D-pad steps continue from the
                    // entry the user scrolled to.
                    curVal = newVal;
                    if (listener != null) {
                        listener.onSearch(null, data[newVal]);
                    }
                }

            });

        }
        else {
            setContentView(R.layout.movie_search_dialog);
            searchText = (EditText) findViewById(R.id.search_text);
            searchText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    // Asks for the soft keyboard on every focus change, gained or lost, while the
                    // cursor shows only while the field has focus.
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.showSoftInput(view.findFocus(), 0);
                    }
                    searchText.setCursorVisible(b);
                }
            });
            searchText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    if(listener!=null) {
                        // Sends the whole current text on every change, with null in the character
                        // slot.
                        listener.onSearch(charSequence.toString(),null);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }
    }

    @Override
    public void dismiss() {
        // The listener runs before super.dismiss(). Dialog.cancel() also goes through dismiss(),
        // so back-button closes notify it too.
        if (listener != null) {

            listener.onSearchDone();
        }
        super.dismiss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(pick) {
            // While the movie list is still loading, arrow keys get default handling, so the
            // selection cannot change mid-load.
            if(((MoviesActivity)context).isGettingMovieList()) {
                return super.onKeyDown(keyCode, event);
            }
            if(keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                // Up moves back through the list and wraps, so from 0 ("A") it goes to 35 ("9").
                curVal = curVal - 1;
                if(curVal <0 ) {
                    curVal = numberPicker.getMaxValue();
                }
                numberPicker.setValue(curVal);
                if (listener != null) {
                    listener.onSearch(null, data[curVal]);
                }
                // Returning true consumes the key, so the picker does not move a second time.
                return true;
            }
            else if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                // Down moves forward and wraps, so from 35 ("9") it goes to 0 ("A").
                curVal = curVal + 1;
                if(curVal > numberPicker.getMaxValue() ) {
                    curVal = 0;
                }
                numberPicker.setValue(curVal);
                if (listener != null) {
                    listener.onSearch(null, data[curVal]);
                }
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
