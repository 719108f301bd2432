/*
 * Index constants into the three-entry AutofitTextView array: minTextSize 0, precision 1,
 * sizeToFit 2.
 */
package me.grantland.widget;

public final class b {
  public static final int AutofitTextView_minTextSize = 0;
  public static final int AutofitTextView_precision = 1;
  public static final int AutofitTextView_sizeToFit = 2;
  public static final int[] AutofitTextView = new int[] {
    2130969196, 2130969271, 2130969355,
  };
}
