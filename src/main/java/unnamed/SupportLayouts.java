/*
 * Named int constants for a fixed set of layout entries, looked up by field name. Some fields have
 * an inline literal and others are blank finals set in the static initializer, and this changes
 * how code that uses them is compiled.
 */
package unnamed;

public final class SupportLayouts {
    /**
     * Example of the two kinds. abc_action_bar_up_container, set inline, is copied into calling
     * code at compile time. abc_action_bar_title_item, set in the static block, is read from this
     * class on each use, so changing its value here reaches callers without recompiling them.
     */
    public static final int abc_action_bar_title_item;
    public static final int abc_action_bar_up_container = 2131558401;
    public static final int abc_action_menu_item_layout;
    public static final int abc_action_menu_layout;
    public static final int abc_action_mode_bar = 2131558404;
    public static final int abc_action_mode_close_item_material;
    public static final int abc_activity_chooser_view = 2131558406;
    public static final int abc_activity_chooser_view_list_item = 2131558407;
    public static final int abc_alert_dialog_button_bar_material = 2131558408;
    public static final int abc_alert_dialog_material = 2131558409;
    public static final int abc_alert_dialog_title_material = 2131558410;
    public static final int abc_cascading_menu_item_layout;
    public static final int abc_dialog_title_material;
    public static final int abc_expanded_menu_layout;
    public static final int abc_list_menu_item_checkbox;
    public static final int abc_list_menu_item_icon;
    public static final int abc_list_menu_item_layout;
    public static final int abc_list_menu_item_radio;
    public static final int abc_popup_menu_header_item_layout;
    public static final int abc_popup_menu_item_layout;
    public static final int abc_screen_content_include = 2131558420;
    public static final int abc_screen_simple;
    public static final int abc_screen_simple_overlay_action_mode;
    public static final int abc_screen_toolbar;
    public static final int abc_search_dropdown_item_icons_2line;
    public static final int abc_search_view;
    public static final int abc_select_dialog_material = 2131558426;
    public static final int abc_tooltip;
    public static final int custom_dialog = 2131558451;
    public static final int notification_action = 2131558756;
    public static final int notification_action_tombstone = 2131558757;
    public static final int notification_template_custom_big = 2131558764;
    public static final int notification_template_icon_group = 2131558765;
    public static final int notification_template_part_chronometer = 2131558769;
    public static final int notification_template_part_time = 2131558770;
    public static final int select_dialog_item_material = 2131558771;
    public static final int select_dialog_multichoice_material = 2131558772;
    public static final int select_dialog_singlechoice_material = 2131558773;
    public static final int support_simple_spinner_dropdown_item;

    static {
        // Every blank final declared above is assigned here exactly once. The compiler rejects a
        // missing or second assignment, so adding a blank field needs a matching line in this
        // block.
        abc_action_bar_title_item = 2131558400;
        abc_action_menu_item_layout = 2131558402;
        abc_action_menu_layout = 2131558403;
        abc_action_mode_close_item_material = 2131558405;
        abc_cascading_menu_item_layout = 2131558411;
        abc_dialog_title_material = 2131558412;
        abc_expanded_menu_layout = 2131558413;
        abc_list_menu_item_checkbox = 2131558414;
        abc_list_menu_item_icon = 2131558415;
        abc_list_menu_item_layout = 2131558416;
        abc_list_menu_item_radio = 2131558417;
        abc_popup_menu_header_item_layout = 2131558418;
        abc_popup_menu_item_layout = 2131558419;
        abc_screen_simple = 2131558421;
        abc_screen_simple_overlay_action_mode = 2131558422;
        abc_screen_toolbar = 2131558423;
        abc_search_dropdown_item_icons_2line = 2131558424;
        abc_search_view = 2131558425;
        abc_tooltip = 2131558427;
        support_simple_spinner_dropdown_item = 2131558776;
    }
}
