// Stands in for com.contrarywind.adapter.WheelAdapter of the Android-PickerView wheel library,
// which no registry serves: the items a WheelView lists.
package com.contrarywind.adapter;

/**
 * Items of a wheel, by position. WheelView shows String.valueOf(getItem(i)).
 */
public interface WheelAdapter<T> {

    int getItemsCount();

    T getItem(int index);

    /**
     * Position of the given item, or -1 when it is not listed.
     */
    int indexOf(T o);

    /**
     * Bounds of a numeric adapter; WheelView does not read them.
     */
    int getMaxValue();

    int getMinValue();
}
