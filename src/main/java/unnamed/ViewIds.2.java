package unnamed;

/**
 * View resource IDs.
 */
public final class ViewIds {
    /**
     * These are compile-time constants, so javac copies each value into every class that reads it.
     * Changing a number here has no effect on already compiled callers until they are rebuilt.
     * Every value must stay distinct, or lookups by id would match more than one name.
     */
    public static final int accessibility_action_clickable_span = 2131361810;
    public static final int accessibility_custom_action_0 = 2131361811;
    public static final int accessibility_custom_action_1 = 2131361812;
    public static final int accessibility_custom_action_10 = 2131361813;
    public static final int accessibility_custom_action_11 = 2131361814;
    public static final int accessibility_custom_action_12 = 2131361815;
    public static final int accessibility_custom_action_13 = 2131361816;
    public static final int accessibility_custom_action_14 = 2131361817;
    public static final int accessibility_custom_action_15 = 2131361818;
    public static final int accessibility_custom_action_16 = 2131361819;
    public static final int accessibility_custom_action_17 = 2131361820;
    public static final int accessibility_custom_action_18 = 2131361821;
    public static final int accessibility_custom_action_19 = 2131361822;
    /**
     * Values follow the sorted order of the names, not their numeric suffix.
     * accessibility_custom_action_0 is 2131361811 and _1 is 2131361812, but _10 takes 2131361813
     * and _2 only gets 2131361823. An action's id can never be computed by adding its index to _0.
     */
    public static final int accessibility_custom_action_2 = 2131361823;
    public static final int accessibility_custom_action_20 = 2131361824;
    public static final int accessibility_custom_action_21 = 2131361825;
    public static final int accessibility_custom_action_22 = 2131361826;
    public static final int accessibility_custom_action_23 = 2131361827;
    public static final int accessibility_custom_action_24 = 2131361828;
    public static final int accessibility_custom_action_25 = 2131361829;
    public static final int accessibility_custom_action_26 = 2131361830;
    public static final int accessibility_custom_action_27 = 2131361831;
    public static final int accessibility_custom_action_28 = 2131361832;
    public static final int accessibility_custom_action_29 = 2131361833;
    public static final int accessibility_custom_action_3 = 2131361834;
    public static final int accessibility_custom_action_30 = 2131361835;
    public static final int accessibility_custom_action_31 = 2131361836;
    public static final int accessibility_custom_action_4 = 2131361837;
    public static final int accessibility_custom_action_5 = 2131361838;
    public static final int accessibility_custom_action_6 = 2131361839;
    public static final int accessibility_custom_action_7 = 2131361840;
    public static final int accessibility_custom_action_8 = 2131361841;
    public static final int accessibility_custom_action_9 = 2131361842;
    /**
     * The sequence has gaps: 2131361843 lies between accessibility_custom_action_9 (2131361842)
     * and action_bar (2131361844) and is not declared here. A loop or range check over these
     * numbers would therefore touch values that have no name in this class.
     */
    public static final int action_bar = 2131361844;
    public static final int action_bar_activity_content = 2131361845;
    public static final int action_bar_container = 2131361846;
    public static final int action_bar_root = 2131361847;
    public static final int action_bar_spinner = 2131361848;
    public static final int action_bar_subtitle = 2131361849;
    public static final int action_bar_title = 2131361850;
    public static final int action_container = 2131361851;
    public static final int action_context_bar = 2131361852;
    public static final int action_divider = 2131361853;
    public static final int action_image = 2131361854;
    public static final int action_menu_divider = 2131361855;
    public static final int action_menu_presenter = 2131361856;
    public static final int action_mode_bar = 2131361857;
    public static final int action_mode_bar_stub = 2131361858;
    public static final int action_mode_close_button = 2131361859;
    public static final int action_text = 2131361860;
    public static final int actions = 2131361861;
    public static final int activity_chooser_view_content = 2131361862;
    /**
     * The gaps can be wider, from add at 2131361864 to alertTitle at 2131361872. Neighbouring
     * names say nothing about how far apart their values are.
     */
    public static final int add = 2131361864;
    public static final int alertTitle = 2131361872;
    public static final int async = 2131361907;
    public static final int blocking = 2131361955;
    public static final int buttonPanel = 2131362023;
    public static final int checkbox = 2131362058;
    public static final int checked = 2131362061;
    public static final int chronometer = 2131362068;
    public static final int content = 2131362143;
    public static final int contentPanel = 2131362144;
    public static final int custom = 2131362190;
    public static final int customPanel = 2131362192;
    public static final int decor_content_parent = 2131362269;
    public static final int default_activity_button = 2131362272;
    public static final int dialog_button = 2131362325;
    public static final int edit_query = 2131362385;
    public static final int expand_activities_button = 2131362475;
    public static final int expanded_menu = 2131362477;
    public static final int forever = 2131362559;
    public static final int group_divider = 2131362610;
    public static final int home = 2131362631;
    public static final int icon = 2131362641;
    public static final int icon_group = 2131362644;
    public static final int image = 2131362650;
    public static final int info = 2131362675;
    public static final int italic = 2131362690;
    public static final int line1 = 2131362824;
    public static final int line3 = 2131362825;
    public static final int listMode = 2131362832;
    public static final int list_item = 2131362834;
    public static final int message = 2131362902;
    public static final int multiply = 2131362947;
    public static final int none = 2131362978;
    public static final int normal = 2131362982;
    public static final int notification_background = 2131362991;
    public static final int notification_main_column = 2131362992;
    public static final int notification_main_column_container = 2131362993;
    public static final int off = 2131362994;
    public static final int on = 2131363000;
    public static final int parentPanel = 2131363050;
    public static final int progress_circular = 2131363122;
    public static final int progress_horizontal = 2131363125;
    public static final int radio = 2131363135;
    public static final int right_icon = 2131363218;
    public static final int right_side = 2131363219;
    public static final int screen = 2131363270;
    public static final int scrollIndicatorDown = 2131363272;
    public static final int scrollIndicatorUp = 2131363273;
    public static final int scrollView = 2131363274;
    public static final int search_badge = 2131363277;
    public static final int search_bar = 2131363278;
    public static final int search_button = 2131363279;
    public static final int search_close_btn = 2131363280;
    public static final int search_edit_frame = 2131363282;
    public static final int search_go_btn = 2131363285;
    public static final int search_mag_icon = 2131363286;
    public static final int search_plate = 2131363287;
    public static final int search_src_text = 2131363288;
    public static final int search_voice_btn = 2131363289;
    public static final int select_dialog_listview = 2131363325;
    public static final int shortcut = 2131363369;
    public static final int spacer = 2131363400;
    public static final int split_action_bar = 2131363411;
    public static final int src_atop = 2131363415;
    public static final int src_in = 2131363416;
    public static final int src_over = 2131363417;
    public static final int submenuarrow = 2131363459;
    public static final int submit_area = 2131363462;
    public static final int tabMode = 2131363471;
    /**
     * When the tag_ values serve as keys for View.setTag(int, Object), Android rejects keys that
     * are not application resource ids. An arbitrary int cannot take their place.
     */
    public static final int tag_accessibility_actions = 2131363472;
    public static final int tag_accessibility_clickable_spans = 2131363473;
    public static final int tag_accessibility_heading = 2131363474;
    public static final int tag_accessibility_pane_title = 2131363475;
    public static final int tag_screen_reader_focusable = 2131363476;
    public static final int tag_transition_group = 2131363477;
    public static final int tag_unhandled_key_event_manager = 2131363478;
    public static final int tag_unhandled_key_listeners = 2131363479;
    public static final int text = 2131363506;
    public static final int text2 = 2131363507;
    public static final int textSpacerNoButtons = 2131363511;
    public static final int textSpacerNoTitle = 2131363512;
    public static final int time = 2131363566;
    public static final int title = 2131363574;
    public static final int titleDividerNoCustom = 2131363578;
    public static final int title_template = 2131363594;
    public static final int topPanel = 2131363619;
    public static final int unchecked = 2131363784;
    public static final int uniform = 2131363792;
    public static final int up = 2131363794;
    public static final int wrap_content = 2131363875;
}
