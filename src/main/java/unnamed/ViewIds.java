/*
 * Table of named int constants, declared in strictly ascending value order. Being public static
 * final int with constant initializers, they are compile-time constants, so the compiler copies
 * each value into every class that reads it. A changed value therefore takes effect only in
 * classes that are recompiled. They can also serve as switch case labels.
 */
package unnamed;

public final class ViewIds {
  /**
   * Names are sorted by character code, not by word or number. An underscore sorts after uppercase
   * letters and digits but before lowercase letters. That is why action_text precedes actions,
   * listMode precedes list_item, and text2 precedes textSpacerNoButtons. Values rise in that same
   * order.
   */
  public static final int accessibility_action_clickable_span = 0x7f0a0012;

  /**
   * The thirty-two constants accessibility_custom_action_0 to _31 take one unbroken run of
   * consecutive values, ordered by the suffix read as text. So the value is not base plus number:
   * _1 is _0 + 1, but _10 is _0 + 2 and _2 is _0 + 12.
   */
  public static final int accessibility_custom_action_0 = 0x7f0a0013;

  public static final int accessibility_custom_action_1 = 0x7f0a0014;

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
   * _2 follows _19 because the suffix is compared as text. Mapping an action number to one of
   * these values needs a lookup, not arithmetic.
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

  /**
   * _3 sits between _29 and _30 for the same reason, at _0 + 23.
   */
  public static final int accessibility_custom_action_3 = 0x7f0a002a;

  public static final int accessibility_custom_action_30 = 0x7f0a002b;

  public static final int accessibility_custom_action_31 = 0x7f0a002c;

  public static final int accessibility_custom_action_4 = 0x7f0a002d;

  public static final int accessibility_custom_action_5 = 0x7f0a002e;

  public static final int accessibility_custom_action_6 = 0x7f0a002f;

  public static final int accessibility_custom_action_7 = 0x7f0a0030;

  public static final int accessibility_custom_action_8 = 0x7f0a0031;

  /**
   * _9 closes the run at _0 + 31, and the next constant, action_bar, skips one value.
   */
  public static final int accessibility_custom_action_9 = 0x7f0a0032;

  /**
   * From here on the values have gaps: add is 2 above activity_chooser_view_content, and
   * alertTitle is 8 above add. Neighbours in this list are not neighbours in value.
   */
  public static final int action_bar = 0x7f0a0034;

  public static final int action_bar_activity_content = 0x7f0a0035;

  public static final int action_bar_container = 0x7f0a0036;

  public static final int action_bar_root = 0x7f0a0037;

  public static final int action_bar_spinner = 0x7f0a0038;

  public static final int action_bar_subtitle = 0x7f0a0039;

  public static final int action_bar_title = 0x7f0a003a;

  public static final int action_container = 0x7f0a003b;

  public static final int action_context_bar = 0x7f0a003c;

  public static final int action_divider = 0x7f0a003d;

  public static final int action_image = 0x7f0a003e;

  public static final int action_menu_divider = 0x7f0a003f;

  public static final int action_menu_presenter = 0x7f0a0040;

  public static final int action_mode_bar = 0x7f0a0041;

  public static final int action_mode_bar_stub = 0x7f0a0042;

  public static final int action_mode_close_button = 0x7f0a0043;

  public static final int action_text = 0x7f0a0044;

  public static final int actions = 0x7f0a0045;

  public static final int activity_chooser_view_content = 0x7f0a0046;

  public static final int add = 0x7f0a0048;

  public static final int alertTitle = 0x7f0a0050;

  public static final int async = 0x7f0a0073;

  public static final int blocking = 0x7f0a00a3;

  public static final int buttonPanel = 0x7f0a00e7;

  public static final int checkbox = 0x7f0a010a;

  public static final int checked = 0x7f0a010d;

  public static final int chronometer = 0x7f0a0114;

  public static final int content = 0x7f0a015f;

  public static final int contentPanel = 0x7f0a0160;

  public static final int custom = 0x7f0a018e;

  public static final int customPanel = 0x7f0a0190;

  public static final int decor_content_parent = 0x7f0a01dd;

  public static final int default_activity_button = 0x7f0a01e0;

  public static final int dialog_button = 0x7f0a0215;

  public static final int edit_query = 0x7f0a0251;

  public static final int expand_activities_button = 0x7f0a02ab;

  public static final int expanded_menu = 0x7f0a02ad;

  public static final int forever = 0x7f0a02ff;

  public static final int group_divider = 0x7f0a0332;

  public static final int home = 0x7f0a0347;

  public static final int icon = 0x7f0a0351;

