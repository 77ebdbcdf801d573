/*
 * Shows one chosen string as its text; each tap builds a fresh modal ListPopupWindow over the
 * stored items, anchored to this view, and a pick updates the text, closes the popup and forwards
 * the position.
 */
package com.lanlelia.nvchuang.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import java.util.List;

/**
 * A text that drops down its list of items when tapped. setItems shows the first item; picking
 * one shows it and reports its position to the OnItemSelectedListener.
 */
public class NiceSpinner extends TextView {

    private List<String> items;
    private AdapterView.OnItemSelectedListener onItemSelectedListener;

    public NiceSpinner(Context context) {
        this(context, null);
    }

    public NiceSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Set in the constructor, so a caller's own setOnClickListener would replace it and the
        // list would no longer open.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showItems();
            }
        });
    }

    public void setItems(List<String> items) {
        this.items = items;
        setText(items == null || items.isEmpty() ? "" : items.get(0));
    }

    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        this.onItemSelectedListener = listener;
    }

    private void showItems() {
        // With no items there is nothing to list, so a tap does nothing.
        if (items == null || items.isEmpty()) {
            return;
        }
        final ListPopupWindow popup = new ListPopupWindow(getContext());
        popup.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, items));
        popup.setAnchorView(this);
        // Modal, so touches outside close the list instead of reaching views behind it.
        popup.setModal(true);
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setText(items.get(position));
                popup.dismiss();
                if (onItemSelectedListener != null) {
                    // parent here is the popup's list, not this spinner; position indexes the
                    // items given to setItems.
                    onItemSelectedListener.onItemSelected(parent, view, position, id);
                }
            }
        });
        popup.show();
    }
}
