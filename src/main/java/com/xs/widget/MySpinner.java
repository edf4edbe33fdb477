/*
 * A Button that shows the chosen string. A tap opens an AlertDialog listing the items given
 * through setData; picking one sets the text first and then tells the listener. With no items set,
 * a tap does nothing. setSelection only changes the text, and getText gives "" rather than null.
 */
package com.xs.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import java.util.List;

/**
 * A button that shows the chosen item; tapped, it offers its items in a list.
 */
public class MySpinner extends Button {

    public interface OnItemSelectedListener {
        void onItemSelected(int position);
    }

    private List<String> items = null;
    private OnItemSelectedListener listener = null;

    public MySpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (items == null) {
                    return;
                }
                // The array is copied at tap time, so changing the list later leaves an open
                // dialog as it was.
                new AlertDialog.Builder(getContext()).setItems(items.toArray(new String[0]),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The text is set before the listener runs, so a listener reading
                                // getText sees the new choice.
                                setSelection(which);
                                if (listener != null) {
                                    listener.onItemSelected(which);
                                }
                            }
                        }).show();
            }
        });
    }

    public void setOnItemSelectedListener(OnItemSelectedListener l) {
        listener = l;
    }

    /**
     * Replaces the items; the shown text stays.
     */
    public void setData(List<String> list) {
        // The list is kept by reference, so the caller's later edits appear at the next tap.
        items = list;
    }

    public List<String> getItems() {
        return items;
    }

    /**
     * Shows item i without telling the listener.
     */
    public void setSelection(int i) {
        // Needs items to be set and i to be in range; otherwise the list access throws.
        setText(items.get(i));
    }

    /**
     * The shown text; "" while nothing is shown.
     */
    @Override
    public String getText() {
        CharSequence text = super.getText();
        return text == null || text.length() == 0 ? "" : text.toString();
    }
}
