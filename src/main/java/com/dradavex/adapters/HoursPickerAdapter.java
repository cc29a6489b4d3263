/*
 * Serves the hourly-ride wheel values from a string array resource to a wheel picker, and converts
 * between wheel index and duration in half-hour steps: index i stands for i*30+30 minutes, so
 * index 2 is 90 minutes and getIndexFromMinutes(90) gives back 2.
 */
package com.dradavex.adapters;

import android.content.Context;

import com.contrarywind.adapter.WheelAdapter;
import com.dradavex.R;

/**
 * Adapter for hours dialog picker.
 */
public class HoursPickerAdapter implements WheelAdapter<String> {
  private String[] elems = null;

  /**
   * Constructor.
   */
  public HoursPickerAdapter(Context ctx) {
    elems = ctx.getResources().getStringArray(R.array.hourly_ride_wheel_values);
  }

  @Override
  public int getItemsCount() {
    return elems.length;
  }

  @Override
  public String getItem(int index) {
    return elems[index];
  }

  @Override
  public int indexOf(String s) {
    for (int i = 0; i < elems.length; i++) {
      // s must be non-null because equals is called on it; -1 means no entry matches.
      if (s.equals(elems[i])) {
        return i;
      }
    }
    return -1;
  }

  @Override
  public int getMaxValue() {
    return 0;
  }

  @Override
  public int getMinValue() {
    return 0;
  }

  /**
   * Convert minutes to index of array.
   */
  public static int getIndexFromMinutes(int minutes) {
    // Integer division drops partial half hours: 45 minutes gives 0, and anything under 30 gives
    // -1.
    int result = (minutes / 30 - 1);
    return result;
  }

  /**
   * Convert hours to index of array.
   */
  public static int getIndexFromHours(int hours) {
    int result = hours - 2;
    return result;
  }

  /**
   * Convert array index to minutes.
   */
  public static int getMinutesFromIndex(int index) {
    return index * 30 + 30;
  }
}
