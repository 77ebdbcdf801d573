// Stand-in for jzxiang's TimePickerDialog library (com.jzxiang.pickerview): one wheel of the picker,
// the platform NumberPicker showing its adapter's items. Its current item is the index of the item
// shown; every change of it, by the user turning the wheel or by setCurrentItem, is told to the
// changing listeners.
package com.jzxiang.pickerview.wheel;

import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.widget.NumberPicker;

import com.jzxiang.pickerview.adapters.NumericWheelAdapter;
import com.jzxiang.pickerview.config.PickerConfig;

import java.util.ArrayList;
import java.util.List;

public class WheelView extends NumberPicker implements NumberPicker.OnValueChangeListener {
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private NumericWheelAdapter adapter;

    public WheelView(Context context) {
        super(context);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        setOnValueChangedListener(this);
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void setViewAdapter(NumericWheelAdapter adapter) {
        this.adapter = adapter;
        int count = adapter.getItemsCount();
        String[] texts = new String[Math.max(1, count)];
        for (int i = 0; i < count; i++) {
            texts[i] = adapter.getItemText(i);
        }
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(Math.max(0, count - 1));
        setDisplayedValues(texts);
        PickerConfig config = adapter.getConfig();
        if (config != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            setTextColor(config.selectorColor);
            setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, config.textSize,
                    getResources().getDisplayMetrics()));
        }
    }

    public int getCurrentItem() {
        return getValue();
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /** An index past either end goes to that end. */
    public void setCurrentItem(int index, boolean animated) {
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        index = Math.max(0, Math.min(adapter.getItemsCount() - 1, index));
        int old = getValue();
        if (index != old) {
            setValue(index);
            notifyChanged(old, index);
        }
    }

    public void setCyclic(boolean cyclic) {
        setWrapSelectorWheel(cyclic);
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        notifyChanged(oldVal, newVal);
    }

    private void notifyChanged(int oldValue, int newValue) {
        for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
            listener.onChanged(this, oldValue, newValue);
        }
    }
}
