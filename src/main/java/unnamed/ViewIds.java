package unnamed;

/**
 * Integer view ids, kept in name order. Each value must match the R.id value for the same name, or
 * lookups by these constants find no view or the wrong one.
 */
public final class ViewIds {
  public static final int accessibility_action_clickable_span = 0x7f0a0012;

  public static final int accessibility_custom_action_0 = 0x7f0a0013;

  public static final int accessibility_custom_action_1 = 0x7f0a0014;

  /**
   * Names sort as text, so _10 through _19 come after _1 and before _2. The values follow that
   * text order, not the numeric suffix.
   */
  public static final int accessibility_custom_action_10 = 0x7f0a0015;

  public static final int accessibility_custom_action_11 = 0x7f0a0016;

  public static final int accessibility_custom_action_12 = 0x7f0a0017;

  public static final int accessibility_custom_action_13 = 0x7f0a0018;

  public static final int accessibility_custom_action_14 = 0x7f0a0019;

  public static final int accessibility_custom_action_15 = 0x7f0a001a;

  public static final int accessibility_custom_action_16 = 0x7f0a001b;

  public static final int accessibility_custom_action_17 = 0x7f0a001c;

  public static final int accessibility_custom_action_18 = 0x7f0a001d;

  public static final int accessibility_custom_action_19 = 0x7f0a001e;

  /**
   * _2 gets 0x7f0a001f, which directly follows _19 at 0x7f0a001e.
   */
  public static final int accessibility_custom_action_2 = 0x7f0a001f;

  public static final int accessibility_custom_action_20 = 0x7f0a0020;

  public static final int accessibility_custom_action_21 = 0x7f0a0021;

  public static final int accessibility_custom_action_22 = 0x7f0a0022;

  public static final int accessibility_custom_action_23 = 0x7f0a0023;

  public static final int accessibility_custom_action_24 = 0x7f0a0024;

  public static final int accessibility_custom_action_25 = 0x7f0a0025;

  public static final int accessibility_custom_action_26 = 0x7f0a0026;

  public static final int accessibility_custom_action_27 = 0x7f0a0027;

  public static final int accessibility_custom_action_28 = 0x7f0a0028;

  public static final int accessibility_custom_action_29 = 0x7f0a0029;

  public static final int accessibility_custom_action_3 = 0x7f0a002a;

  public static final int accessibility_custom_action_30 = 0x7f0a002b;

  public static final int accessibility_custom_action_31 = 0x7f0a002c;

  public static final int accessibility_custom_action_4 = 0x7f0a002d;

  public static final int accessibility_custom_action_5 = 0x7f0a002e;

  public static final int accessibility_custom_action_6 = 0x7f0a002f;

  public static final int accessibility_custom_action_7 = 0x7f0a0030;

  public static final int accessibility_custom_action_8 = 0x7f0a0031;

  public static final int accessibility_custom_action_9 = 0x7f0a0032;

  /**
   * Values are not contiguous. After 0x7f0a0032 the next one is 0x7f0a003b, so no id can be
   * derived by adding to a neighbour's value.
   */
  public static final int action_container = 0x7f0a003b;

  public static final int action_divider = 0x7f0a003d;

  public static final int action_image = 0x7f0a003e;

  public static final int action_text = 0x7f0a0044;

  public static final int actions = 0x7f0a0045;

  public static final int async = 0x7f0a0073;

  public static final int blocking = 0x7f0a00a3;

  public static final int chronometer = 0x7f0a0114;

  public static final int dialog_button = 0x7f0a0215;

  public static final int forever = 0x7f0a02ff;

  public static final int icon = 0x7f0a0351;

  public static final int icon_group = 0x7f0a0354;

  public static final int info = 0x7f0a0373;

  public static final int italic = 0x7f0a0382;

  public static final int line1 = 0x7f0a0408;

  public static final int line3 = 0x7f0a0409;

  public static final int normal = 0x7f0a04a6;

  public static final int notification_background = 0x7f0a04af;

  public static final int notification_main_column = 0x7f0a04b0;

  public static final int notification_main_column_container = 0x7f0a04b1;

  public static final int right_icon = 0x7f0a0592;

  public static final int right_side = 0x7f0a0593;

  /**
   * The tag_ constants are resource ids, as View.setTag(int, Object) requires for its key.
   */
  public static final int tag_accessibility_actions = 0x7f0a0690;

  public static final int tag_accessibility_clickable_spans = 0x7f0a0691;

  public static final int tag_accessibility_heading = 0x7f0a0692;

  public static final int tag_accessibility_pane_title = 0x7f0a0693;

  public static final int tag_screen_reader_focusable = 0x7f0a0694;

  public static final int tag_transition_group = 0x7f0a0695;

  public static final int tag_unhandled_key_event_manager = 0x7f0a0696;

  public static final int tag_unhandled_key_listeners = 0x7f0a0697;

  public static final int text = 0x7f0a06b2;

  public static final int text2 = 0x7f0a06b3;

  public static final int time = 0x7f0a06ee;

  public static final int title = 0x7f0a06f6;
}