  public static final int icon_group = 0x7f0a0354;

  public static final int image = 0x7f0a035a;

  public static final int info = 0x7f0a0373;

  public static final int italic = 0x7f0a0382;

  /**
   * line1 and line3 differ by exactly one, though no line2 is declared.
   */
  public static final int line1 = 0x7f0a0408;

  public static final int line3 = 0x7f0a0409;

  public static final int listMode = 0x7f0a0410;

  public static final int list_item = 0x7f0a0412;

  public static final int message = 0x7f0a0456;

  public static final int multiply = 0x7f0a0483;

  public static final int none = 0x7f0a04a2;

  public static final int normal = 0x7f0a04a6;

  /**
   * notification_background and the two notification_main_column names are consecutive, and off
   * comes right after them.
   */
  public static final int notification_background = 0x7f0a04af;

  public static final int notification_main_column = 0x7f0a04b0;

  public static final int notification_main_column_container = 0x7f0a04b1;

  public static final int off = 0x7f0a04b2;

  /**
   * on is six above off; related names carry no fixed spacing.
   */
  public static final int on = 0x7f0a04b8;

  public static final int parentPanel = 0x7f0a04ea;

  public static final int progress_circular = 0x7f0a0532;

  public static final int progress_horizontal = 0x7f0a0535;

  public static final int radio = 0x7f0a053f;

  public static final int right_icon = 0x7f0a0592;

  public static final int right_side = 0x7f0a0593;

  public static final int screen = 0x7f0a05c6;

  public static final int scrollIndicatorDown = 0x7f0a05c8;

  public static final int scrollIndicatorUp = 0x7f0a05c9;

  public static final int scrollView = 0x7f0a05ca;

  public static final int search_badge = 0x7f0a05cd;

  public static final int search_bar = 0x7f0a05ce;

  public static final int search_button = 0x7f0a05cf;

  public static final int search_close_btn = 0x7f0a05d0;

  public static final int search_edit_frame = 0x7f0a05d2;

  public static final int search_go_btn = 0x7f0a05d5;

  public static final int search_mag_icon = 0x7f0a05d6;

  public static final int search_plate = 0x7f0a05d7;

  public static final int search_src_text = 0x7f0a05d8;

  public static final int search_voice_btn = 0x7f0a05d9;

  public static final int select_dialog_listview = 0x7f0a05fd;

  public static final int shortcut = 0x7f0a0629;

  public static final int spacer = 0x7f0a0648;

  public static final int split_action_bar = 0x7f0a0653;

  /**
   * src_atop, src_in and src_over are three consecutive values.
   */
  public static final int src_atop = 0x7f0a0657;

  public static final int src_in = 0x7f0a0658;

  public static final int src_over = 0x7f0a0659;

  public static final int submenuarrow = 0x7f0a0683;

  public static final int submit_area = 0x7f0a0686;

  public static final int tabMode = 0x7f0a068f;

  /**
   * The eight tag_ constants, tag_accessibility_actions through tag_unhandled_key_listeners, form
   * another unbroken run, each one above the last.
   */
  public static final int tag_accessibility_actions = 0x7f0a0690;

  public static final int tag_accessibility_clickable_spans = 0x7f0a0691;

  public static final int tag_accessibility_heading = 0x7f0a0692;

  public static final int tag_accessibility_pane_title = 0x7f0a0693;

  public static final int tag_screen_reader_focusable = 0x7f0a0694;

  public static final int tag_transition_group = 0x7f0a0695;

  public static final int tag_unhandled_key_event_manager = 0x7f0a0696;

  public static final int tag_unhandled_key_listeners = 0x7f0a0697;

  /**
   * text and text2 are adjacent values, while textSpacerNoButtons lies four above text2.
   */
  public static final int text = 0x7f0a06b2;

  public static final int text2 = 0x7f0a06b3;

  public static final int textSpacerNoButtons = 0x7f0a06b7;

  public static final int textSpacerNoTitle = 0x7f0a06b8;

  public static final int time = 0x7f0a06ee;

  public static final int title = 0x7f0a06f6;
  /**
   * titleDividerNoCustom lies four above title. title_template sorts after it because uppercase D
   * precedes the underscore.
   */
  public static final int titleDividerNoCustom = 0x7f0a06fa;

  public static final int title_template = 0x7f0a070a;

  public static final int topPanel = 0x7f0a0723;

  public static final int unchecked = 0x7f0a07c8;

  public static final int uniform = 0x7f0a07d0;

  public static final int up = 0x7f0a07d2;

  /**
   * wrap_content is last by name and largest by value.
   */
  public static final int wrap_content = 0x7f0a0823;

}
