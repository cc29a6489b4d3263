// Stands in for com.contrarywind.listener.OnItemSelectedListener of the Android-PickerView wheel
// library, which no registry serves.
package com.contrarywind.listener;

/**
 * Told when the user moves a WheelView to another item. setCurrentItem does not call it.
 */
public interface OnItemSelectedListener {

    void onItemSelected(int index);
}
