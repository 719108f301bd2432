/*
 * Groups integer attribute identifiers as public static constants for code that looks up styled
 * attributes by id.
 */
package unnamed;

public final class AttributeIds {
  public static final int alpha = 2130968620;

  /**
   * Unlike its neighbours, this one is assigned in the static initializer, so it is not a
   * compile-time constant: callers read it at run time rather than having it inlined, and it
   * cannot be used as a switch case label.
   */
  public static final int coordinatorLayoutStyle;

  public static final int font = 2130968965;

  public static final int fontProviderAuthority = 2130968967;

  public static final int fontProviderCerts = 2130968968;

  public static final int fontProviderFetchStrategy = 2130968969;

  public static final int fontProviderFetchTimeout = 2130968970;

  public static final int fontProviderPackage = 2130968971;

  public static final int fontProviderQuery = 2130968972;

  public static final int fontStyle = 2130968973;

  public static final int fontVariationSettings = 2130968974;

  public static final int fontWeight = 2130968975;

  public static final int keylines = 2130969045;

  public static final int layout_anchor = 2130969054;

  public static final int layout_anchorGravity = 2130969055;

  public static final int layout_behavior = 2130969056;

  public static final int layout_dodgeInsetEdges = 2130969104;

  public static final int layout_insetEdge = 2130969114;

  public static final int layout_keyline = 2130969115;

  public static final int statusBarBackground = 2130969380;

  public static final int ttcIndex = 2130969518;

  static {
    coordinatorLayoutStyle = 2130968811;
  }
}
