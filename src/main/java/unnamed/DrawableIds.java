/*
 * Holds drawable resource ids as named int constants, with no methods or state. The values are
 * mostly consecutive in declaration order, but a few sit out of sequence, so the list is not
 * sorted by value. Each field is a static final int with a constant initializer, which makes it a
 * compile-time constant: Java copies its value into any class that references it, and it can serve
 * as a case label in a switch.
 */
package unnamed;

/**
 * The class is final and declares no constructor, so it keeps the implicit public no-argument one;
 * an instance would carry no state, since every member is static.
 */
public final class DrawableIds {
    /**
     * Editing a value here does not reach other classes already compiled against it, because they
     * hold their own inlined copy; they see the new number only once rebuilt. No two constants
     * share a value, so all of them can appear as case labels in one switch, where a duplicate
     * would fail to compile.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131230726;
    /**
     * From here to abc_cab_background_top_mtrl_alpha the values rise by one each, from 2131230728
     * to 2131230743; 2131230727 is left for abc_action_bar_item_background_material, declared
     * further down.
     */
    public static final int abc_btn_borderless_material = 2131230728;
    public static final int abc_btn_check_material = 2131230729;
    public static final int abc_btn_check_material_anim = 2131230730;
    public static final int abc_btn_check_to_on_mtrl_000 = 2131230731;
    public static final int abc_btn_check_to_on_mtrl_015 = 2131230732;
    public static final int abc_btn_colored_material = 2131230733;
    public static final int abc_btn_default_mtrl_shape = 2131230734;
    public static final int abc_btn_radio_material = 2131230735;
    public static final int abc_btn_radio_material_anim = 2131230736;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131230737;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131230738;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230739;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230740;
    public static final int abc_cab_background_internal_bg = 2131230741;
    public static final int abc_cab_background_top_material = 2131230742;
    public static final int abc_cab_background_top_mtrl_alpha = 2131230743;
    /**
     * The run resumes at 2131230745, skipping 2131230744, which abc_control_background_material
     * takes below; it then rises by one up to abc_vector_test at 2131230811.
     */
    public static final int abc_dialog_material_background = 2131230745;
    public static final int abc_edit_text_material = 2131230746;
    public static final int abc_ic_ab_back_material = 2131230747;
    public static final int abc_ic_arrow_drop_right_black_24dp = 2131230748;
    public static final int abc_ic_clear_material = 2131230749;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230750;
    public static final int abc_ic_go_search_api_material = 2131230751;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230752;
    public static final int abc_ic_menu_cut_mtrl_alpha = 2131230753;
    public static final int abc_ic_menu_overflow_material = 2131230754;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230755;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230756;
    public static final int abc_ic_menu_share_mtrl_alpha = 2131230757;
    public static final int abc_ic_search_api_material = 2131230758;
    public static final int abc_ic_star_black_16dp = 2131230759;
    public static final int abc_ic_star_black_36dp = 2131230760;
    public static final int abc_ic_star_black_48dp = 2131230761;
    public static final int abc_ic_star_half_black_16dp = 2131230762;
    public static final int abc_ic_star_half_black_36dp = 2131230763;
    public static final int abc_ic_star_half_black_48dp = 2131230764;
    public static final int abc_ic_voice_search_api_material = 2131230765;
    public static final int abc_item_background_holo_dark = 2131230766;
    public static final int abc_item_background_holo_light = 2131230767;
    public static final int abc_list_divider_material = 2131230768;
    public static final int abc_list_divider_mtrl_alpha = 2131230769;
    public static final int abc_list_focused_holo = 2131230770;
    public static final int abc_list_longpressed_holo = 2131230771;
    public static final int abc_list_pressed_holo_dark = 2131230772;
    public static final int abc_list_pressed_holo_light = 2131230773;
    public static final int abc_list_selector_background_transition_holo_dark = 2131230774;
    public static final int abc_list_selector_background_transition_holo_light = 2131230775;
    public static final int abc_list_selector_disabled_holo_dark = 2131230776;
    public static final int abc_list_selector_disabled_holo_light = 2131230777;
    public static final int abc_list_selector_holo_dark = 2131230778;
    public static final int abc_list_selector_holo_light = 2131230779;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230780;
    public static final int abc_popup_background_mtrl_mult = 2131230781;
    public static final int abc_ratingbar_indicator_material = 2131230782;
    public static final int abc_ratingbar_material = 2131230783;
    public static final int abc_ratingbar_small_material = 2131230784;
    public static final int abc_scrubber_control_off_mtrl_alpha = 2131230785;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230786;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230787;
    public static final int abc_scrubber_primary_mtrl_alpha = 2131230788;
    public static final int abc_scrubber_track_mtrl_alpha = 2131230789;
    public static final int abc_seekbar_thumb_material = 2131230790;
    public static final int abc_seekbar_tick_mark_material = 2131230791;
    public static final int abc_seekbar_track_material = 2131230792;
    public static final int abc_spinner_mtrl_am_alpha = 2131230793;
    public static final int abc_spinner_textfield_background_material = 2131230794;
    public static final int abc_switch_thumb_material = 2131230795;
    public static final int abc_switch_track_mtrl_alpha = 2131230796;
    public static final int abc_tab_indicator_material = 2131230797;
    public static final int abc_tab_indicator_mtrl_alpha = 2131230798;
    public static final int abc_text_cursor_material = 2131230799;
    public static final int abc_text_select_handle_left_mtrl_dark = 2131230800;
    public static final int abc_text_select_handle_left_mtrl_light = 2131230801;
    public static final int abc_text_select_handle_middle_mtrl_dark = 2131230802;
    public static final int abc_text_select_handle_middle_mtrl_light = 2131230803;
    public static final int abc_text_select_handle_right_mtrl_dark = 2131230804;
    public static final int abc_text_select_handle_right_mtrl_light = 2131230805;
    public static final int abc_textfield_activated_mtrl_alpha = 2131230806;
    public static final int abc_textfield_default_mtrl_alpha = 2131230807;
    public static final int abc_textfield_search_activated_mtrl_alpha = 2131230808;
    public static final int abc_textfield_search_default_mtrl_alpha = 2131230809;
    public static final int abc_textfield_search_material = 2131230810;
    public static final int abc_vector_test = 2131230811;
    /**
     * Declared out of value order: 2131230727 fits between abc_ab_share_pack_mtrl_alpha
     * (2131230726) and abc_btn_borderless_material (2131230728). Position in the file has no
     * effect on the value, so moving this line changes nothing, while changing the number does.
     */
    public static final int abc_action_bar_item_background_material = 2131230727;
    /**
     * The four checkbox ids form their own consecutive block, 2131230859 to 2131230862, above the
     * end of the abc_ run.
     */
    public static final int btn_checkbox_checked_mtrl = 2131230859;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230860;
    public static final int btn_checkbox_unchecked_mtrl = 2131230861;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230862;
    /**
     * The radio button ids are another block of four, 2131231062 to 2131231065.
     */
    public static final int btn_radio_off_mtrl = 2131231062;
    public static final int btn_radio_off_to_on_mtrl_animation = 2131231063;
    public static final int btn_radio_on_mtrl = 2131231064;
    public static final int btn_radio_on_to_off_mtrl_animation = 2131231065;
    /**
     * Like abc_action_bar_item_background_material, this fills a gap in the first run: 2131230744
     * lies between 2131230743 and 2131230745.
     */
    public static final int abc_control_background_material = 2131230744;
    /**
     * Twelve notification ids follow, running from 2131231850 to 2131231861 without gaps.
     */
    public static final int notification_action_background = 2131231850;
    public static final int notification_bg = 2131231851;
    public static final int notification_bg_low = 2131231852;
    public static final int notification_bg_low_normal = 2131231853;
    public static final int notification_bg_low_pressed = 2131231854;
    public static final int notification_bg_normal = 2131231855;
    public static final int notification_bg_normal_pressed = 2131231856;
    public static final int notification_icon_background = 2131231857;
    public static final int notification_template_icon_bg = 2131231858;
    public static final int notification_template_icon_low_bg = 2131231859;
    public static final int notification_tile_bg = 2131231860;
    public static final int notify_panel_notification_icon_bg = 2131231861;
    /**
     * The two tooltip ids, 2131231972 and 2131231973, are the highest values in the class.
     */
    public static final int tooltip_frame_dark = 2131231972;
    public static final int tooltip_frame_light = 2131231973;
}
