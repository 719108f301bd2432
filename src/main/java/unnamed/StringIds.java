/*
 * Holds integer string-resource IDs as static fields, readable by name from other classes. Most
 * are initialised in their declarations and are therefore compile-time constants. Twelve get their
 * values in the static block instead.
 */
package unnamed;

public final class StringIds {
    /**
     * Initialised inline with a literal, so this is a constant expression. Other classes compile
     * its value in directly and may use it as a switch case label.
     */
    public static final int abc_action_bar_home_description = 2131820544;
    /**
     * Declared without a value and set in the static block, so this is not a constant expression.
     * Readers load it at runtime after class initialisation, and it cannot label a switch case.
     */
    public static final int abc_action_bar_up_description;
    public static final int abc_action_menu_overflow_description = 2131820546;
    public static final int abc_action_mode_done = 2131820547;
    public static final int abc_activity_chooser_view_see_all = 2131820548;
    public static final int abc_activitychooserview_choose_application = 2131820549;
    public static final int abc_capital_off = 2131820550;
    public static final int abc_capital_on = 2131820551;
    public static final int abc_menu_alt_shortcut_label;
    public static final int abc_menu_ctrl_shortcut_label;
    public static final int abc_menu_delete_shortcut_label;
    public static final int abc_menu_enter_shortcut_label;
    public static final int abc_menu_function_shortcut_label;
    public static final int abc_menu_meta_shortcut_label;
    public static final int abc_menu_shift_shortcut_label;
    public static final int abc_menu_space_shortcut_label;
    public static final int abc_menu_sym_shortcut_label;
    public static final int abc_prepend_shortcut_label;
    public static final int abc_search_hint = 2131820562;
    public static final int abc_searchview_description_clear = 2131820563;
    public static final int abc_searchview_description_query = 2131820564;
    public static final int abc_searchview_description_search;
    public static final int abc_searchview_description_submit = 2131820566;
    public static final int abc_searchview_description_voice = 2131820567;
    public static final int abc_shareactionprovider_share_with = 2131820568;
    public static final int abc_shareactionprovider_share_with_application = 2131820569;
    public static final int abc_toolbar_collapse_description = 2131820570;
    public static final int search_menu_title = 2131821239;
    public static final int status_bar_notification_info_overflow = 2131821268;

    static {
        // Together with the inline values, the abc_ IDs run consecutively from 2131820544 to
        // 2131820570 in declaration order. These twelve assignments fill the gaps in that run.
        abc_action_bar_up_description = 2131820545;
        abc_menu_alt_shortcut_label = 2131820552;
        abc_menu_ctrl_shortcut_label = 2131820553;
        abc_menu_delete_shortcut_label = 2131820554;
        abc_menu_enter_shortcut_label = 2131820555;
        abc_menu_function_shortcut_label = 2131820556;
        abc_menu_meta_shortcut_label = 2131820557;
        abc_menu_shift_shortcut_label = 2131820558;
        abc_menu_space_shortcut_label = 2131820559;
        abc_menu_sym_shortcut_label = 2131820560;
        abc_prepend_shortcut_label = 2131820561;
        abc_searchview_description_search = 2131820565;
    }
}
