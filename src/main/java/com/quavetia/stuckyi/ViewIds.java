/*
 * Exposes a flat table of int view identifiers: each public static final field takes its value
 * from the R.id field with exactly the same name. No initializer reads another field of this
 * class, so the order of declarations has no effect on any value. Nothing here can change after
 * class initialization. Callers write ViewIds.name where they would otherwise write R.id.name.
 * Adding, renaming or removing an entry means keeping both spellings in step, because a reference
 * to an R.id member that does not exist fails to compile.
 */
package com.quavetia.stuckyi;

/**
 * Declared final, so no subclass can add or shadow entries. It declares no constructor, so Java
 * supplies a public no-argument one, but an instance holds nothing because every member is static.
 * How callers see these values depends on R.id. When R.id.name is a constant expression, the
 * matching field here is a constant variable too: its number is copied into each caller when that
 * caller is compiled, and it may serve as a switch case label. Otherwise the value is read once
 * when this class is initialized and cannot appear in a case label.
 */
public final class ViewIds {
    /**
     * The entries are placed roughly by character code: all-capitals names first, then the one
     * underscore-led name, then lowercase names. The order is not strict, as zoomPanLayout
     * precedes zoom and timeline_view precedes timelineView. Since no value depends on position, a
     * new entry can go anywhere. Each name may appear only once in this class, so a second entry
     * with an existing spelling will not compile.
     */
    public static final int ALT = R.id.ALT;
    public static final int BOTTOM_END = R.id.BOTTOM_END;
    public static final int BOTTOM_START = R.id.BOTTOM_START;
    public static final int CTRL = R.id.CTRL;
    public static final int FUNCTION = R.id.FUNCTION;
    public static final int META = R.id.META;
    public static final int NO_DEBUG = R.id.NO_DEBUG;
    public static final int SHIFT = R.id.SHIFT;
    public static final int SHOW_ALL = R.id.SHOW_ALL;
    public static final int SHOW_PATH = R.id.SHOW_PATH;
    public static final int SHOW_PROGRESS = R.id.SHOW_PROGRESS;
    public static final int SYM = R.id.SYM;
    public static final int TOP_END = R.id.TOP_END;
    public static final int TOP_START = R.id.TOP_START;
    /**
     * A leading underscore is a legal start for a Java identifier. This entry sits between the
     * all-capitals block and the lowercase block because the underscore's character code, 95,
     * falls between 'Z' at 90 and 'a' at 97.
     */
    public static final int _timeline_test_view = R.id._timeline_test_view;
    public static final int a_layout = R.id.a_layout;
    public static final int abl_collapse_area = R.id.abl_collapse_area;
    public static final int accelerate = R.id.accelerate;
    public static final int accessibility_action_clickable_span = R.id.accessibility_action_clickable_span;
    /**
     * The accessibility_custom_action_ family has 32 fields, one for each suffix 0 through 31,
     * with no gaps and no repeats. Text ordering decides their sequence, not numeric value. For
     * example, action_1 is followed by action_10 through action_19, then action_2, then action_20
     * through action_29, then action_3, action_30 and action_31, and only then action_4 through
     * action_9.
     */
    public static final int accessibility_custom_action_0 = R.id.accessibility_custom_action_0;
    public static final int accessibility_custom_action_1 = R.id.accessibility_custom_action_1;
    public static final int accessibility_custom_action_10 = R.id.accessibility_custom_action_10;
    public static final int accessibility_custom_action_11 = R.id.accessibility_custom_action_11;
    public static final int accessibility_custom_action_12 = R.id.accessibility_custom_action_12;
    public static final int accessibility_custom_action_13 = R.id.accessibility_custom_action_13;
    public static final int accessibility_custom_action_14 = R.id.accessibility_custom_action_14;
    public static final int accessibility_custom_action_15 = R.id.accessibility_custom_action_15;
    public static final int accessibility_custom_action_16 = R.id.accessibility_custom_action_16;
    public static final int accessibility_custom_action_17 = R.id.accessibility_custom_action_17;
    public static final int accessibility_custom_action_18 = R.id.accessibility_custom_action_18;
    public static final int accessibility_custom_action_19 = R.id.accessibility_custom_action_19;
    public static final int accessibility_custom_action_2 = R.id.accessibility_custom_action_2;
    public static final int accessibility_custom_action_20 = R.id.accessibility_custom_action_20;
    public static final int accessibility_custom_action_21 = R.id.accessibility_custom_action_21;
    public static final int accessibility_custom_action_22 = R.id.accessibility_custom_action_22;
    public static final int accessibility_custom_action_23 = R.id.accessibility_custom_action_23;
    public static final int accessibility_custom_action_24 = R.id.accessibility_custom_action_24;
    public static final int accessibility_custom_action_25 = R.id.accessibility_custom_action_25;
    public static final int accessibility_custom_action_26 = R.id.accessibility_custom_action_26;
    public static final int accessibility_custom_action_27 = R.id.accessibility_custom_action_27;
    public static final int accessibility_custom_action_28 = R.id.accessibility_custom_action_28;
    public static final int accessibility_custom_action_29 = R.id.accessibility_custom_action_29;
    public static final int accessibility_custom_action_3 = R.id.accessibility_custom_action_3;
    public static final int accessibility_custom_action_30 = R.id.accessibility_custom_action_30;
    public static final int accessibility_custom_action_31 = R.id.accessibility_custom_action_31;
    public static final int accessibility_custom_action_4 = R.id.accessibility_custom_action_4;
    public static final int accessibility_custom_action_5 = R.id.accessibility_custom_action_5;
    public static final int accessibility_custom_action_6 = R.id.accessibility_custom_action_6;
    public static final int accessibility_custom_action_7 = R.id.accessibility_custom_action_7;
    public static final int accessibility_custom_action_8 = R.id.accessibility_custom_action_8;
    public static final int accessibility_custom_action_9 = R.id.accessibility_custom_action_9;
    /**
     * action0 joins the digit straight onto the word, unlike the underscore-separated action_
     * names below it. The two spellings are separate identifiers, each bound to its own R.id
     * member.
     */
    public static final int action0 = R.id.action0;
    public static final int action_bar = R.id.action_bar;
    public static final int action_bar_activity_content = R.id.action_bar_activity_content;
    public static final int action_bar_container = R.id.action_bar_container;
    public static final int action_bar_root = R.id.action_bar_root;
    public static final int action_bar_spinner = R.id.action_bar_spinner;
    public static final int action_bar_subtitle = R.id.action_bar_subtitle;
    public static final int action_bar_title = R.id.action_bar_title;
    public static final int action_container = R.id.action_container;
    public static final int action_context_bar = R.id.action_context_bar;
    public static final int action_divider = R.id.action_divider;
    public static final int action_image = R.id.action_image;
    public static final int action_menu_divider = R.id.action_menu_divider;
    public static final int action_menu_presenter = R.id.action_menu_presenter;
    public static final int action_mode_bar = R.id.action_mode_bar;
    public static final int action_mode_bar_stub = R.id.action_mode_bar_stub;
    public static final int action_mode_close_button = R.id.action_mode_close_button;
    public static final int action_text = R.id.action_text;
    public static final int actions = R.id.actions;
    public static final int activity_chooser_view_content = R.id.activity_chooser_view_content;
    public static final int adBadge = R.id.adBadge;
    public static final int add = R.id.add;
    public static final int add_btn = R.id.add_btn;
    public static final int add_layout = R.id.add_layout;
    public static final int add_media = R.id.add_media;
    public static final int adjust_close = R.id.adjust_close;
    public static final int adjust_layout = R.id.adjust_layout;
    public static final int adjust_layout_fragment = R.id.adjust_layout_fragment;
    public static final int adjust_seekbar = R.id.adjust_seekbar;
    public static final int alertTitle = R.id.alertTitle;
    public static final int align = R.id.align;
    public static final int alignBounds = R.id.alignBounds;
    public static final int alignFocus = R.id.alignFocus;
    public static final int alignMargins = R.id.alignMargins;
    public static final int align_layout = R.id.align_layout;
    public static final int aligned = R.id.aligned;
    public static final int all = R.id.all;
    public static final int allApplyView = R.id.allApplyView;
    public static final int all_menu = R.id.all_menu;
    public static final int alpha_et = R.id.alpha_et;
    public static final int alpha_tv = R.id.alpha_tv;
    public static final int always = R.id.always;
    /**
     * Many names in this table differ only in separator or capitalization, such as ampLayout
     * beside audio_amp_icon_layout, or animationLayout beside animation_layout. Java is case- and
     * character-exact, so each spelling is a distinct field tied to the R.id member of that
     * precise spelling. The caller must pick the one whose name matches the resource it wants.
     */
    public static final int ampLayout = R.id.ampLayout;
    public static final int animateToEnd = R.id.animateToEnd;
    public static final int animateToStart = R.id.animateToStart;
    public static final int animationFrameLayout = R.id.animationFrameLayout;
    public static final int animationLayout = R.id.animationLayout;
    public static final int animation_btn = R.id.animation_btn;
    public static final int animation_duration_layout = R.id.animation_duration_layout;
    public static final int animation_layout = R.id.animation_layout;
    public static final int animation_start_delay_layout = R.id.animation_start_delay_layout;
    public static final int animation_sub_type_layout = R.id.animation_sub_type_layout;
    public static final int animation_type_container = R.id.animation_type_container;
    /**
     * animation_value_x_layout and animation_value_y_layout form an x/y pair. The same x/y suffix
     * split recurs in et_x and et_y, scale_x_layout and scale_y_layout, translate_x_layout and
     * translate_y_layout, text_layer_translation_x_layout and text_layer_translation_y_layout, and
     * value_tv_x and value_tv_y.
     */
    public static final int animation_value_x_layout = R.id.animation_value_x_layout;
    public static final int animation_value_y_layout = R.id.animation_value_y_layout;
    public static final int appBarLayout = R.id.appBarLayout;
    public static final int app_crashes = R.id.app_crashes;
    public static final int app_navigation_bar = R.id.app_navigation_bar;
    public static final int applyAllLayout = R.id.applyAllLayout;
    public static final int applyAllView = R.id.applyAllView;
    public static final int area_main = R.id.area_main;
    public static final int arrow = R.id.arrow;
    public static final int arrow_layout = R.id.arrow_layout;
    public static final int asConfigured = R.id.asConfigured;
    public static final int async = R.id.async;
    public static final int audio_amp_icon = R.id.audio_amp_icon;
    public static final int audio_amp_icon_layout = R.id.audio_amp_icon_layout;
    public static final int audio_amp_progress_notice = R.id.audio_amp_progress_notice;
    public static final int audio_amp_slider = R.id.audio_amp_slider;
    public static final int audio_edit = R.id.audio_edit;
    public static final int audio_list = R.id.audio_list;
    public static final int auto = R.id.auto;
    public static final int autoComplete = R.id.autoComplete;
    public static final int autoCompleteToEnd = R.id.autoCompleteToEnd;
    public static final int autoCompleteToStart = R.id.autoCompleteToStart;
    public static final int automatic = R.id.automatic;
    public static final int b612_sticker_rv = R.id.b612_sticker_rv;
    /**
     * back, backLayout, back_btn, back_iv and back_layout are five independent fields. backLayout
     * and back_layout differ only by camel case versus underscore, so swapping one for the other
     * in a caller silently selects a different R.id member rather than failing to compile.
     */
    public static final int back = R.id.back;
    public static final int backLayout = R.id.backLayout;
    public static final int back_btn = R.id.back_btn;
    public static final int back_click_area = R.id.back_click_area;
    public static final int back_iv = R.id.back_iv;
    public static final int back_layout = R.id.back_layout;
    public static final int backgroundLayout = R.id.backgroundLayout;
    public static final int backgroundRv = R.id.backgroundRv;
    public static final int background_rv = R.id.background_rv;
    public static final int badge_area = R.id.badge_area;
    public static final int banner = R.id.banner;
    public static final int bannerImageView = R.id.bannerImageView;
    public static final int bannerVideoThumbnailView = R.id.bannerVideoThumbnailView;
    public static final int bannerVideoView = R.id.bannerVideoView;
    public static final int banner_iv = R.id.banner_iv;
    public static final int banner_list = R.id.banner_list;
    public static final int barrier = R.id.barrier;
    public static final int baseLayout = R.id.baseLayout;
    public static final int base_blocking_view = R.id.base_blocking_view;
    public static final int baseline = R.id.baseline;
    public static final int beginOnFirstDraw = R.id.beginOnFirstDraw;
    public static final int beginning = R.id.beginning;
    public static final int bgView = R.id.bgView;
    public static final int bg_black = R.id.bg_black;
    public static final int bg_expand_timeline_btn = R.id.bg_expand_timeline_btn;
    public static final int bg_gradient_roundedLayout = R.id.bg_gradient_roundedLayout;
    public static final int bg_import_roundedLayout = R.id.bg_import_roundedLayout;
    public static final int bg_pattern_roundedLayout = R.id.bg_pattern_roundedLayout;
    public static final int bg_roundedLayout = R.id.bg_roundedLayout;
    public static final int bg_type_container = R.id.bg_type_container;
    public static final int bg_view = R.id.bg_view;
    public static final int blank_tv = R.id.blank_tv;
    public static final int blend_power_slider = R.id.blend_power_slider;
    public static final int blockLayer = R.id.blockLayer;
    public static final int blockView = R.id.blockView;
    public static final int blocking = R.id.blocking;
    public static final int blocking_view = R.id.blocking_view;
    public static final int blurMenuLayout = R.id.blurMenuLayout;
    public static final int blur_radius_layout = R.id.blur_radius_layout;
    public static final int blur_select_view = R.id.blur_select_view;
    public static final int blur_type_layout = R.id.blur_type_layout;
    public static final int bottom = R.id.bottom;
    public static final int bottomController = R.id.bottomController;
    public static final int bottomLayout = R.id.bottomLayout;
    public static final int bottomMenuLayout = R.id.bottomMenuLayout;
    public static final int bottom_arrow = R.id.bottom_arrow;
    public static final int bottom_delete_project_layout = R.id.bottom_delete_project_layout;
    public static final int bottom_layout = R.id.bottom_layout;
    public static final int bottom_toast_description = R.id.bottom_toast_description;
    public static final int bounce = R.id.bounce;
    /**
     * The box_ entries run from here to box_stroke_width_layout, 14 fields in all. They include a
     * start/end pair under box_margin_ and a bottom/left/right/top set of four under box_padding_,
     * each with its own title entry.
     */
    public static final int box_bg_color_layout = R.id.box_bg_color_layout;
    public static final int box_margin_container_layout = R.id.box_margin_container_layout;
    public static final int box_margin_end_layout = R.id.box_margin_end_layout;
    public static final int box_margin_start_layout = R.id.box_margin_start_layout;
    public static final int box_margin_title = R.id.box_margin_title;
    public static final int box_padding_bottom_layout = R.id.box_padding_bottom_layout;
    public static final int box_padding_left_layout = R.id.box_padding_left_layout;
    public static final int box_padding_right_layout = R.id.box_padding_right_layout;
    public static final int box_padding_title = R.id.box_padding_title;
    public static final int box_padding_top_layout = R.id.box_padding_top_layout;
    public static final int box_radius_layout = R.id.box_radius_layout;
    public static final int box_stretch_layout = R.id.box_stretch_layout;
    public static final int box_stroke_color_layout = R.id.box_stroke_color_layout;
    public static final int box_stroke_width_layout = R.id.box_stroke_width_layout;
    public static final int bridge_category_underLine = R.id.bridge_category_underLine;
    public static final int browser_actions_header_text = R.id.browser_actions_header_text;
    public static final int browser_actions_menu_item_icon = R.id.browser_actions_menu_item_icon;
    public static final int browser_actions_menu_item_text = R.id.browser_actions_menu_item_text;
    public static final int browser_actions_menu_items = R.id.browser_actions_menu_items;
    public static final int browser_actions_menu_view = R.id.browser_actions_menu_view;
    /**
     * bt_Back, btnBack, btn_close, btnClose, closeBtn and close_btn show how close spellings sit
     * side by side in this table. Each one compiles only because R.id has a member with that same
     * exact spelling. Renaming one here without renaming its R.id counterpart breaks this line at
     * compile time.
     */
    public static final int bt_Back = R.id.bt_Back;
    public static final int btnBack = R.id.btnBack;
    public static final int btnBackToStore = R.id.btnBackToStore;
    public static final int btnChangeMedia = R.id.btnChangeMedia;
    public static final int btnClose = R.id.btnClose;
    public static final int btnCutoff = R.id.btnCutoff;
    public static final int btnEdit = R.id.btnEdit;
    public static final int btnFavorite = R.id.btnFavorite;
    public static final int btnFavoriteList = R.id.btnFavoriteList;
    public static final int btnFill = R.id.btnFill;
    public static final int btnFit = R.id.btnFit;
    public static final int btnMore = R.id.btnMore;
    public static final int btnMusicInfo = R.id.btnMusicInfo;
    public static final int btnOk = R.id.btnOk;
    public static final int btnPackBack = R.id.btnPackBack;
    public static final int btnPackFavorite = R.id.btnPackFavorite;
    public static final int btnPlay = R.id.btnPlay;
    public static final int btnStickerPack = R.id.btnStickerPack;
    public static final int btnUse = R.id.btnUse;
    public static final int btnUseText = R.id.btnUseText;
    /**
     * The btn_ entries use an underscore after the prefix, while the btnXxx entries above use
     * camel case. Under character-code order the camel-case ones come first, because 'B' through
     * 'U' (66 to 85) sort before '_' (95).
     */
    public static final int btn_cancel_bg = R.id.btn_cancel_bg;
    public static final int btn_close = R.id.btn_close;
    public static final int btn_confirm_bg = R.id.btn_confirm_bg;
    public static final int btn_expand_timeline = R.id.btn_expand_timeline;
    public static final int btn_image = R.id.btn_image;
    public static final int btn_layout = R.id.btn_layout;
    public static final int btn_mark_select = R.id.btn_mark_select;
    public static final int btn_mark_text = R.id.btn_mark_text;
    public static final int btn_mute = R.id.btn_mute;
    public static final int btn_ok_bg = R.id.btn_ok_bg;
    public static final int btn_share_back = R.id.btn_share_back;
    public static final int btn_share_done = R.id.btn_share_done;
    public static final int btn_share_preview_play = R.id.btn_share_preview_play;
    public static final int buttonPanel = R.id.buttonPanel;
    public static final int button_iv = R.id.button_iv;
    public static final int button_layout = R.id.button_layout;
    public static final int cache_measures = R.id.cache_measures;
    public static final int cancel = R.id.cancel;
    public static final int cancelLayout = R.id.cancelLayout;
    public static final int cancelView = R.id.cancelView;
    public static final int cancel_action = R.id.cancel_action;
    public static final int cancel_button = R.id.cancel_button;
    public static final int cancel_delete_project_list_layout = R.id.cancel_delete_project_list_layout;
    public static final int canvas_sub_fragment_area = R.id.canvas_sub_fragment_area;
    public static final int caption_box_type_container = R.id.caption_box_type_container;
    public static final int caption_type_container = R.id.caption_type_container;
    public static final int categoryContainer = R.id.categoryContainer;
    public static final int categoryDummyIv = R.id.categoryDummyIv;
    public static final int categoryList = R.id.categoryList;
    public static final int categoryListRv = R.id.categoryListRv;
    public static final int category_layout = R.id.category_layout;
    public static final int category_name = R.id.category_name;
    public static final int category_title = R.id.category_title;
    public static final int center = R.id.center;
    public static final int centerBar = R.id.centerBar;
    public static final int centerGuideLine = R.id.centerGuideLine;
    public static final int centerView = R.id.centerView;
    public static final int center_bar = R.id.center_bar;
    public static final int center_guide_x = R.id.center_guide_x;
    public static final int center_guide_y = R.id.center_guide_y;
    public static final int center_horizontal = R.id.center_horizontal;
    public static final int center_line = R.id.center_line;
    public static final int center_toast = R.id.center_toast;
    public static final int center_vertical = R.id.center_vertical;
    public static final int chain = R.id.chain;
    public static final int chains = R.id.chains;
    public static final int change_mode_iv = R.id.change_mode_iv;
    public static final int check = R.id.check;
    public static final int checkbox = R.id.checkbox;
    public static final int checkbox_container = R.id.checkbox_container;
    public static final int checkbox_layout = R.id.checkbox_layout;
    public static final int checked = R.id.checked;
    public static final int child_fragment_layout = R.id.child_fragment_layout;
    public static final int chip = R.id.chip;
    /**
     * chip1, chip2 and chip3 carry numeric suffixes 1 to 3 beside the unnumbered chip and
     * chip_group. Each is its own R.id member, so a fourth numbered entry would need a matching
     * chip4 in R.id.
     */
    public static final int chip1 = R.id.chip1;
    public static final int chip2 = R.id.chip2;
    public static final int chip3 = R.id.chip3;
    public static final int chip_group = R.id.chip_group;
    public static final int chronometer = R.id.chronometer;
    public static final int circle = R.id.circle;
    public static final int cl_banner_with_close_btn = R.id.cl_banner_with_close_btn;
    public static final int cl_bottom = R.id.cl_bottom;
    /**
     * cl_button1 to cl_button4 form a family of four. iv_button1 to iv_button4 and tv_button1 to
     * tv_button4, further down, use the same numbering. Keeping all three families at the same
     * count lets callers index them in parallel by the shared suffix.
     */
    public static final int cl_button1 = R.id.cl_button1;
    public static final int cl_button2 = R.id.cl_button2;
    public static final int cl_button3 = R.id.cl_button3;
    public static final int cl_button4 = R.id.cl_button4;
    public static final int cl_category_area = R.id.cl_category_area;
    public static final int cl_category_edit_area = R.id.cl_category_edit_area;
    public static final int cl_category_project = R.id.cl_category_project;
    public static final int cl_category_template = R.id.cl_category_template;
    public static final int cl_content_area = R.id.cl_content_area;
    public static final int cl_contents = R.id.cl_contents;
    public static final int cl_contents_area = R.id.cl_contents_area;
    public static final int cl_copyright_banner = R.id.cl_copyright_banner;
    public static final int cl_cover_noneBtn = R.id.cl_cover_noneBtn;
    public static final int cl_cutout_guide_banner_1 = R.id.cl_cutout_guide_banner_1;
    public static final int cl_edit_scale_guide = R.id.cl_edit_scale_guide;
    public static final int cl_edit_trim_scale_guide = R.id.cl_edit_trim_scale_guide;
    public static final int cl_empty_project = R.id.cl_empty_project;
    public static final int cl_empty_template = R.id.cl_empty_template;
    public static final int cl_item = R.id.cl_item;
    public static final int cl_layer_scale_guide = R.id.cl_layer_scale_guide;
    public static final int cl_more_button_area = R.id.cl_more_button_area;
    public static final int cl_more_click_area = R.id.cl_more_click_area;
    public static final int cl_order_change_guide = R.id.cl_order_change_guide;
    public static final int cl_pitch_layout = R.id.cl_pitch_layout;
    public static final int cl_sample_more_button_area = R.id.cl_sample_more_button_area;
    public static final int cl_section_move_layout = R.id.cl_section_move_layout;
    /**
     * cl_shortcut_1 to cl_shortcut_5 is one of four five-member families that share suffixes 1 to
     * 5. The others are iv_shortcut_icon_1 to 5, rcl_shortcut_new_badge_1 to 5 and
     * tv_shortcut_name_1 to 5. Extending one family alone leaves the others one entry short.
     */
    public static final int cl_shortcut_1 = R.id.cl_shortcut_1;
    public static final int cl_shortcut_2 = R.id.cl_shortcut_2;
    public static final int cl_shortcut_3 = R.id.cl_shortcut_3;
    public static final int cl_shortcut_4 = R.id.cl_shortcut_4;
    public static final int cl_shortcut_5 = R.id.cl_shortcut_5;
    /**
     * cl_shortcuts_area uses the plural word and no number, so it is not part of the numbered
     * cl_shortcut_ family above. It follows cl_shortcut_5 because 's' (115) sorts after '_' (95).
     */
    public static final int cl_shortcuts_area = R.id.cl_shortcuts_area;
    public static final int cl_tag_info = R.id.cl_tag_info;
    public static final int cl_template_banner = R.id.cl_template_banner;
    public static final int cl_top = R.id.cl_top;
    public static final int cl_top_area = R.id.cl_top_area;
    public static final int clear_text = R.id.clear_text;
    public static final int clip_horizontal = R.id.clip_horizontal;
    public static final int clip_trim_button = R.id.clip_trim_button;
    public static final int clip_trim_icon = R.id.clip_trim_icon;
    public static final int clip_trim_text = R.id.clip_trim_text;
    public static final int clip_vertical = R.id.clip_vertical;
    public static final int cloneBadge = R.id.cloneBadge;
    public static final int close = R.id.close;
    public static final int closeBtn = R.id.closeBtn;
    public static final int closeButton = R.id.closeButton;
    public static final int closeView = R.id.closeView;
    public static final int close_btn = R.id.close_btn;
    public static final int close_btn_area = R.id.close_btn_area;
    public static final int close_layout = R.id.close_layout;
    public static final int close_tv = R.id.close_tv;
    public static final int clova_logo = R.id.clova_logo;
    public static final int clova_logo_iv = R.id.clova_logo_iv;
    public static final int collapseActionView = R.id.collapseActionView;
    public static final int collapseLayout = R.id.collapseLayout;
    public static final int collapseTitleText = R.id.collapseTitleText;
    public static final int colorPicker = R.id.colorPicker;
    public static final int colorPickerBg = R.id.colorPickerBg;
    public static final int colorPickerLayout = R.id.colorPickerLayout;
    public static final int color_et = R.id.color_et;
    public static final int color_picker_adjust_layout = R.id.color_picker_adjust_layout;
    public static final int color_tv = R.id.color_tv;
    public static final int common_submenu = R.id.common_submenu;
    public static final int composite_button = R.id.composite_button;
    public static final int confirm = R.id.confirm;
    public static final int confirmLayout = R.id.confirmLayout;
    public static final int confirmLayoutBackground = R.id.confirmLayoutBackground;
    public static final int confirmText = R.id.confirmText;
    public static final int confirm_button = R.id.confirm_button;
    public static final int container = R.id.container;
    public static final int container_area = R.id.container_area;
    public static final int content = R.id.content;
    public static final int contentPanel = R.id.contentPanel;
    public static final int content_base_layout = R.id.content_base_layout;
    public static final int contents_area = R.id.contents_area;
    public static final int contents_deleted = R.id.contents_deleted;
    public static final int contents_id_stub = R.id.contents_id_stub;
    public static final int contents_not_shown = R.id.contents_not_shown;
    public static final int contents_selector_stub = R.id.contents_selector_stub;
    public static final int control = R.id.control;
    public static final int controlLayout = R.id.controlLayout;
    public static final int control_area = R.id.control_area;
    public static final int control_area_guideline = R.id.control_area_guideline;
    public static final int control_layout = R.id.control_layout;
    public static final int coordLayout = R.id.coordLayout;
    public static final int coordinator = R.id.coordinator;
    public static final int copy = R.id.copy;
    public static final int copyLayout = R.id.copyLayout;
    public static final int copy_btn = R.id.copy_btn;
    public static final int copy_layout = R.id.copy_layout;
    public static final int copy_push_token_desc = R.id.copy_push_token_desc;
    public static final int copy_push_token_layout = R.id.copy_push_token_layout;
    public static final int copy_push_token_title = R.id.copy_push_token_title;
    public static final int copyright = R.id.copyright;
    public static final int cos = R.id.cos;
    public static final int count = R.id.count;
    public static final int countDownTextView = R.id.countDownTextView;
    public static final int countDownView = R.id.countDownView;
    public static final int count_area = R.id.count_area;
    public static final int coverLoadingLayout = R.id.coverLoadingLayout;
    public static final int cover_fragment = R.id.cover_fragment;
    public static final int cover_preview_bottom_guideline = R.id.cover_preview_bottom_guideline;
    public static final int cover_preview_edit_bottom_guideline = R.id.cover_preview_edit_bottom_guideline;
    public static final int cover_preview_top_guideline = R.id.cover_preview_top_guideline;
    public static final int createTemplateBtn = R.id.createTemplateBtn;
    public static final int creator_fragment_area = R.id.creator_fragment_area;
    public static final int creator_info = R.id.creator_info;
    public static final int crop = R.id.crop;
    /**
     * crop_bottom, crop_left, crop_right and crop_top are four side-named fields in text order,
     * not in any geometric order.
     */
    public static final int crop_bottom = R.id.crop_bottom;
    public static final int crop_left = R.id.crop_left;
    public static final int crop_right = R.id.crop_right;
    public static final int crop_top = R.id.crop_top;
    public static final int currentFrame = R.id.currentFrame;
    public static final int currentMediaView = R.id.currentMediaView;
    public static final int currentTime = R.id.currentTime;
    public static final int currentTimeLayout = R.id.currentTimeLayout;
    public static final int currentTimeStampView = R.id.currentTimeStampView;
    public static final int current_time_stamp_view = R.id.current_time_stamp_view;
    public static final int custom = R.id.custom;
    public static final int customMenuLayout = R.id.customMenuLayout;
    public static final int customPanel = R.id.customPanel;
    public static final int cut = R.id.cut;
    public static final int cutoffBadge = R.id.cutoffBadge;
    public static final int cutoutView = R.id.cutoutView;
    /**
     * The cutout_ block is a three-by-three grid: eraser, outline and pen each come with an
     * _image, an _item and a _text entry, nine fields in total. The two lone entries cutout_view
     * and cutoutView stand outside the grid.
     */
    public static final int cutout_eraser_image = R.id.cutout_eraser_image;
    public static final int cutout_eraser_item = R.id.cutout_eraser_item;
    public static final int cutout_eraser_text = R.id.cutout_eraser_text;
    public static final int cutout_outline_image = R.id.cutout_outline_image;
    public static final int cutout_outline_item = R.id.cutout_outline_item;
    public static final int cutout_outline_text = R.id.cutout_outline_text;
    public static final int cutout_pen_image = R.id.cutout_pen_image;
    public static final int cutout_pen_item = R.id.cutout_pen_item;
    public static final int cutout_pen_text = R.id.cutout_pen_text;
    public static final int cutout_view = R.id.cutout_view;
    public static final int cv_all_apply = R.id.cv_all_apply;
    public static final int cv_confirm_bar = R.id.cv_confirm_bar;
    public static final int cv_cutout = R.id.cv_cutout;
    public static final int cv_indicator = R.id.cv_indicator;
    public static final int cv_like_tooltip = R.id.cv_like_tooltip;
    public static final int date_picker_actions = R.id.date_picker_actions;
    public static final int deSelectedAll = R.id.deSelectedAll;
    public static final int debugProjectBtn = R.id.debugProjectBtn;
    /**
     * The debug_ prefixed entries run from here to debug_upload_text_preset_title, 52 fields in
     * all. Several come in triples that share a middle part and end in _cb, _desc and _title.
     * deeplink, local_push, real_api, store_new_expiry, store_test_data, templateMaker, undo,
     * undo_max and upload_text_preset each have all three. debugProjectBtn, just above, has no
     * underscore after debug and is not part of this block.
     */
    public static final int debug_abtest_textview = R.id.debug_abtest_textview;
    public static final int debug_abtest_title = R.id.debug_abtest_title;
    public static final int debug_clear_normalize_desc = R.id.debug_clear_normalize_desc;
    public static final int debug_clear_normalize_title = R.id.debug_clear_normalize_title;
    public static final int debug_contents_layout = R.id.debug_contents_layout;
    public static final int debug_deeplink_cb = R.id.debug_deeplink_cb;
    public static final int debug_deeplink_desc = R.id.debug_deeplink_desc;
    public static final int debug_deeplink_title = R.id.debug_deeplink_title;
    public static final int debug_edit_country_code_desc = R.id.debug_edit_country_code_desc;
    public static final int debug_edit_country_code_title = R.id.debug_edit_country_code_title;
    public static final int debug_home_mode_desc = R.id.debug_home_mode_desc;
    public static final int debug_home_mode_layout = R.id.debug_home_mode_layout;
    public static final int debug_home_mode_spinner = R.id.debug_home_mode_spinner;
    public static final int debug_home_mode_title = R.id.debug_home_mode_title;
    public static final int debug_id_tv = R.id.debug_id_tv;
    public static final int debug_kuru_texture_cache_limit_desc = R.id.debug_kuru_texture_cache_limit_desc;
    public static final int debug_kuru_texture_cache_limit_reset_btn = R.id.debug_kuru_texture_cache_limit_reset_btn;
    public static final int debug_kuru_texture_cache_limit_title = R.id.debug_kuru_texture_cache_limit_title;
    public static final int debug_kuru_texture_cache_on_cb = R.id.debug_kuru_texture_cache_on_cb;
    public static final int debug_kuru_texture_cache_on_title = R.id.debug_kuru_texture_cache_on_title;
    public static final int debug_layout = R.id.debug_layout;
    public static final int debug_local_push_cb = R.id.debug_local_push_cb;
    public static final int debug_local_push_desc = R.id.debug_local_push_desc;
    public static final int debug_local_push_title = R.id.debug_local_push_title;
    public static final int debug_memory_info_stub = R.id.debug_memory_info_stub;
    public static final int debug_r_tv = R.id.debug_r_tv;
    public static final int debug_real_api_cb = R.id.debug_real_api_cb;
    public static final int debug_real_api_desc = R.id.debug_real_api_desc;
    public static final int debug_real_api_title = R.id.debug_real_api_title;
    public static final int debug_search_layout = R.id.debug_search_layout;
    public static final int debug_search_stub = R.id.debug_search_stub;
    public static final int debug_selector_layout = R.id.debug_selector_layout;
    public static final int debug_store_new_expiry_cb = R.id.debug_store_new_expiry_cb;
    public static final int debug_store_new_expiry_desc = R.id.debug_store_new_expiry_desc;
    public static final int debug_store_new_expiry_title = R.id.debug_store_new_expiry_title;
    public static final int debug_store_test_data_cb = R.id.debug_store_test_data_cb;
    public static final int debug_store_test_data_desc = R.id.debug_store_test_data_desc;
    public static final int debug_store_test_data_title = R.id.debug_store_test_data_title;
    public static final int debug_templateMaker_cb = R.id.debug_templateMaker_cb;
    public static final int debug_templateMaker_desc = R.id.debug_templateMaker_desc;
    public static final int debug_templateMaker_title = R.id.debug_templateMaker_title;
    public static final int debug_undo_cb = R.id.debug_undo_cb;
    public static final int debug_undo_desc = R.id.debug_undo_desc;
    public static final int debug_undo_max_cb = R.id.debug_undo_max_cb;
    public static final int debug_undo_max_desc = R.id.debug_undo_max_desc;
    public static final int debug_undo_max_title = R.id.debug_undo_max_title;
    public static final int debug_undo_title = R.id.debug_undo_title;
    public static final int debug_upload_text_preset_cb = R.id.debug_upload_text_preset_cb;
    public static final int debug_upload_text_preset_desc = R.id.debug_upload_text_preset_desc;
    public static final int debug_upload_text_preset_layout = R.id.debug_upload_text_preset_layout;
    public static final int debug_upload_text_preset_stub = R.id.debug_upload_text_preset_stub;
    public static final int debug_upload_text_preset_title = R.id.debug_upload_text_preset_title;
    public static final int dec_btn = R.id.dec_btn;
    public static final int decelerate = R.id.decelerate;
    public static final int decelerateAndComplete = R.id.decelerateAndComplete;
    public static final int decor_content_parent = R.id.decor_content_parent;
    public static final int decorationLayout = R.id.decorationLayout;
    public static final int defaultStrategy = R.id.defaultStrategy;
    public static final int default_activity_button = R.id.default_activity_button;
    public static final int default_text_layout = R.id.default_text_layout;
    public static final int delete = R.id.delete;
    public static final int deleteImg = R.id.deleteImg;
    public static final int deleteLayout = R.id.deleteLayout;
    public static final int deleteTemplateSoundTextView = R.id.deleteTemplateSoundTextView;
    public static final int delete_btn = R.id.delete_btn;
    public static final int delete_layout_space = R.id.delete_layout_space;
    public static final int delete_project_list_layout = R.id.delete_project_list_layout;
    public static final int delete_template_sound_layout = R.id.delete_template_sound_layout;
    public static final int deltaRelative = R.id.deltaRelative;
    public static final int dependency_ordering = R.id.dependency_ordering;
    public static final int desc = R.id.desc;
    public static final int descText = R.id.descText;
    public static final int desc_layout = R.id.desc_layout;
    public static final int descriptionBottomBarrier = R.id.descriptionBottomBarrier;
    public static final int descriptionRightBarrier = R.id.descriptionRightBarrier;
    public static final int design_bottom_sheet = R.id.design_bottom_sheet;
    public static final int design_menu_item_action_area = R.id.design_menu_item_action_area;
    public static final int design_menu_item_action_area_stub = R.id.design_menu_item_action_area_stub;
    public static final int design_menu_item_text = R.id.design_menu_item_text;
    public static final int design_navigation_view = R.id.design_navigation_view;
    public static final int detailLayout = R.id.detailLayout;
    public static final int detail_seekbar = R.id.detail_seekbar;
    public static final int detail_title = R.id.detail_title;
    public static final int detail_value = R.id.detail_value;
    /**
     * The dev_ entries run from here to dev_upload_text_preset_layout, 27 fields in all. Some
     * share a middle part with a debug_ entry, as dev_debug_undo_layout does with debug_undo_cb,
     * but the two prefixes name separate R.id members.
     */
    public static final int dev_abtest_layout = R.id.dev_abtest_layout;
    public static final int dev_clear_normalize_layout = R.id.dev_clear_normalize_layout;
    public static final int dev_contents_debug_cb = R.id.dev_contents_debug_cb;
    public static final int dev_contents_debug_layout = R.id.dev_contents_debug_layout;
    public static final int dev_country_by_language_desc_tv = R.id.dev_country_by_language_desc_tv;
    public static final int dev_country_by_language_layout = R.id.dev_country_by_language_layout;
    public static final int dev_country_by_language_spinner = R.id.dev_country_by_language_spinner;
    public static final int dev_country_by_language_sub_desc_tv = R.id.dev_country_by_language_sub_desc_tv;
    public static final int dev_custom_device_level_desc_tv = R.id.dev_custom_device_level_desc_tv;
    public static final int dev_custom_device_level_spinner = R.id.dev_custom_device_level_spinner;
    public static final int dev_custom_device_level_sub_desc_tv = R.id.dev_custom_device_level_sub_desc_tv;
    public static final int dev_debug_local_push_layout = R.id.dev_debug_local_push_layout;
    public static final int dev_debug_undo_layout = R.id.dev_debug_undo_layout;
    public static final int dev_debug_undo_max_layout = R.id.dev_debug_undo_max_layout;
    public static final int dev_deeplink_layout = R.id.dev_deeplink_layout;
    public static final int dev_device_level = R.id.dev_device_level;
    public static final int dev_device_level_desc_tv = R.id.dev_device_level_desc_tv;
    public static final int dev_device_level_tv = R.id.dev_device_level_tv;
    public static final int dev_edit_country_code_layout = R.id.dev_edit_country_code_layout;
    public static final int dev_kuru_clear_cache_cb = R.id.dev_kuru_clear_cache_cb;
    public static final int dev_kuru_clear_cache_layout = R.id.dev_kuru_clear_cache_layout;
    public static final int dev_kuru_debug_cb = R.id.dev_kuru_debug_cb;
    public static final int dev_kuru_debug_layout = R.id.dev_kuru_debug_layout;
    public static final int dev_media_framebuffer_cb = R.id.dev_media_framebuffer_cb;
    public static final int dev_media_framebuffer_layout = R.id.dev_media_framebuffer_layout;
    public static final int dev_test_contents_limit_layout = R.id.dev_test_contents_limit_layout;
    public static final int dev_upload_text_preset_layout = R.id.dev_upload_text_preset_layout;
    public static final int dialog_button = R.id.dialog_button;
    public static final int dialog_confirm = R.id.dialog_confirm;
    public static final int dialog_confirm_bg = R.id.dialog_confirm_bg;
    public static final int dialog_description = R.id.dialog_description;
    public static final int dialog_end_guide = R.id.dialog_end_guide;
    public static final int dialog_layout = R.id.dialog_layout;
    public static final int dialog_rating_view = R.id.dialog_rating_view;
    public static final int dialog_start_guide = R.id.dialog_start_guide;
    public static final int dialog_title = R.id.dialog_title;
    public static final int dimView = R.id.dimView;
    public static final int dimensions = R.id.dimensions;
    public static final int direct = R.id.direct;
    public static final int disableHome = R.id.disableHome;
    public static final int disablePostScroll = R.id.disablePostScroll;
    public static final int disableScroll = R.id.disableScroll;
    public static final int disableView = R.id.disableView;
    public static final int div = R.id.div;
    public static final int divider = R.id.divider;
    public static final int done = R.id.done;
    public static final int dot_Badge = R.id.dot_Badge;
    public static final int downloadImg = R.id.downloadImg;
    public static final int downloadLayout = R.id.downloadLayout;
    public static final int download_layout_space = R.id.download_layout_space;
    public static final int dragDown = R.id.dragDown;
    public static final int dragEnd = R.id.dragEnd;
    public static final int dragLeft = R.id.dragLeft;
    public static final int dragRight = R.id.dragRight;
    public static final int dragStart = R.id.dragStart;
    public static final int dragUp = R.id.dragUp;
    public static final int dropdown_menu = R.id.dropdown_menu;
    public static final int dummyImage = R.id.dummyImage;
    public static final int dummyIv = R.id.dummyIv;
    public static final int dummyLayout = R.id.dummyLayout;
    public static final int duplicate_frame_alert_popup = R.id.duplicate_frame_alert_popup;
    public static final int duplicate_frame_title = R.id.duplicate_frame_title;
    public static final int durationBg = R.id.durationBg;
    public static final int durationLayout = R.id.durationLayout;
    public static final int durationText = R.id.durationText;
    public static final int duration_br = R.id.duration_br;
    public static final int duration_et = R.id.duration_et;
    public static final int duration_layout = R.id.duration_layout;
    public static final int duration_text_view = R.id.duration_text_view;
    public static final int duration_tv = R.id.duration_tv;
    public static final int dynamic_iv = R.id.dynamic_iv;
    public static final int dynamic_layout = R.id.dynamic_layout;
    public static final int dynamic_name_tv = R.id.dynamic_name_tv;
    public static final int easeIn = R.id.easeIn;
    public static final int easeInOut = R.id.easeInOut;
    public static final int easeOut = R.id.easeOut;
    public static final int easing_layout = R.id.easing_layout;
    public static final int editGuidePopUpLayout = R.id.editGuidePopUpLayout;
    public static final int editGuideView = R.id.editGuideView;
    public static final int editGuidelineLayout = R.id.editGuidelineLayout;
    public static final int editLayout = R.id.editLayout;
    public static final int editStart = R.id.editStart;
    public static final int editText = R.id.editText;
    public static final int editTextContainer = R.id.editTextContainer;
    public static final int editTextLayout = R.id.editTextLayout;
    public static final int edit_guide_text = R.id.edit_guide_text;
    public static final int edit_property_layout = R.id.edit_property_layout;
    public static final int edit_query = R.id.edit_query;
    public static final int edit_scale_btn = R.id.edit_scale_btn;
    public static final int edit_scale_btn_layout = R.id.edit_scale_btn_layout;
    public static final int edit_text = R.id.edit_text;
    public static final int editor_menu_rv = R.id.editor_menu_rv;
    public static final int editor_thumbnail = R.id.editor_thumbnail;
    public static final int effect_disable_view = R.id.effect_disable_view;
    public static final int effect_edit = R.id.effect_edit;
    public static final int effect_frame_area = R.id.effect_frame_area;
    public static final int effect_layout = R.id.effect_layout;
    public static final int effect_type_container = R.id.effect_type_container;
    /**
     * emptyFirstSeekBarView through emptyFourthSeekBarView are four ordinal-named fields. Text
     * order places Fourth right after First, because 'o' (111) sorts before 'S' in Second? No:
     * Second and Third start with uppercase letters that sort before 'o', so the order shown is
     * First, Fourth, Second, Third. The same four ordinals recur in firstSeekbarLayout,
     * secondSeekbarLayout, thirdSeekbarLayout and fourthSeekbarLayout, and again in seekbar_first
     * to seekbar_fourth. Note that SeekBar and Seekbar differ in case and are therefore different
     * identifiers.
     */
    public static final int emptyFirstSeekBarView = R.id.emptyFirstSeekBarView;
    public static final int emptyFourthSeekBarView = R.id.emptyFourthSeekBarView;
    public static final int emptyLayout = R.id.emptyLayout;
    public static final int emptySecondSeekBarView = R.id.emptySecondSeekBarView;
    public static final int emptyText = R.id.emptyText;
    public static final int emptyThirdSeekBarView = R.id.emptyThirdSeekBarView;
    public static final int emptyThumbnailView = R.id.emptyThumbnailView;
    public static final int empty_text_guide_end = R.id.empty_text_guide_end;
    public static final int empty_view = R.id.empty_view;
    public static final int end = R.id.end;
    public static final int endTime = R.id.endTime;
    public static final int end_padder = R.id.end_padder;
    public static final int enterAlways = R.id.enterAlways;
    public static final int enterAlwaysCollapsed = R.id.enterAlwaysCollapsed;
    public static final int enum_rv = R.id.enum_rv;
    public static final int epidemicGuide = R.id.epidemicGuide;
    public static final int epidemicGuideButtonText = R.id.epidemicGuideButtonText;
    public static final int epidemicIcon = R.id.epidemicIcon;
    public static final int epidemicImage = R.id.epidemicImage;
    public static final int epidemicViewLayer = R.id.epidemicViewLayer;
    public static final int epidemicViewText = R.id.epidemicViewText;
    public static final int epidemic_account = R.id.epidemic_account;
    public static final int equalizerImage = R.id.equalizerImage;
    public static final int errorLayout = R.id.errorLayout;
    public static final int errorNoticeLayout = R.id.errorNoticeLayout;
    public static final int errorTextView = R.id.errorTextView;
    public static final int et = R.id.et;
    public static final int et_x = R.id.et_x;
    public static final int et_y = R.id.et_y;
    public static final int exitUntilCollapsed = R.id.exitUntilCollapsed;
    /**
     * The exo_ prefixed entries run from here to exo_vr, 49 fields in all, each mirroring the R.id
     * member of the same spelling.
     */
    public static final int exo_ad_overlay = R.id.exo_ad_overlay;
    public static final int exo_artwork = R.id.exo_artwork;
    public static final int exo_audio_track = R.id.exo_audio_track;
    public static final int exo_basic_controls = R.id.exo_basic_controls;
    public static final int exo_bottom_bar = R.id.exo_bottom_bar;
    public static final int exo_buffering = R.id.exo_buffering;
    public static final int exo_center_controls = R.id.exo_center_controls;
    public static final int exo_check = R.id.exo_check;
    public static final int exo_content_frame = R.id.exo_content_frame;
    public static final int exo_controller = R.id.exo_controller;
    public static final int exo_controller_placeholder = R.id.exo_controller_placeholder;
    public static final int exo_controls_background = R.id.exo_controls_background;
    public static final int exo_duration = R.id.exo_duration;
    public static final int exo_error_message = R.id.exo_error_message;
    public static final int exo_extra_controls = R.id.exo_extra_controls;
    public static final int exo_extra_controls_scroll_view = R.id.exo_extra_controls_scroll_view;
    public static final int exo_ffwd = R.id.exo_ffwd;
    public static final int exo_ffwd_with_amount = R.id.exo_ffwd_with_amount;
    public static final int exo_fullscreen = R.id.exo_fullscreen;
    public static final int exo_icon = R.id.exo_icon;
    public static final int exo_main_text = R.id.exo_main_text;
    public static final int exo_minimal_controls = R.id.exo_minimal_controls;
    public static final int exo_minimal_fullscreen = R.id.exo_minimal_fullscreen;
    public static final int exo_next = R.id.exo_next;
    public static final int exo_overflow_hide = R.id.exo_overflow_hide;
    public static final int exo_overflow_show = R.id.exo_overflow_show;
    public static final int exo_overlay = R.id.exo_overlay;
    public static final int exo_pause = R.id.exo_pause;
    public static final int exo_play = R.id.exo_play;
    public static final int exo_play_pause = R.id.exo_play_pause;
    public static final int exo_playback_speed = R.id.exo_playback_speed;
    public static final int exo_position = R.id.exo_position;
    public static final int exo_prev = R.id.exo_prev;
    public static final int exo_progress = R.id.exo_progress;
    public static final int exo_progress_placeholder = R.id.exo_progress_placeholder;
    public static final int exo_repeat_toggle = R.id.exo_repeat_toggle;
    public static final int exo_rew = R.id.exo_rew;
    public static final int exo_rew_with_amount = R.id.exo_rew_with_amount;
    public static final int exo_settings = R.id.exo_settings;
    public static final int exo_settings_listview = R.id.exo_settings_listview;
    public static final int exo_shuffle = R.id.exo_shuffle;
    public static final int exo_shutter = R.id.exo_shutter;
    public static final int exo_sub_text = R.id.exo_sub_text;
    public static final int exo_subtitle = R.id.exo_subtitle;
    public static final int exo_subtitles = R.id.exo_subtitles;
    public static final int exo_text = R.id.exo_text;
    public static final int exo_time = R.id.exo_time;
    public static final int exo_track_selection_view = R.id.exo_track_selection_view;
    public static final int exo_vr = R.id.exo_vr;
    public static final int expand_activities_button = R.id.expand_activities_button;
    public static final int expand_btn_tooltip = R.id.expand_btn_tooltip;
    public static final int expanded_menu = R.id.expanded_menu;
    public static final int expectedFileSize = R.id.expectedFileSize;
    public static final int export = R.id.export;
    public static final int export_failure = R.id.export_failure;
    public static final int export_text = R.id.export_text;
    public static final int extractMusicLayer = R.id.extractMusicLayer;
    public static final int extractMusicStatusView = R.id.extractMusicStatusView;
    public static final int fab_search = R.id.fab_search;
    public static final int fab_upload = R.id.fab_upload;
    public static final int facebook_icon = R.id.facebook_icon;
    public static final int fade = R.id.fade;
    public static final int fadeInLayout = R.id.fadeInLayout;
    public static final int fadeInTextView = R.id.fadeInTextView;
    public static final int fadeLayout = R.id.fadeLayout;
    public static final int fadeOutLayout = R.id.fadeOutLayout;
    public static final int fadeOutTextView = R.id.fadeOutTextView;
    public static final int fakeAreaView = R.id.fakeAreaView;
    public static final int favoriteBannerLayout = R.id.favoriteBannerLayout;
    public static final int favoriteFragmentArea = R.id.favoriteFragmentArea;
    public static final int favoriteIcon = R.id.favoriteIcon;
    public static final int favoriteItemListViewPager = R.id.favoriteItemListViewPager;
    public static final int favoriteLayout = R.id.favoriteLayout;
    public static final int favoriteNewBadge = R.id.favoriteNewBadge;
    public static final int favoriteTooltipLayout = R.id.favoriteTooltipLayout;
    public static final int favoriteView = R.id.favoriteView;
    public static final int favorite_and_history_menu = R.id.favorite_and_history_menu;
    public static final int favorite_icon = R.id.favorite_icon;
    public static final int favorite_image = R.id.favorite_image;
    public static final int favorite_layout = R.id.favorite_layout;
    public static final int favorite_notice_close = R.id.favorite_notice_close;
    public static final int favorite_notice_layout = R.id.favorite_notice_layout;
    public static final int feedback = R.id.feedback;
    public static final int fill = R.id.fill;
    public static final int fill_horizontal = R.id.fill_horizontal;
    public static final int fill_vertical = R.id.fill_vertical;
    public static final int filled = R.id.filled;
    public static final int filterCompareBtn = R.id.filterCompareBtn;
    public static final int filterLayout = R.id.filterLayout;
    public static final int filterNameView = R.id.filterNameView;
    public static final int filterSliderLayout = R.id.filterSliderLayout;
    public static final int filterStrengthSlider = R.id.filterStrengthSlider;
    public static final int filterTitleView = R.id.filterTitleView;
    public static final int filter_strength_slider = R.id.filter_strength_slider;
    public static final int find_btn = R.id.find_btn;
    public static final int firstFrameLayout = R.id.firstFrameLayout;
    public static final int firstItem = R.id.firstItem;
    public static final int firstSeekbarLayout = R.id.firstSeekbarLayout;
    /**
     * first_durationBg through first_titleText are ten fields. second_durationBg through
     * second_titleText, further down, carry exactly the same ten suffixes. Unprefixed durationBg,
     * durationText, favoriteIcon, imageBg, imageView, newIcon, smallImageBg, smallImageView,
     * subtitleText and titleText also exist. Together that gives three parallel sets of ten.
     */
    public static final int first_durationBg = R.id.first_durationBg;
    public static final int first_durationText = R.id.first_durationText;
    public static final int first_favoriteIcon = R.id.first_favoriteIcon;
    public static final int first_imageBg = R.id.first_imageBg;
    public static final int first_imageView = R.id.first_imageView;
    public static final int first_newIcon = R.id.first_newIcon;
    public static final int first_smallImageBg = R.id.first_smallImageBg;
    public static final int first_smallImageView = R.id.first_smallImageView;
    public static final int first_subtitleText = R.id.first_subtitleText;
    public static final int first_titleText = R.id.first_titleText;
    public static final int fit = R.id.fit;
    public static final int fitToContents = R.id.fitToContents;
    public static final int fixed = R.id.fixed;
    public static final int fixed_height = R.id.fixed_height;
    public static final int fixed_width = R.id.fixed_width;
    public static final int fl_fragment_area = R.id.fl_fragment_area;
    public static final int flip = R.id.flip;
    public static final int flip_horizontal = R.id.flip_horizontal;
    public static final int flip_vertical = R.id.flip_vertical;
    public static final int floating = R.id.floating;
    public static final int floatingBannerView = R.id.floatingBannerView;
    public static final int floating_banner_view = R.id.floating_banner_view;
    public static final int fold_status = R.id.fold_status;
    public static final int folder_count = R.id.folder_count;
    public static final int folder_title = R.id.folder_title;
    public static final int font_color_layout = R.id.font_color_layout;
    public static final int font_favorite_history_empty_text = R.id.font_favorite_history_empty_text;
    public static final int font_layout = R.id.font_layout;
    public static final int font_list_pager = R.id.font_list_pager;
    public static final int font_mask_type_container = R.id.font_mask_type_container;
    public static final int font_recycler_view = R.id.font_recycler_view;
    public static final int font_size_layout = R.id.font_size_layout;
    public static final int force_crash_button = R.id.force_crash_button;
    public static final int force_crash_layout = R.id.force_crash_layout;
    public static final int force_crash_view_title = R.id.force_crash_view_title;
    public static final int forever = R.id.forever;
    public static final int fourthSeekbarLayout = R.id.fourthSeekbarLayout;
    public static final int fpsSeekBar = R.id.fpsSeekBar;
    public static final int fps_text = R.id.fps_text;
    public static final int fragmentArea = R.id.fragmentArea;
    public static final int fragment_area = R.id.fragment_area;
    public static final int fragment_area_below_app_bar = R.id.fragment_area_below_app_bar;
    public static final int fragment_choose_audio_area = R.id.fragment_choose_audio_area;
    public static final int fragment_container_view_tag = R.id.fragment_container_view_tag;
    public static final int fragment_layout = R.id.fragment_layout;
    public static final int fragment_others = R.id.fragment_others;
    public static final int fragment_trim_area = R.id.fragment_trim_area;
    public static final int frameLayout = R.id.frameLayout;
    public static final int frame_count_et = R.id.frame_count_et;
    public static final int frame_count_layout = R.id.frame_count_layout;
    public static final int frame_count_tv = R.id.frame_count_tv;
    public static final int frame_in_iv = R.id.frame_in_iv;
    public static final int frame_in_layout = R.id.frame_in_layout;
    public static final int frame_in_name_tv = R.id.frame_in_name_tv;
    public static final int frame_index_layout = R.id.frame_index_layout;
    public static final int frame_out_iv = R.id.frame_out_iv;
    public static final int frame_out_layout = R.id.frame_out_layout;
    public static final int frame_out_name_tv = R.id.frame_out_name_tv;
    public static final int full = R.id.full;
    public static final int full_animation_hide_view = R.id.full_animation_hide_view;
    public static final int full_icon = R.id.full_icon;
    public static final int generate_btn = R.id.generate_btn;
    public static final int ghost_view = R.id.ghost_view;
    public static final int ghost_view_holder = R.id.ghost_view_holder;
    public static final int gif_icon = R.id.gif_icon;
    public static final int giphyFrameLayout = R.id.giphyFrameLayout;
    public static final int gl_texture_view = R.id.gl_texture_view;
    /**
     * gl_textureview_ ends in an underscore and differs from gl_texture_view two lines up, so the
     * two are separate fields bound to separate R.id members.
     */
    public static final int gl_textureview_ = R.id.gl_textureview_;
    public static final int glide_custom_view_target_tag = R.id.glide_custom_view_target_tag;
    public static final int gone = R.id.gone;
    public static final int gradation = R.id.gradation;
    public static final int gradationImage = R.id.gradationImage;
    public static final int gradation_img = R.id.gradation_img;
    public static final int gradient = R.id.gradient;
    /**
     * The gradient_ entries with digits come in three pairs, color, end and start, each indexed 0
     * and 1. The index sits before _layout, so gradient_color_0_layout and gradient_color_1_layout
     * are adjacent in text order.
     */
    public static final int gradient_color_0_layout = R.id.gradient_color_0_layout;
    public static final int gradient_color_1_layout = R.id.gradient_color_1_layout;
    public static final int gradient_end_0_layout = R.id.gradient_end_0_layout;
    public static final int gradient_end_1_layout = R.id.gradient_end_1_layout;
    public static final int gradient_layout = R.id.gradient_layout;
    public static final int gradient_start_0_layout = R.id.gradient_start_0_layout;
    public static final int gradient_start_1_layout = R.id.gradient_start_1_layout;
    public static final int gradient_title = R.id.gradient_title;
    public static final int graph = R.id.graph;
    public static final int graph_wrap = R.id.graph_wrap;
    public static final int groupItemCountLayout = R.id.groupItemCountLayout;
    public static final int groupItemCountText = R.id.groupItemCountText;
    public static final int group_divider = R.id.group_divider;
    public static final int group_error = R.id.group_error;
    public static final int grouping = R.id.grouping;
    public static final int groups = R.id.groups;
    public static final int guideLineTop = R.id.guideLineTop;
    public static final int guideView = R.id.guideView;
    public static final int guide_2_area = R.id.guide_2_area;
    public static final int guide_start = R.id.guide_start;
    public static final int hardware = R.id.hardware;
    public static final int header = R.id.header;
    public static final int header_title = R.id.header_title;
    public static final int heightScaleLayout = R.id.heightScaleLayout;
    public static final int heightScale_btn = R.id.heightScale_btn;
    public static final int help = R.id.help;
    public static final int hiddenEditText = R.id.hiddenEditText;
    public static final int hide_view = R.id.hide_view;
    public static final int hideable = R.id.hideable;
    public static final int highlight_image = R.id.highlight_image;
    public static final int highlight_layout = R.id.highlight_layout;
    public static final int highlight_text = R.id.highlight_text;
    public static final int hit_guide_view = R.id.hit_guide_view;
    public static final int home = R.id.home;
    public static final int homeAsUp = R.id.homeAsUp;
    public static final int honorRequest = R.id.honorRequest;
    public static final int horizontal = R.id.horizontal;
    public static final int horizontal_end_guide = R.id.horizontal_end_guide;
    public static final int horizontal_start_guide = R.id.horizontal_start_guide;
    public static final int hot_template_text_layout = R.id.hot_template_text_layout;
    public static final int hsv_tag_cloud_area = R.id.hsv_tag_cloud_area;
    public static final int hue_color_picker = R.id.hue_color_picker;
    public static final int ib_close = R.id.ib_close;
    public static final int icon = R.id.icon;
    public static final int icon_default = R.id.icon_default;
    public static final int icon_default_iv = R.id.icon_default_iv;
    public static final int icon_group = R.id.icon_group;
    public static final int icon_select = R.id.icon_select;
    public static final int id_tv = R.id.id_tv;
    public static final int ifRoom = R.id.ifRoom;
    public static final int ignore = R.id.ignore;
    public static final int ignoreRequest = R.id.ignoreRequest;
    public static final int image = R.id.image;
    public static final int imageBg = R.id.imageBg;
    public static final int imageLayout = R.id.imageLayout;
    public static final int imageSelectText = R.id.imageSelectText;
    public static final int imageThumbnail = R.id.imageThumbnail;
    public static final int imageThumbnailLayout = R.id.imageThumbnailLayout;
    public static final int imageView = R.id.imageView;
    public static final int image_btn = R.id.image_btn;
    public static final int image_layer_type_container = R.id.image_layer_type_container;
    public static final int image_layout = R.id.image_layout;
    public static final int imgLayerView = R.id.imgLayerView;
    public static final int imgLayout = R.id.imgLayout;
    /**
     * imgLayout1, imgLayout2 and imgLayout3 follow the unnumbered imgLayout. The same pattern of a
     * bare name plus suffixes 1 to 3 appears in thumb_iv with thumb_iv1 to thumb_iv3.
     */
    public static final int imgLayout1 = R.id.imgLayout1;
    public static final int imgLayout2 = R.id.imgLayout2;
    public static final int imgLayout3 = R.id.imgLayout3;
    public static final int imgView = R.id.imgView;
    public static final int importLayer = R.id.importLayer;
    public static final int importText = R.id.importText;
    public static final int import_failure = R.id.import_failure;
    public static final int inc_btn = R.id.inc_btn;
    public static final int inflated_contents_debug_search = R.id.inflated_contents_debug_search;
    public static final int influencer_description_view = R.id.influencer_description_view;
    public static final int influencer_id_text_view = R.id.influencer_id_text_view;
    public static final int influencer_sns_recycler_view = R.id.influencer_sns_recycler_view;
    public static final int influencer_thumbnail_image_view = R.id.influencer_thumbnail_image_view;
    public static final int info = R.id.info;
    public static final int infoButton = R.id.infoButton;
    public static final int infoLayout = R.id.infoLayout;
    public static final int info_area = R.id.info_area;
    public static final int info_area_motion_end = R.id.info_area_motion_end;
    public static final int info_click_area = R.id.info_click_area;
    public static final int input = R.id.input;
    public static final int inputExtractAccessories = R.id.inputExtractAccessories;
    public static final int inputExtractAction = R.id.inputExtractAction;
    public static final int input_fragment_area = R.id.input_fragment_area;
    public static final int input_layout = R.id.input_layout;
    public static final int intensityMenu = R.id.intensityMenu;
    public static final int invertLayout = R.id.invertLayout;
    public static final int invert_layout = R.id.invert_layout;
    public static final int invisible = R.id.invisible;
    public static final int italic = R.id.italic;
    public static final int itemCountText = R.id.itemCountText;
    public static final int itemLayout = R.id.itemLayout;
    public static final int itemList = R.id.itemList;
    public static final int itemListRv = R.id.itemListRv;
    public static final int item_layout = R.id.item_layout;
    public static final int item_list = R.id.item_list;
    public static final int item_touch_helper_previous_elevation = R.id.item_touch_helper_previous_elevation;
    public static final int iv = R.id.iv;
    public static final int ivFavorite = R.id.ivFavorite;
    public static final int ivStickerPackFavorite = R.id.ivStickerPackFavorite;
    public static final int ivSwipeTooltip = R.id.ivSwipeTooltip;
    public static final int ivTooltip = R.id.ivTooltip;
    public static final int ivTooltipTop = R.id.ivTooltipTop;
    public static final int iv_add = R.id.iv_add;
    public static final int iv_adjust = R.id.iv_adjust;
    public static final int iv_applyAll = R.id.iv_applyAll;
    public static final int iv_arrow = R.id.iv_arrow;
    public static final int iv_back = R.id.iv_back;
    public static final int iv_button1 = R.id.iv_button1;
    public static final int iv_button2 = R.id.iv_button2;
    public static final int iv_button3 = R.id.iv_button3;
    public static final int iv_button4 = R.id.iv_button4;
    public static final int iv_cancel = R.id.iv_cancel;
    public static final int iv_close = R.id.iv_close;
    public static final int iv_close_btn = R.id.iv_close_btn;
    public static final int iv_clova_logo = R.id.iv_clova_logo;
    public static final int iv_cover_noneBtn = R.id.iv_cover_noneBtn;
    public static final int iv_cutout_guide_1_icon = R.id.iv_cutout_guide_1_icon;
    public static final int iv_cutout_guide_1_next_btn = R.id.iv_cutout_guide_1_next_btn;
    /**
     * iv_down_first_thumbnail to iv_down_third_thumbnail use ordinals first to third. They are
     * mirrored by iv_up_first_thumbnail to iv_up_third_thumbnail, and by tv_down_first_title to
     * tv_down_third_title and tv_up_first_title to tv_up_third_title. That makes four families of
     * three that share the ordinal words.
     */
    public static final int iv_down_first_thumbnail = R.id.iv_down_first_thumbnail;
    public static final int iv_down_second_thumbnail = R.id.iv_down_second_thumbnail;
    public static final int iv_down_third_thumbnail = R.id.iv_down_third_thumbnail;
    public static final int iv_download = R.id.iv_download;
    public static final int iv_dummy = R.id.iv_dummy;
    public static final int iv_edit = R.id.iv_edit;
    public static final int iv_edit_back = R.id.iv_edit_back;
    public static final int iv_empty = R.id.iv_empty;
    public static final int iv_equalizer = R.id.iv_equalizer;
    public static final int iv_error = R.id.iv_error;
    public static final int iv_favorite = R.id.iv_favorite;
    public static final int iv_gradient = R.id.iv_gradient;
    public static final int iv_guide = R.id.iv_guide;
    public static final int iv_help = R.id.iv_help;
    public static final int iv_import = R.id.iv_import;
    public static final int iv_info = R.id.iv_info;
    public static final int iv_invert = R.id.iv_invert;
    public static final int iv_item = R.id.iv_item;
    public static final int iv_layer_guide = R.id.iv_layer_guide;
    public static final int iv_like_animation = R.id.iv_like_animation;
    public static final int iv_loading = R.id.iv_loading;
    public static final int iv_lock = R.id.iv_lock;
    public static final int iv_long = R.id.iv_long;
    public static final int iv_more = R.id.iv_more;
    public static final int iv_music_use = R.id.iv_music_use;
    public static final int iv_new_badge = R.id.iv_new_badge;
    public static final int iv_new_edit = R.id.iv_new_edit;
    public static final int iv_new_icon = R.id.iv_new_icon;
    public static final int iv_new_mark = R.id.iv_new_mark;
    public static final int iv_new_project = R.id.iv_new_project;
    public static final int iv_none = R.id.iv_none;
    public static final int iv_ok = R.id.iv_ok;
    public static final int iv_pitch_maintain = R.id.iv_pitch_maintain;
    public static final int iv_play = R.id.iv_play;
    public static final int iv_preview = R.id.iv_preview;
    public static final int iv_reset = R.id.iv_reset;
    public static final int iv_retry = R.id.iv_retry;
    public static final int iv_reverse = R.id.iv_reverse;
    public static final int iv_scale_guide = R.id.iv_scale_guide;
    public static final int iv_section_move_btn = R.id.iv_section_move_btn;
    public static final int iv_select = R.id.iv_select;
    public static final int iv_select_on_off = R.id.iv_select_on_off;
    public static final int iv_select_outline = R.id.iv_select_outline;
    public static final int iv_selected = R.id.iv_selected;
    public static final int iv_setting = R.id.iv_setting;
    public static final int iv_share_animation = R.id.iv_share_animation;
    /**
     * iv_shortcut_icon_1 to iv_shortcut_icon_5 match the 1 to 5 numbering of cl_shortcut_,
     * rcl_shortcut_new_badge_ and tv_shortcut_name_.
     */
    public static final int iv_shortcut_icon_1 = R.id.iv_shortcut_icon_1;
    public static final int iv_shortcut_icon_2 = R.id.iv_shortcut_icon_2;
    public static final int iv_shortcut_icon_3 = R.id.iv_shortcut_icon_3;
    public static final int iv_shortcut_icon_4 = R.id.iv_shortcut_icon_4;
    public static final int iv_shortcut_icon_5 = R.id.iv_shortcut_icon_5;
    public static final int iv_temp = R.id.iv_temp;
    public static final int iv_template_thumbnail = R.id.iv_template_thumbnail;
    public static final int iv_thumbnail = R.id.iv_thumbnail;
    public static final int iv_thumbnail_gradation = R.id.iv_thumbnail_gradation;
    public static final int iv_thumbnail_none = R.id.iv_thumbnail_none;
    public static final int iv_toast_top_arrow = R.id.iv_toast_top_arrow;
    public static final int iv_trim_scale_guide = R.id.iv_trim_scale_guide;
    public static final int iv_up_first_thumbnail = R.id.iv_up_first_thumbnail;
    public static final int iv_up_second_thumbnail = R.id.iv_up_second_thumbnail;
    public static final int iv_up_third_thumbnail = R.id.iv_up_third_thumbnail;
    public static final int jumpToEnd = R.id.jumpToEnd;
    public static final int jumpToStart = R.id.jumpToStart;
    public static final int keyResizeContainer = R.id.keyResizeContainer;
    public static final int keyboardArea = R.id.keyboardArea;
    public static final int keyboardLayout = R.id.keyboardLayout;
    public static final int kuruTextureCacheOnLayout = R.id.kuruTextureCacheOnLayout;
    public static final int kuru_clear_cache_desc = R.id.kuru_clear_cache_desc;
    public static final int kuru_clear_cache_title = R.id.kuru_clear_cache_title;
    public static final int kuru_debug_layout = R.id.kuru_debug_layout;
    public static final int kuru_debug_stub = R.id.kuru_debug_stub;
    public static final int kuru_debug_tv = R.id.kuru_debug_tv;
    public static final int kuru_memory_info_debug_layout = R.id.kuru_memory_info_debug_layout;
    public static final int kuru_texture_cache_limit_layout = R.id.kuru_texture_cache_limit_layout;
    public static final int labeled = R.id.labeled;
    public static final int largeLabel = R.id.largeLabel;
    public static final int large_title_layout = R.id.large_title_layout;
    public static final int layerClickLayout = R.id.layerClickLayout;
    public static final int layerFragmentLayout = R.id.layerFragmentLayout;
    public static final int layerList = R.id.layerList;
    public static final int layer_rv = R.id.layer_rv;
    public static final int layer_trim_layout = R.id.layer_trim_layout;
    public static final int layer_trim_stub = R.id.layer_trim_stub;
    public static final int layout = R.id.layout;
    public static final int layoutDeco = R.id.layoutDeco;
    public static final int layout_deco = R.id.layout_deco;
    public static final int layout_decoration_pack = R.id.layout_decoration_pack;
    public static final int layout_delete = R.id.layout_delete;
    public static final int layout_download = R.id.layout_download;
    public static final int layout_favorite = R.id.layout_favorite;
    public static final int layout_left_guide = R.id.layout_left_guide;
    public static final int layout_loading = R.id.layout_loading;
    public static final int layout_memory_state = R.id.layout_memory_state;
    public static final int layout_none = R.id.layout_none;
    public static final int layout_right_guide = R.id.layout_right_guide;
    public static final int layout_select = R.id.layout_select;
    public static final int layout_transform = R.id.layout_transform;
    public static final int left = R.id.left;
    public static final int leftGradationView = R.id.leftGradationView;
    public static final int left_btn = R.id.left_btn;
    public static final int likeLayout = R.id.likeLayout;
    public static final int like_count = R.id.like_count;
    public static final int like_text = R.id.like_text;
    public static final int limitedExtractAudioLayer = R.id.limitedExtractAudioLayer;
    public static final int line1 = R.id.line1;
    public static final int line3 = R.id.line3;
    public static final int lineImageView = R.id.lineImageView;
    public static final int lineView = R.id.lineView;
    public static final int linear = R.id.linear;
    public static final int linear_layout = R.id.linear_layout;
    public static final int list = R.id.list;
    public static final int listLayout = R.id.listLayout;
    public static final int listMode = R.id.listMode;
    public static final int list_empty = R.id.list_empty;
    public static final int list_item = R.id.list_item;
    public static final int list_title = R.id.list_title;
    public static final int listview_background_shape = R.id.listview_background_shape;
    public static final int ll_ad_container = R.id.ll_ad_container;
    public static final int ll_first_tag_row = R.id.ll_first_tag_row;
    public static final int ll_second_tag_row = R.id.ll_second_tag_row;
    public static final int load_btn = R.id.load_btn;
    public static final int loaded_tv = R.id.loaded_tv;
    public static final int loadingLayout = R.id.loadingLayout;
    public static final int loadingView = R.id.loadingView;
    public static final int loading_bg = R.id.loading_bg;
    public static final int loading_image = R.id.loading_image;
    public static final int loading_layout = R.id.loading_layout;
    public static final int loading_view = R.id.loading_view;
    public static final int localPushDescription = R.id.localPushDescription;
    public static final int localPushSwitch = R.id.localPushSwitch;
    public static final int localPushTitle = R.id.localPushTitle;
    public static final int logoGuideLineBottom = R.id.logoGuideLineBottom;
    public static final int logoGuideLineTop = R.id.logoGuideLineTop;
    public static final int logoView = R.id.logoView;
    public static final int lookAroundLayout = R.id.lookAroundLayout;
    public static final int lottie_layer_name = R.id.lottie_layer_name;
    public static final int lv_rc_top = R.id.lv_rc_top;
    public static final int magnifying_glass_layout = R.id.magnifying_glass_layout;
    public static final int magnifying_texture_view = R.id.magnifying_texture_view;
    public static final int magnifying_tracking_circle_view = R.id.magnifying_tracking_circle_view;
    public static final int makeThumbnailBtn = R.id.makeThumbnailBtn;
    public static final int maskLayout = R.id.maskLayout;
    public static final int maskView = R.id.maskView;
    public static final int mask_opacity_slider = R.id.mask_opacity_slider;
    public static final int mask_opacity_text = R.id.mask_opacity_text;
    public static final int masked = R.id.masked;
    public static final int masking_type_layout = R.id.masking_type_layout;
    public static final int match_fragment_area = R.id.match_fragment_area;
    public static final int max_scale_layout = R.id.max_scale_layout;
    public static final int max_tv = R.id.max_tv;
    public static final int max_value_tv = R.id.max_value_tv;
    public static final int mediaBadge = R.id.mediaBadge;
    public static final int mediaControlLayout = R.id.mediaControlLayout;
    public static final int mediaRecyclerView = R.id.mediaRecyclerView;
    public static final int mediaSelectorLayout = R.id.mediaSelectorLayout;
    public static final int mediaSubFrameLayout = R.id.mediaSubFrameLayout;
    public static final int mediaTextGuide = R.id.mediaTextGuide;
    public static final int media_actions = R.id.media_actions;
    public static final int media_control_bar = R.id.media_control_bar;
    public static final int media_controller_compat_view_tag = R.id.media_controller_compat_view_tag;
    public static final int media_duration = R.id.media_duration;
    public static final int media_editor_sub_fragment_area = R.id.media_editor_sub_fragment_area;
    public static final int media_end_guide = R.id.media_end_guide;
    public static final int media_framebuffer_debug_layout = R.id.media_framebuffer_debug_layout;
    public static final int media_framebuffer_debug_stub = R.id.media_framebuffer_debug_stub;
    public static final int media_framebuffer_debug_tv = R.id.media_framebuffer_debug_tv;
    public static final int media_img = R.id.media_img;
    public static final int media_list = R.id.media_list;
    public static final int media_navigation_area = R.id.media_navigation_area;
    public static final int media_order_list = R.id.media_order_list;
    public static final int media_pager = R.id.media_pager;
    public static final int media_start_guide = R.id.media_start_guide;
    public static final int media_warp = R.id.media_warp;
    public static final int memory_debug_tv = R.id.memory_debug_tv;
    public static final int memory_info_debug_view_cb = R.id.memory_info_debug_view_cb;
    public static final int memory_info_debug_view_layout = R.id.memory_info_debug_view_layout;
    public static final int memory_info_debug_view_title = R.id.memory_info_debug_view_title;
    public static final int menuItemList = R.id.menuItemList;
    public static final int menuItemViewPager = R.id.menuItemViewPager;
    public static final int menuLayout = R.id.menuLayout;
    public static final int menuRecyclerView = R.id.menuRecyclerView;
    public static final int menu_layout = R.id.menu_layout;
    public static final int message = R.id.message;
    public static final int middle = R.id.middle;
    public static final int min_tv = R.id.min_tv;
    public static final int min_value_tv = R.id.min_value_tv;
    public static final int mini = R.id.mini;
    public static final int minmax_layout = R.id.minmax_layout;
    public static final int mode = R.id.mode;
    public static final int month_grid = R.id.month_grid;
    public static final int month_navigation_bar = R.id.month_navigation_bar;
    public static final int month_navigation_fragment_toggle = R.id.month_navigation_fragment_toggle;
    public static final int month_navigation_next = R.id.month_navigation_next;
    public static final int month_navigation_previous = R.id.month_navigation_previous;
    public static final int month_title = R.id.month_title;
    public static final int more = R.id.more;
    public static final int moreLayout = R.id.moreLayout;
    public static final int more_base = R.id.more_base;
    public static final int more_layout = R.id.more_layout;
    public static final int more_page = R.id.more_page;
    public static final int more_text_view = R.id.more_text_view;
    public static final int motion_base = R.id.motion_base;
    public static final int motion_layout = R.id.motion_layout;
    public static final int move = R.id.move;
    public static final int move_down_btn = R.id.move_down_btn;
    public static final int move_up_btn = R.id.move_up_btn;
    /**
     * The mtrl_ prefixed entries run from here to mtrl_picker_title_text, 21 fields in all.
     */
    public static final int mtrl_calendar_day_selector_frame = R.id.mtrl_calendar_day_selector_frame;
    public static final int mtrl_calendar_days_of_week = R.id.mtrl_calendar_days_of_week;
    public static final int mtrl_calendar_frame = R.id.mtrl_calendar_frame;
    public static final int mtrl_calendar_main_pane = R.id.mtrl_calendar_main_pane;
    public static final int mtrl_calendar_months = R.id.mtrl_calendar_months;
    public static final int mtrl_calendar_selection_frame = R.id.mtrl_calendar_selection_frame;
    public static final int mtrl_calendar_text_input_frame = R.id.mtrl_calendar_text_input_frame;
    public static final int mtrl_calendar_year_selector_frame = R.id.mtrl_calendar_year_selector_frame;
    public static final int mtrl_card_checked_layer_id = R.id.mtrl_card_checked_layer_id;
    public static final int mtrl_child_content_container = R.id.mtrl_child_content_container;
    public static final int mtrl_internal_children_alpha_tag = R.id.mtrl_internal_children_alpha_tag;
    public static final int mtrl_motion_snapshot_view = R.id.mtrl_motion_snapshot_view;
    public static final int mtrl_picker_fullscreen = R.id.mtrl_picker_fullscreen;
    public static final int mtrl_picker_header = R.id.mtrl_picker_header;
    public static final int mtrl_picker_header_selection_text = R.id.mtrl_picker_header_selection_text;
    public static final int mtrl_picker_header_title_and_selection = R.id.mtrl_picker_header_title_and_selection;
    public static final int mtrl_picker_header_toggle = R.id.mtrl_picker_header_toggle;
    public static final int mtrl_picker_text_input_date = R.id.mtrl_picker_text_input_date;
    public static final int mtrl_picker_text_input_range_end = R.id.mtrl_picker_text_input_range_end;
    public static final int mtrl_picker_text_input_range_start = R.id.mtrl_picker_text_input_range_start;
    public static final int mtrl_picker_title_text = R.id.mtrl_picker_title_text;
    public static final int multiply = R.id.multiply;
    public static final int my_btn = R.id.my_btn;
    public static final int my_menu = R.id.my_menu;
    public static final int name = R.id.name;
    public static final int name_layout = R.id.name_layout;
    public static final int name_tv = R.id.name_tv;
    public static final int name_tv_long = R.id.name_tv_long;
    public static final int naviContainer = R.id.naviContainer;
    public static final int naviContainerBg = R.id.naviContainerBg;
    public static final int naviLayout = R.id.naviLayout;
    /**
     * navi_Layout has an underscore and a capital L, setting it apart from naviLayout two lines
     * up. Java treats them as unrelated fields.
     */
    public static final int navi_Layout = R.id.navi_Layout;
    public static final int navigate = R.id.navigate;
    public static final int navigation_area = R.id.navigation_area;
    public static final int navigation_header_container = R.id.navigation_header_container;
    public static final int navigatorLayout = R.id.navigatorLayout;
    public static final int never = R.id.never;
    public static final int newIcon = R.id.newIcon;
    public static final int newView = R.id.newView;
    public static final int new_badge = R.id.new_badge;
    public static final int new_edit = R.id.new_edit;
    public static final int new_layout = R.id.new_layout;
    public static final int new_record = R.id.new_record;
    public static final int next_clip = R.id.next_clip;
    public static final int nickname = R.id.nickname;
    public static final int nicknameEditText = R.id.nicknameEditText;
    public static final int nicknameTextView = R.id.nicknameTextView;
    public static final int noContentsTv = R.id.noContentsTv;
    public static final int noScroll = R.id.noScroll;
    public static final int no_show_tv = R.id.no_show_tv;
    public static final int nonExistent = R.id.nonExistent;
    public static final int nonSelectIcon = R.id.nonSelectIcon;
    public static final int none = R.id.none;
    public static final int noneBtn = R.id.noneBtn;
    public static final int noneLayout = R.id.noneLayout;
    public static final int none_layout = R.id.none_layout;
    public static final int normal = R.id.normal;
    public static final int noti_confirm = R.id.noti_confirm;
    public static final int noti_confirm_bg = R.id.noti_confirm_bg;
    public static final int noti_description = R.id.noti_description;
    public static final int noti_disagree = R.id.noti_disagree;
    public static final int noti_icon = R.id.noti_icon;
    public static final int noti_title = R.id.noti_title;
    public static final int notice_close = R.id.notice_close;
    public static final int notice_layout = R.id.notice_layout;
    public static final int notification_background = R.id.notification_background;
    public static final int notification_main_column = R.id.notification_main_column;
    public static final int notification_main_column_container = R.id.notification_main_column_container;
    public static final int off = R.id.off;
    public static final int ok = R.id.ok;
    public static final int okButton = R.id.okButton;
    public static final int okLayout = R.id.okLayout;
    public static final int ok_btn = R.id.ok_btn;
    public static final int ok_iv = R.id.ok_iv;
    public static final int on = R.id.on;
    public static final int one = R.id.one;
    public static final int oneApplyView = R.id.oneApplyView;
    public static final int opacity_slider = R.id.opacity_slider;
    public static final int opensource = R.id.opensource;
    public static final int optionTopLine = R.id.optionTopLine;
    public static final int orderTextView = R.id.orderTextView;
    public static final int orderTooltip = R.id.orderTooltip;
    public static final int origin = R.id.origin;
    public static final int originRatioView = R.id.originRatioView;
    public static final int others = R.id.others;
    public static final int outLinkLayout = R.id.outLinkLayout;
    public static final int out_link_layer = R.id.out_link_layer;
    public static final int outline = R.id.outline;
    public static final int outlineLayout = R.id.outlineLayout;
    public static final int outside_touch_detection_view = R.id.outside_touch_detection_view;
    /**
     * The p-number entries form six groups, each with a Circle, a CircleText, a Layout and a Text
     * field, 24 fields in total. Because the order follows characters, not numeric value, the
     * groups run p1080, p1440, p2160, p360, p480, p720. This works since '1' and '2' sort before
     * '3', '4' and '7'.
     */
    public static final int p1080Circle = R.id.p1080Circle;
    public static final int p1080CircleText = R.id.p1080CircleText;
    public static final int p1080Layout = R.id.p1080Layout;
    public static final int p1080Text = R.id.p1080Text;
    public static final int p1440Circle = R.id.p1440Circle;
    public static final int p1440CircleText = R.id.p1440CircleText;
    public static final int p1440Layout = R.id.p1440Layout;
    public static final int p1440Text = R.id.p1440Text;
    public static final int p2160Circle = R.id.p2160Circle;
    public static final int p2160CircleText = R.id.p2160CircleText;
    public static final int p2160Layout = R.id.p2160Layout;
    public static final int p2160Text = R.id.p2160Text;
    public static final int p360Circle = R.id.p360Circle;
    public static final int p360CircleText = R.id.p360CircleText;
    public static final int p360Layout = R.id.p360Layout;
    public static final int p360Text = R.id.p360Text;
    public static final int p480Circle = R.id.p480Circle;
    public static final int p480CircleText = R.id.p480CircleText;
    public static final int p480Layout = R.id.p480Layout;
    public static final int p480Text = R.id.p480Text;
    public static final int p720Circle = R.id.p720Circle;
    public static final int p720CircleText = R.id.p720CircleText;
    public static final int p720Layout = R.id.p720Layout;
    public static final int p720Text = R.id.p720Text;
    public static final int packTitleText = R.id.packTitleText;
    public static final int packed = R.id.packed;
    public static final int pageLayout = R.id.pageLayout;
    public static final int pageText = R.id.pageText;
    public static final int pager_audio_list = R.id.pager_audio_list;
    public static final int pager_bridge_list = R.id.pager_bridge_list;
    public static final int pager_decoration_list = R.id.pager_decoration_list;
    public static final int pager_list = R.id.pager_list;
    public static final int parallax = R.id.parallax;
    public static final int parent = R.id.parent;
    public static final int parentPanel = R.id.parentPanel;
    public static final int parentRelative = R.id.parentRelative;
    public static final int parent_matrix = R.id.parent_matrix;
    public static final int password_toggle = R.id.password_toggle;
    public static final int paste_btn = R.id.paste_btn;
    public static final int path = R.id.path;
    public static final int pathRelative = R.id.pathRelative;
    public static final int peekHeight = R.id.peekHeight;
    public static final int percent = R.id.percent;
    public static final int percentageView = R.id.percentageView;
    public static final int permissionErrorLayout = R.id.permissionErrorLayout;
    public static final int personal_use = R.id.personal_use;
    public static final int personal_use_layout = R.id.personal_use_layout;
    public static final int photo_sticker_add_btn = R.id.photo_sticker_add_btn;
    public static final int photo_sticker_placeholder = R.id.photo_sticker_placeholder;
    public static final int photo_sticker_placeholder_tv = R.id.photo_sticker_placeholder_tv;
    public static final int pickerLayout = R.id.pickerLayout;
    public static final int pickerMenu = R.id.pickerMenu;
    public static final int picker_disable_view = R.id.picker_disable_view;
    public static final int picker_image_view = R.id.picker_image_view;
    public static final int pin = R.id.pin;
    public static final int pip = R.id.pip;
    public static final int pipLayout = R.id.pipLayout;
    public static final int pipMaskLayout = R.id.pipMaskLayout;
    public static final int pipRecyclerView = R.id.pipRecyclerView;
    public static final int pipTextGuide = R.id.pipTextGuide;
    public static final int pip_tap_layout = R.id.pip_tap_layout;
    public static final int pip_trim_list = R.id.pip_trim_list;
    public static final int pip_trim_tap = R.id.pip_trim_tap;
    public static final int pip_trim_tap_underline = R.id.pip_trim_tap_underline;
    public static final int pixelMenuLayout = R.id.pixelMenuLayout;
    public static final int pixel_select_view = R.id.pixel_select_view;
    public static final int placeholderButton = R.id.placeholderButton;
    public static final int placeholderLayout = R.id.placeholderLayout;
    public static final int placeholderText = R.id.placeholderText;
    public static final int play = R.id.play;
    public static final int playControlView = R.id.playControlView;
    public static final int playLayout = R.id.playLayout;
    public static final int playStatusView = R.id.playStatusView;
    public static final int play_iv = R.id.play_iv;
    public static final int play_seekbar = R.id.play_seekbar;
    public static final int play_time_tv = R.id.play_time_tv;
    public static final int playback_error = R.id.playback_error;
    public static final int playerView = R.id.playerView;
    public static final int player_area = R.id.player_area;
    public static final int player_debug_layout = R.id.player_debug_layout;
    public static final int player_debug_mode_desc_tv = R.id.player_debug_mode_desc_tv;
    public static final int player_debug_mode_layout = R.id.player_debug_mode_layout;
    public static final int player_debug_mode_spinner = R.id.player_debug_mode_spinner;
    public static final int player_debug_mode_sub_desc_tv = R.id.player_debug_mode_sub_desc_tv;
    public static final int player_debug_stub = R.id.player_debug_stub;
    public static final int player_debug_tv = R.id.player_debug_tv;
    public static final int popup_end_guide = R.id.popup_end_guide;
    public static final int popup_layout = R.id.popup_layout;
    public static final int popup_start_guide = R.id.popup_start_guide;
    public static final int position = R.id.position;
    public static final int position_layout = R.id.position_layout;
    public static final int postLayout = R.id.postLayout;
    public static final int preset_thumbnail_view = R.id.preset_thumbnail_view;
    public static final int prev_clip = R.id.prev_clip;
    public static final int preview = R.id.preview;
    public static final int preview_btn = R.id.preview_btn;
    public static final int preview_fragment = R.id.preview_fragment;
    public static final int preview_image_layout = R.id.preview_image_layout;
    public static final int preview_picker_layout = R.id.preview_picker_layout;
    public static final int privacy = R.id.privacy;
    public static final int profile_thumbnail = R.id.profile_thumbnail;
    public static final int progress = R.id.progress;
    public static final int progressBarLayout = R.id.progressBarLayout;
    public static final int progressContainer = R.id.progressContainer;
    public static final int progress_bar = R.id.progress_bar;
    public static final int progress_cancel = R.id.progress_cancel;
    public static final int progress_circular = R.id.progress_circular;
    public static final int progress_complete = R.id.progress_complete;
    public static final int progress_description = R.id.progress_description;
    public static final int progress_horizontal = R.id.progress_horizontal;
    public static final int progress_title = R.id.progress_title;
    public static final int projectLayout = R.id.projectLayout;
    public static final int project_iv = R.id.project_iv;
    public static final int project_list_fragment_area = R.id.project_list_fragment_area;
    public static final int project_save_delete = R.id.project_save_delete;
    public static final int project_tv = R.id.project_tv;
    public static final int property_container_rv = R.id.property_container_rv;
    public static final int property_name_tv = R.id.property_name_tv;
    public static final int property_values_rv = R.id.property_values_rv;
    public static final int radio = R.id.radio;
    public static final int radio_group = R.id.radio_group;
    public static final int ratio = R.id.ratio;
    public static final int ratio_iv = R.id.ratio_iv;
    public static final int ratio_rv = R.id.ratio_rv;
    /**
     * The rc_ entries run from here to rc_text_preset, 18 fields in all. The rcl_ entries that
     * follow are a separate prefix with 13 fields.
     */
    public static final int rc_adjust = R.id.rc_adjust;
    public static final int rc_audio = R.id.rc_audio;
    public static final int rc_blend = R.id.rc_blend;
    public static final int rc_bridge = R.id.rc_bridge;
    public static final int rc_category_menu = R.id.rc_category_menu;
    public static final int rc_cover_template = R.id.rc_cover_template;
    public static final int rc_decoration = R.id.rc_decoration;
    public static final int rc_expression = R.id.rc_expression;
    public static final int rc_filter = R.id.rc_filter;
    public static final int rc_item = R.id.rc_item;
    public static final int rc_mask = R.id.rc_mask;
    public static final int rc_menu = R.id.rc_menu;
    public static final int rc_optionMenu = R.id.rc_optionMenu;
    public static final int rc_reset = R.id.rc_reset;
    public static final int rc_shape = R.id.rc_shape;
    public static final int rc_submenu = R.id.rc_submenu;
    public static final int rc_textStyle = R.id.rc_textStyle;
    public static final int rc_text_preset = R.id.rc_text_preset;
    public static final int rcl_new_project = R.id.rcl_new_project;
    public static final int rcl_notice_area = R.id.rcl_notice_area;
    public static final int rcl_process = R.id.rcl_process;
    public static final int rcl_retry = R.id.rcl_retry;
    /**
     * rcl_shortcut_new_badge_1 to rcl_shortcut_new_badge_5 are the fourth family using the shared
     * 1 to 5 shortcut numbering.
     */
    public static final int rcl_shortcut_new_badge_1 = R.id.rcl_shortcut_new_badge_1;
    public static final int rcl_shortcut_new_badge_2 = R.id.rcl_shortcut_new_badge_2;
    public static final int rcl_shortcut_new_badge_3 = R.id.rcl_shortcut_new_badge_3;
    public static final int rcl_shortcut_new_badge_4 = R.id.rcl_shortcut_new_badge_4;
    public static final int rcl_shortcut_new_badge_5 = R.id.rcl_shortcut_new_badge_5;
    public static final int rcl_start_project_button = R.id.rcl_start_project_button;
    public static final int rcl_start_template_button = R.id.rcl_start_template_button;
    public static final int rcl_thumbnail_area = R.id.rcl_thumbnail_area;
    public static final int rcl_under_line = R.id.rcl_under_line;
    public static final int read_more = R.id.read_more;
    public static final int realAPILayout = R.id.realAPILayout;
    public static final int recent_sticker_placeholder = R.id.recent_sticker_placeholder;
    public static final int recent_text_placeholder = R.id.recent_text_placeholder;
    public static final int recordCancelView = R.id.recordCancelView;
    public static final int recordLayout = R.id.recordLayout;
    public static final int recordStopView = R.id.recordStopView;
    public static final int record_edit = R.id.record_edit;
    public static final int record_layout = R.id.record_layout;
    public static final int record_remove = R.id.record_remove;
    public static final int record_reset = R.id.record_reset;
    public static final int record_start = R.id.record_start;
    public static final int record_stop = R.id.record_stop;
    public static final int recordingControlLayout = R.id.recordingControlLayout;
    public static final int rectangles = R.id.rectangles;
    public static final int recyclerView = R.id.recyclerView;
    public static final int recycler_view = R.id.recycler_view;
    public static final int redo = R.id.redo;
    public static final int redoBtn = R.id.redoBtn;
    public static final int redo_debug_tv = R.id.redo_debug_tv;
    public static final int redo_item_debug_tv = R.id.redo_item_debug_tv;
    public static final int remove = R.id.remove;
    public static final int renameLayout = R.id.renameLayout;
    public static final int reorder_btn = R.id.reorder_btn;
    public static final int replace = R.id.replace;
    public static final int replace_layout = R.id.replace_layout;
    public static final int report = R.id.report;
    public static final int reportLayout = R.id.reportLayout;
    public static final int resetLayout = R.id.resetLayout;
    public static final int reset_history = R.id.reset_history;
    public static final int resize_text_view = R.id.resize_text_view;
    public static final int resolution = R.id.resolution;
    public static final int resolutionContainer = R.id.resolutionContainer;
    public static final int resolution_icon = R.id.resolution_icon;
    public static final int resolution_text = R.id.resolution_text;
    public static final int resource_layout = R.id.resource_layout;
    public static final int resource_name_et = R.id.resource_name_et;
    public static final int resource_name_tv = R.id.resource_name_tv;
    public static final int restart = R.id.restart;
    public static final int retryLayout = R.id.retryLayout;
    public static final int retryView = R.id.retryView;
    public static final int retry_layout = R.id.retry_layout;
    public static final int reverse = R.id.reverse;
    public static final int reverseSawtooth = R.id.reverseSawtooth;
    public static final int right = R.id.right;
    public static final int rightGradationView = R.id.rightGradationView;
    public static final int right_btn = R.id.right_btn;
    public static final int right_icon = R.id.right_icon;
    public static final int right_side = R.id.right_side;
    public static final int root = R.id.root;
    public static final int rootLayout = R.id.rootLayout;
    public static final int rootView = R.id.rootView;
    public static final int root_layout = R.id.root_layout;
    public static final int rotate_5_next = R.id.rotate_5_next;
    public static final int rotate_5_prev = R.id.rotate_5_prev;
    public static final int rotate_layout = R.id.rotate_layout;
    public static final int rotate_next = R.id.rotate_next;
    public static final int rotate_prev = R.id.rotate_prev;
    public static final int rotation_layout = R.id.rotation_layout;
    public static final int round_layout = R.id.round_layout;
    public static final int round_surface_layout = R.id.round_surface_layout;
    public static final int rounded = R.id.rounded;
    public static final int row_index_key = R.id.row_index_key;
    public static final int rv = R.id.rv;
    public static final int rv_adjust = R.id.rv_adjust;
    public static final int rv_category_list = R.id.rv_category_list;
    public static final int rv_contents_list = R.id.rv_contents_list;
    public static final int rv_project = R.id.rv_project;
    public static final int rv_template = R.id.rv_template;
    public static final int rv_template_items = R.id.rv_template_items;
    public static final int rv_template_list = R.id.rv_template_list;
    public static final int rv_template_thumbnail = R.id.rv_template_thumbnail;
    public static final int rv_timeline = R.id.rv_timeline;
    public static final int rv_voice_list = R.id.rv_voice_list;
    public static final int s_layout = R.id.s_layout;
    public static final int sampleCancelLayout = R.id.sampleCancelLayout;
    public static final int sampleDeleteLayout = R.id.sampleDeleteLayout;
    public static final int sampleMoreLayout = R.id.sampleMoreLayout;
    public static final int sampleViewDiv = R.id.sampleViewDiv;
    public static final int sat_val_color_picker = R.id.sat_val_color_picker;
    public static final int saveLayout = R.id.saveLayout;
    public static final int saveMenuLayout = R.id.saveMenuLayout;
    public static final int saveToClipBtn = R.id.saveToClipBtn;
    public static final int saveToDeviceBtn = R.id.saveToDeviceBtn;
    public static final int save_btn = R.id.save_btn;
    public static final int save_non_transition_alpha = R.id.save_non_transition_alpha;
    public static final int save_overlay_view = R.id.save_overlay_view;
    public static final int save_title = R.id.save_title;
    public static final int sawtooth = R.id.sawtooth;
    public static final int sb_fade_in = R.id.sb_fade_in;
    public static final int sb_fade_out = R.id.sb_fade_out;
    public static final int scale = R.id.scale;
    public static final int scaleMenuLayout = R.id.scaleMenuLayout;
    public static final int scale_layout = R.id.scale_layout;
    public static final int scale_slider = R.id.scale_slider;
    public static final int scale_x_layout = R.id.scale_x_layout;
    public static final int scale_y_layout = R.id.scale_y_layout;
    public static final int scheme_btn_top_guide = R.id.scheme_btn_top_guide;
    public static final int scheme_loading_layout = R.id.scheme_loading_layout;
    public static final int screen = R.id.screen;
    public static final int scroll = R.id.scroll;
    public static final int scrollIndicatorDown = R.id.scrollIndicatorDown;
    public static final int scrollIndicatorUp = R.id.scrollIndicatorUp;
    public static final int scrollView = R.id.scrollView;
    public static final int scroll_container = R.id.scroll_container;
    public static final int scrollable = R.id.scrollable;
    public static final int search_badge = R.id.search_badge;
    public static final int search_bar = R.id.search_bar;
    public static final int search_button = R.id.search_button;
    public static final int search_close_btn = R.id.search_close_btn;
    public static final int search_edit = R.id.search_edit;
    public static final int search_edit_frame = R.id.search_edit_frame;
    public static final int search_et = R.id.search_et;
    public static final int search_go = R.id.search_go;
    public static final int search_go_btn = R.id.search_go_btn;
    public static final int search_mag_icon = R.id.search_mag_icon;
    public static final int search_plate = R.id.search_plate;
    public static final int search_src_text = R.id.search_src_text;
    public static final int search_voice_btn = R.id.search_voice_btn;
    public static final int secondFrameLayout = R.id.secondFrameLayout;
    public static final int secondItem = R.id.secondItem;
    public static final int secondSeekbarLayout = R.id.secondSeekbarLayout;
    /**
     * second_durationBg through second_titleText repeat the ten suffixes of the first_ set, in the
     * same order.
     */
    public static final int second_durationBg = R.id.second_durationBg;
    public static final int second_durationText = R.id.second_durationText;
    public static final int second_favoriteIcon = R.id.second_favoriteIcon;
    public static final int second_imageBg = R.id.second_imageBg;
    public static final int second_imageView = R.id.second_imageView;
    public static final int second_newIcon = R.id.second_newIcon;
    public static final int second_smallImageBg = R.id.second_smallImageBg;
    public static final int second_smallImageView = R.id.second_smallImageView;
    public static final int second_subtitleText = R.id.second_subtitleText;
    public static final int second_titleText = R.id.second_titleText;
    public static final int seeAllText = R.id.seeAllText;
    public static final int see_all_btn = R.id.see_all_btn;
    public static final int seekbar = R.id.seekbar;
    public static final int seekbarLayout = R.id.seekbarLayout;
    /**
     * seekbar_first, seekbar_fourth, seekbar_second and seekbar_third appear in text order, which
     * puts fourth second. They pair by ordinal with the emptyXxxSeekBarView and xxxSeekbarLayout
     * families.
     */
    public static final int seekbar_first = R.id.seekbar_first;
    public static final int seekbar_fourth = R.id.seekbar_fourth;
    public static final int seekbar_second = R.id.seekbar_second;
    public static final int seekbar_third = R.id.seekbar_third;
    public static final int seekbar_title = R.id.seekbar_title;
    public static final int seekbar_wrap = R.id.seekbar_wrap;
    public static final int seg_edit_layout = R.id.seg_edit_layout;
    public static final int seg_guide_text_view = R.id.seg_guide_text_view;
    public static final int seg_result_background = R.id.seg_result_background;
    public static final int seg_result_image_view = R.id.seg_result_image_view;
    public static final int seg_result_touch_blocking_view = R.id.seg_result_touch_blocking_view;
    public static final int selectCancelBtn = R.id.selectCancelBtn;
    public static final int selectIcon = R.id.selectIcon;
    public static final int selectLayout = R.id.selectLayout;
    public static final int selectOKBtn = R.id.selectOKBtn;
    public static final int selectView = R.id.selectView;
    public static final int select_background = R.id.select_background;
    public static final int select_bottom_type_view = R.id.select_bottom_type_view;
    public static final int select_dialog_listview = R.id.select_dialog_listview;
    public static final int select_iv = R.id.select_iv;
    public static final int select_layout = R.id.select_layout;
    public static final int select_tv = R.id.select_tv;
    public static final int select_view = R.id.select_view;
    public static final int selected = R.id.selected;
    public static final int selectedAll = R.id.selectedAll;
    public static final int selectedLayout = R.id.selectedLayout;
    public static final int selected_image_count = R.id.selected_image_count;
    public static final int selected_video_count = R.id.selected_video_count;
    public static final int selected_video_list = R.id.selected_video_list;
    public static final int selectorDim = R.id.selectorDim;
    public static final int selectorImage = R.id.selectorImage;
    public static final int selectorLayout = R.id.selectorLayout;
    public static final int selector_iv = R.id.selector_iv;
    public static final int selector_layout = R.id.selector_layout;
    public static final int selector_rv = R.id.selector_rv;
    public static final int send_gl_oom_button = R.id.send_gl_oom_button;
    public static final int send_gl_oom_layout = R.id.send_gl_oom_layout;
    public static final int send_gl_oom_view_desc = R.id.send_gl_oom_view_desc;
    public static final int send_gl_oom_view_title = R.id.send_gl_oom_view_title;
    public static final int send_push_token_layout = R.id.send_push_token_layout;
    public static final int send_push_token_title = R.id.send_push_token_title;
    public static final int separator = R.id.separator;
    public static final int sequenceView = R.id.sequenceView;
    public static final int sequence_count_layout = R.id.sequence_count_layout;
    public static final int sequence_iv = R.id.sequence_iv;
    public static final int sequence_layout = R.id.sequence_layout;
    public static final int shadow_color_layout = R.id.shadow_color_layout;
    public static final int shadow_dx_layout = R.id.shadow_dx_layout;
    public static final int shadow_dy_layout = R.id.shadow_dy_layout;
    public static final int shadow_radius_layout = R.id.shadow_radius_layout;
    public static final int share = R.id.share;
    public static final int shareLayout = R.id.shareLayout;
    public static final int share_bottom = R.id.share_bottom;
    public static final int share_image_view = R.id.share_image_view;
    public static final int share_layer = R.id.share_layer;
    public static final int share_layer_description_view = R.id.share_layer_description_view;
    public static final int share_layer_title_view = R.id.share_layer_title_view;
    public static final int share_preview = R.id.share_preview;
    public static final int share_preview_duration = R.id.share_preview_duration;
    public static final int share_recycler_view = R.id.share_recycler_view;
    public static final int share_text_view = R.id.share_text_view;
    public static final int share_top = R.id.share_top;
    public static final int shortcut = R.id.shortcut;
    public static final int showCustom = R.id.showCustom;
    public static final int showHome = R.id.showHome;
    public static final int showTitle = R.id.showTitle;
    public static final int simple_gl_texture_view = R.id.simple_gl_texture_view;
    public static final int sin = R.id.sin;
    public static final int skipCollapsed = R.id.skipCollapsed;
    public static final int skipLayout = R.id.skipLayout;
    public static final int slide = R.id.slide;
    public static final int slider = R.id.slider;
    public static final int sliderTypeImg1 = R.id.sliderTypeImg1;
    public static final int sliderTypeImg2 = R.id.sliderTypeImg2;
    public static final int slider_layout = R.id.slider_layout;
    public static final int slider_max_progress = R.id.slider_max_progress;
    public static final int slider_min_progress = R.id.slider_min_progress;
    public static final int slider_thumbnail_container = R.id.slider_thumbnail_container;
    public static final int sloganGuideLineBottom = R.id.sloganGuideLineBottom;
    public static final int sloganGuideLineTop = R.id.sloganGuideLineTop;
    public static final int smallImageBg = R.id.smallImageBg;
    public static final int smallImageView = R.id.smallImageView;
    public static final int smallLabel = R.id.smallLabel;
    public static final int snackbar_action = R.id.snackbar_action;
    public static final int snackbar_text = R.id.snackbar_text;
    public static final int snap = R.id.snap;
    public static final int snapMargins = R.id.snapMargins;
    public static final int sns_icon = R.id.sns_icon;
    public static final int softnessMenu = R.id.softnessMenu;
    public static final int software = R.id.software;
    public static final int source_tooltipView = R.id.source_tooltipView;
    public static final int spaceWhenTutorialLayoutGone = R.id.spaceWhenTutorialLayoutGone;
    public static final int spaceWhenUseLayoutGone = R.id.spaceWhenUseLayoutGone;
    public static final int spacer = R.id.spacer;
    public static final int special_effects_controller_view_tag = R.id.special_effects_controller_view_tag;
    public static final int speedBadge = R.id.speedBadge;
    public static final int speedSeekBar = R.id.speedSeekBar;
    public static final int speed_layout = R.id.speed_layout;
    public static final int speed_seek_bar = R.id.speed_seek_bar;
    public static final int spherical_gl_surface_view = R.id.spherical_gl_surface_view;
    public static final int spinner = R.id.spinner;
    public static final int spline = R.id.spline;
    public static final int split = R.id.split;
    public static final int splitLayout = R.id.splitLayout;
    public static final int split_action_bar = R.id.split_action_bar;
    public static final int spread = R.id.spread;
    public static final int spread_inside = R.id.spread_inside;
    public static final int square = R.id.square;
    public static final int src_atop = R.id.src_atop;
    public static final int src_in = R.id.src_in;
    public static final int src_over = R.id.src_over;
    public static final int standard = R.id.standard;
    public static final int start = R.id.start;
    public static final int startHorizontal = R.id.startHorizontal;
    public static final int startVertical = R.id.startVertical;
    public static final int staticLayout = R.id.staticLayout;
    public static final int staticPostLayout = R.id.staticPostLayout;
    public static final int status_bar_latest_event_content = R.id.status_bar_latest_event_content;
    public static final int stickerFrameLayout = R.id.stickerFrameLayout;
    public static final int stickerPackInfoLayout = R.id.stickerPackInfoLayout;
    public static final int stickerStrengthSliderLayout = R.id.stickerStrengthSliderLayout;
    public static final int sticker_detail = R.id.sticker_detail;
    public static final int sticker_frame_area = R.id.sticker_frame_area;
    public static final int sticker_id_tv = R.id.sticker_id_tv;
    public static final int sticker_strength_slider = R.id.sticker_strength_slider;
    public static final int stock_list = R.id.stock_list;
    public static final int stock_title_container = R.id.stock_title_container;
    public static final int stop = R.id.stop;
    public static final int store = R.id.store;
    public static final int storeIcon = R.id.storeIcon;
    public static final int storeLayout = R.id.storeLayout;
    public static final int storeNewExpiryLayout = R.id.storeNewExpiryLayout;
    public static final int storeTestDataLayout = R.id.storeTestDataLayout;
    public static final int store_iv = R.id.store_iv;
    public static final int store_list_fragment_area = R.id.store_list_fragment_area;
    public static final int store_new_layout = R.id.store_new_layout;
    public static final int store_tooltip = R.id.store_tooltip;
    public static final int store_tv = R.id.store_tv;
    public static final int strength_text = R.id.strength_text;
    public static final int stretch = R.id.stretch;
    public static final int strokeView = R.id.strokeView;
    public static final int stroke_color_layout = R.id.stroke_color_layout;
    public static final int stroke_width_layout = R.id.stroke_width_layout;
    public static final int styleList = R.id.styleList;
    public static final int style_preview_bottom_guideline = R.id.style_preview_bottom_guideline;
    public static final int style_preview_top_guideline = R.id.style_preview_top_guideline;
    public static final int subMenuLayout = R.id.subMenuLayout;
    public static final int subTitleDuration = R.id.subTitleDuration;
    public static final int subTitleView = R.id.subTitleView;
    public static final int sub_iv = R.id.sub_iv;
    public static final int sub_menu_fragment = R.id.sub_menu_fragment;
    public static final int sub_rv = R.id.sub_rv;
    public static final int submenuarrow = R.id.submenuarrow;
    public static final int submit = R.id.submit;
    public static final int submitView = R.id.submitView;
    public static final int submit_area = R.id.submit_area;
    public static final int submit_btn = R.id.submit_btn;
    public static final int subtitleText = R.id.subtitleText;
    public static final int suggestions = R.id.suggestions;
    public static final int surface_holder = R.id.surface_holder;
    public static final int surface_view = R.id.surface_view;
    public static final int swipeTooltipLayout = R.id.swipeTooltipLayout;
    public static final int sync_error = R.id.sync_error;
    public static final int system_text_view = R.id.system_text_view;
    public static final int tabMode = R.id.tabMode;
    /**
     * The tag_ prefixed entries are eight fields, ending with tag_unhandled_key_listeners.
     */
    public static final int tag_accessibility_actions = R.id.tag_accessibility_actions;
    public static final int tag_accessibility_clickable_spans = R.id.tag_accessibility_clickable_spans;
    public static final int tag_accessibility_heading = R.id.tag_accessibility_heading;
    public static final int tag_accessibility_pane_title = R.id.tag_accessibility_pane_title;
    public static final int tag_screen_reader_focusable = R.id.tag_screen_reader_focusable;
    public static final int tag_transition_group = R.id.tag_transition_group;
    public static final int tag_unhandled_key_event_manager = R.id.tag_unhandled_key_event_manager;
    public static final int tag_unhandled_key_listeners = R.id.tag_unhandled_key_listeners;
    public static final int tb_toolbar = R.id.tb_toolbar;
    public static final int templateLayout = R.id.templateLayout;
    public static final int templateLinkLayout = R.id.templateLinkLayout;
    public static final int templateMakerLayout = R.id.templateMakerLayout;
    public static final int template_count = R.id.template_count;
    public static final int template_frame_area = R.id.template_frame_area;
    public static final int template_iv = R.id.template_iv;
    public static final int template_link_image = R.id.template_link_image;
    public static final int template_link_text = R.id.template_link_text;
    public static final int template_list_fragment_area = R.id.template_list_fragment_area;
    public static final int template_music_tooltipView = R.id.template_music_tooltipView;
    public static final int template_new_layout = R.id.template_new_layout;
    public static final int template_rv = R.id.template_rv;
    public static final int template_select_layout = R.id.template_select_layout;
    public static final int template_text = R.id.template_text;
    public static final int template_text_texture_layout = R.id.template_text_texture_layout;
    public static final int template_tooltip = R.id.template_tooltip;
    public static final int template_tv = R.id.template_tv;
    public static final int template_use = R.id.template_use;
    public static final int test_checkbox_android_button_tint = R.id.test_checkbox_android_button_tint;
    public static final int test_checkbox_app_button_tint = R.id.test_checkbox_app_button_tint;
    public static final int test_contents_limit_cb = R.id.test_contents_limit_cb;
    public static final int test_contents_limit_desc = R.id.test_contents_limit_desc;
    public static final int test_contents_limit_title = R.id.test_contents_limit_title;
    public static final int test_radiobutton_android_button_tint = R.id.test_radiobutton_android_button_tint;
    public static final int test_radiobutton_app_button_tint = R.id.test_radiobutton_app_button_tint;
    public static final int text = R.id.text;
    public static final int text2 = R.id.text2;
    public static final int textEnd = R.id.textEnd;
    public static final int textGuide = R.id.textGuide;
    public static final int textRecyclerView = R.id.textRecyclerView;
    public static final int textSpacerNoButtons = R.id.textSpacerNoButtons;
    public static final int textSpacerNoTitle = R.id.textSpacerNoTitle;
    public static final int textStart = R.id.textStart;
    public static final int textSubmitLayout = R.id.textSubmitLayout;
    public static final int textSubmitView = R.id.textSubmitView;
    public static final int textTypeMenu = R.id.textTypeMenu;
    public static final int textView = R.id.textView;
    public static final int text_align_layout = R.id.text_align_layout;
    public static final int text_container = R.id.text_container;
    public static final int text_creator_layout = R.id.text_creator_layout;
    public static final int text_default = R.id.text_default;
    public static final int text_direction_layout = R.id.text_direction_layout;
    public static final int text_effect_preview = R.id.text_effect_preview;
    public static final int text_effect_rv = R.id.text_effect_rv;
    public static final int text_frame_area = R.id.text_frame_area;
    public static final int text_input_end_icon = R.id.text_input_end_icon;
    public static final int text_input_start_icon = R.id.text_input_start_icon;
    public static final int text_layer_translation_x_layout = R.id.text_layer_translation_x_layout;
    public static final int text_layer_translation_y_layout = R.id.text_layer_translation_y_layout;
    public static final int text_only_center_toast = R.id.text_only_center_toast;
    public static final int text_rect_width_layout = R.id.text_rect_width_layout;
    public static final int text_render_view = R.id.text_render_view;
    public static final int text_sticker = R.id.text_sticker;
    public static final int text_tap_layout = R.id.text_tap_layout;
    public static final int text_trim_list = R.id.text_trim_list;
    public static final int text_trim_tap = R.id.text_trim_tap;
    public static final int text_trim_tap_underline = R.id.text_trim_tap_underline;
    public static final int text_type_container = R.id.text_type_container;
    /**
     * The textinput_ prefixed entries are six fields: counter, error, helper_text, placeholder,
     * prefix_text and suffix_text.
     */
    public static final int textinput_counter = R.id.textinput_counter;
    public static final int textinput_error = R.id.textinput_error;
    public static final int textinput_helper_text = R.id.textinput_helper_text;
    public static final int textinput_placeholder = R.id.textinput_placeholder;
    public static final int textinput_prefix_text = R.id.textinput_prefix_text;
    public static final int textinput_suffix_text = R.id.textinput_suffix_text;
    public static final int texture_view = R.id.texture_view;
    public static final int texture_view_stub = R.id.texture_view_stub;
    public static final int thirdSeekbarLayout = R.id.thirdSeekbarLayout;
    public static final int thumbLayout = R.id.thumbLayout;
    public static final int thumb_background = R.id.thumb_background;
    public static final int thumb_gradation = R.id.thumb_gradation;
    public static final int thumb_iv = R.id.thumb_iv;
    /**
     * thumb_iv1 to thumb_iv3 follow the bare thumb_iv, the same bare-plus-1-to-3 shape as
     * imgLayout.
     */
    public static final int thumb_iv1 = R.id.thumb_iv1;
    public static final int thumb_iv2 = R.id.thumb_iv2;
    public static final int thumb_iv3 = R.id.thumb_iv3;
    public static final int thumbnail = R.id.thumbnail;
    public static final int thumbnailBackgroundView = R.id.thumbnailBackgroundView;
    public static final int thumbnailLayout = R.id.thumbnailLayout;
    public static final int thumbnailView = R.id.thumbnailView;
    public static final int thumbnail_area = R.id.thumbnail_area;
    public static final int thumbnail_bg = R.id.thumbnail_bg;
    public static final int thumbnail_container = R.id.thumbnail_container;
    public static final int thumbnail_dimmed = R.id.thumbnail_dimmed;
    public static final int thumbnail_iv = R.id.thumbnail_iv;
    public static final int thumbnail_layout = R.id.thumbnail_layout;
    public static final int thumbnail_view = R.id.thumbnail_view;
    public static final int time = R.id.time;
    public static final int timeLineBottomGuideline = R.id.timeLineBottomGuideline;
    public static final int timeLineTopGuideline = R.id.timeLineTopGuideline;
    public static final int timeScaleContainerView = R.id.timeScaleContainerView;
    /**
     * timeline_view precedes timelineView and timelineGuideText, which breaks strict
     * character-code order, since 'G' (71) and 'V' (86) sort before '_' (95). Order has no effect
     * on any value here. timeline_view and timelineView remain two distinct fields.
     */
    public static final int timeline_view = R.id.timeline_view;
    public static final int timelineView = R.id.timelineView;
    public static final int timelineGuideText = R.id.timelineGuideText;
    public static final int timelineLayout = R.id.timelineLayout;
    public static final int title = R.id.title;
    /**
     * title0 and title1 are numbered from 0, unlike the chip, imgLayout and thumb_iv families,
     * which start at 1.
     */
    public static final int title0 = R.id.title0;
    public static final int title1 = R.id.title1;
    public static final int titleBar = R.id.titleBar;
    public static final int titleDividerNoCustom = R.id.titleDividerNoCustom;
    public static final int titleEditText = R.id.titleEditText;
    public static final int titleLayout = R.id.titleLayout;
    public static final int titleText = R.id.titleText;
    public static final int titleTextEndGuide = R.id.titleTextEndGuide;
    public static final int titleTextView = R.id.titleTextView;
    public static final int titleTooltipView = R.id.titleTooltipView;
    public static final int titleTop = R.id.titleTop;
    public static final int titleView = R.id.titleView;
    public static final int title_adjust = R.id.title_adjust;
    public static final int title_bar = R.id.title_bar;
    public static final int title_container = R.id.title_container;
    public static final int title_iv = R.id.title_iv;
    public static final int title_layout = R.id.title_layout;
    public static final int title_more_layout = R.id.title_more_layout;
    public static final int title_stock = R.id.title_stock;
    public static final int title_template = R.id.title_template;
    public static final int title_tv = R.id.title_tv;
    public static final int title_underline = R.id.title_underline;
    public static final int toastLayout = R.id.toastLayout;
    public static final int toast_bottom_arrow = R.id.toast_bottom_arrow;
    public static final int toast_description = R.id.toast_description;
    public static final int toggle = R.id.toggle;
    public static final int toggle_btn = R.id.toggle_btn;
    public static final int toggle_iv = R.id.toggle_iv;
    public static final int tool_action_bar = R.id.tool_action_bar;
    public static final int tool_control_fragment = R.id.tool_control_fragment;
    public static final int tool_detail_control_fragment = R.id.tool_detail_control_fragment;
    public static final int tool_version_tv = R.id.tool_version_tv;
    public static final int toolbar = R.id.toolbar;
    public static final int tooltip = R.id.tooltip;
    public static final int tooltipLayout = R.id.tooltipLayout;
    public static final int tooltipView = R.id.tooltipView;
    public static final int tooltip_faq = R.id.tooltip_faq;
    public static final int tooltip_layout = R.id.tooltip_layout;
    public static final int tooltip_stub = R.id.tooltip_stub;
    public static final int top = R.id.top;
    public static final int topBgView = R.id.topBgView;
    public static final int topLayout = R.id.topLayout;
    public static final int topLine = R.id.topLine;
    public static final int topNoticeLayout = R.id.topNoticeLayout;
    public static final int topPanel = R.id.topPanel;
    public static final int topToastLayout = R.id.topToastLayout;
    public static final int topToastTextView = R.id.topToastTextView;
    public static final int top_area = R.id.top_area;
    public static final int top_bg = R.id.top_bg;
    public static final int top_fragment = R.id.top_fragment;
    public static final int top_nickname = R.id.top_nickname;
    public static final int top_noti_layout = R.id.top_noti_layout;
    public static final int top_thumbnail_area = R.id.top_thumbnail_area;
    public static final int top_toast = R.id.top_toast;
    public static final int touchMode = R.id.touchMode;
    public static final int touchMoveFix = R.id.touchMoveFix;
    public static final int touchUp = R.id.touchUp;
    public static final int touchView = R.id.touchView;
    public static final int touch_outside = R.id.touch_outside;
    public static final int trackMenuGuide = R.id.trackMenuGuide;
    public static final int track_menu_layout = R.id.track_menu_layout;
    public static final int tracking_circle_view = R.id.tracking_circle_view;
    public static final int transformLayout = R.id.transformLayout;
    public static final int transform_btn = R.id.transform_btn;
    public static final int transitionLayout = R.id.transitionLayout;
    public static final int transitionToEnd = R.id.transitionToEnd;
    public static final int transitionToStart = R.id.transitionToStart;
    public static final int transition_current_scene = R.id.transition_current_scene;
    public static final int transition_layout_save = R.id.transition_layout_save;
    public static final int transition_position = R.id.transition_position;
    public static final int transition_scene_layoutid_cache = R.id.transition_scene_layoutid_cache;
    public static final int transition_transform = R.id.transition_transform;
    public static final int translate_layout = R.id.translate_layout;
    public static final int translate_title = R.id.translate_title;
    public static final int translate_x_layout = R.id.translate_x_layout;
    public static final int translate_y_layout = R.id.translate_y_layout;
    public static final int triangle = R.id.triangle;
    public static final int trimLayout = R.id.trimLayout;
    public static final int trim_list = R.id.trim_list;
    public static final int tryBannerCloseButton = R.id.tryBannerCloseButton;
    public static final int tryBannerLayout = R.id.tryBannerLayout;
    public static final int tryLayout = R.id.tryLayout;
    public static final int trySubTitleView = R.id.trySubTitleView;
    public static final int tryTextView = R.id.tryTextView;
    public static final int tryTitleView = R.id.tryTitleView;
    public static final int tts_menu_layout = R.id.tts_menu_layout;
    public static final int tts_tooltip = R.id.tts_tooltip;
    public static final int tv = R.id.tv;
    public static final int tvCount = R.id.tvCount;
    public static final int tvInfo = R.id.tvInfo;
    public static final int tvPackInfo = R.id.tvPackInfo;
    public static final int tvPackInfoCount = R.id.tvPackInfoCount;
    public static final int tvStickerPackFavorite = R.id.tvStickerPackFavorite;
    public static final int tvTag = R.id.tvTag;
    public static final int tvTitle = R.id.tvTitle;
    public static final int tvTooltipTitle = R.id.tvTooltipTitle;
    public static final int tvTypeName = R.id.tvTypeName;
    /**
     * tv_0 and tv_1 carry only a digit after the prefix and are indexed from 0.
     */
    public static final int tv_0 = R.id.tv_0;
    public static final int tv_1 = R.id.tv_1;
    public static final int tv_adjust_title = R.id.tv_adjust_title;
    public static final int tv_banner_with_close_btn_text = R.id.tv_banner_with_close_btn_text;
    public static final int tv_blur = R.id.tv_blur;
    /**
     * tv_button1 to tv_button4 complete the third four-member button family, alongside cl_button
     * and iv_button.
     */
    public static final int tv_button1 = R.id.tv_button1;
    public static final int tv_button2 = R.id.tv_button2;
    public static final int tv_button3 = R.id.tv_button3;
    public static final int tv_button4 = R.id.tv_button4;
    public static final int tv_cancel = R.id.tv_cancel;
    public static final int tv_caption = R.id.tv_caption;
    public static final int tv_caption_renderer = R.id.tv_caption_renderer;
    public static final int tv_category = R.id.tv_category;
    public static final int tv_category_project_count = R.id.tv_category_project_count;
    public static final int tv_category_project_name = R.id.tv_category_project_name;
    public static final int tv_category_template_count = R.id.tv_category_template_count;
    public static final int tv_category_template_name = R.id.tv_category_template_name;
    public static final int tv_checkbox_message = R.id.tv_checkbox_message;
    public static final int tv_collapse_title = R.id.tv_collapse_title;
    public static final int tv_confirm = R.id.tv_confirm;
    public static final int tv_count = R.id.tv_count;
    public static final int tv_crop = R.id.tv_crop;
    public static final int tv_custom = R.id.tv_custom;
    public static final int tv_cutout_guide_1_subtitle = R.id.tv_cutout_guide_1_subtitle;
    public static final int tv_cutout_guide_1_title = R.id.tv_cutout_guide_1_title;
    public static final int tv_cutout_guide_banner_2 = R.id.tv_cutout_guide_banner_2;
    public static final int tv_date = R.id.tv_date;
    public static final int tv_desc = R.id.tv_desc;
    public static final int tv_down_first_title = R.id.tv_down_first_title;
    public static final int tv_down_second_title = R.id.tv_down_second_title;
    public static final int tv_down_third_title = R.id.tv_down_third_title;
    public static final int tv_duration = R.id.tv_duration;
    public static final int tv_edit = R.id.tv_edit;
    public static final int tv_empty_project_message = R.id.tv_empty_project_message;
    public static final int tv_empty_template_message = R.id.tv_empty_template_message;
    public static final int tv_error = R.id.tv_error;
    public static final int tv_fade_in_time = R.id.tv_fade_in_time;
    public static final int tv_fade_in_title = R.id.tv_fade_in_title;
    public static final int tv_fade_out_time = R.id.tv_fade_out_time;
    public static final int tv_fade_out_title = R.id.tv_fade_out_title;
    /**
     * tv_first_audio has no second, third or fourth counterpart. The ordinal pattern that runs
     * through all four positions is the name/value pairing: tv_first_name and tv_first_value
     * through tv_fourth_name and tv_fourth_value.
     */
    public static final int tv_first_audio = R.id.tv_first_audio;
    public static final int tv_first_name = R.id.tv_first_name;
    public static final int tv_first_value = R.id.tv_first_value;
    public static final int tv_fit = R.id.tv_fit;
    public static final int tv_fourth_name = R.id.tv_fourth_name;
    public static final int tv_fourth_value = R.id.tv_fourth_value;
    public static final int tv_guide = R.id.tv_guide;
    public static final int tv_guide_1 = R.id.tv_guide_1;
    public static final int tv_guide_2 = R.id.tv_guide_2;
    public static final int tv_guide_more_desc = R.id.tv_guide_more_desc;
    public static final int tv_id = R.id.tv_id;
    public static final int tv_index = R.id.tv_index;
    public static final int tv_item = R.id.tv_item;
    public static final int tv_layer_tooltip = R.id.tv_layer_tooltip;
    public static final int tv_likeCount = R.id.tv_likeCount;
    public static final int tv_like_empty = R.id.tv_like_empty;
    public static final int tv_mediaCount = R.id.tv_mediaCount;
    public static final int tv_memory_info = R.id.tv_memory_info;
    public static final int tv_menu = R.id.tv_menu;
    public static final int tv_message = R.id.tv_message;
    public static final int tv_more = R.id.tv_more;
    public static final int tv_msg = R.id.tv_msg;
    public static final int tv_name = R.id.tv_name;
    public static final int tv_nano_second = R.id.tv_nano_second;
    public static final int tv_new_project = R.id.tv_new_project;
    public static final int tv_notice_link = R.id.tv_notice_link;
    public static final int tv_num_of_remaining_char_info = R.id.tv_num_of_remaining_char_info;
    public static final int tv_ok = R.id.tv_ok;
    public static final int tv_pixel = R.id.tv_pixel;
    public static final int tv_progress = R.id.tv_progress;
    public static final int tv_rate = R.id.tv_rate;
    public static final int tv_reset = R.id.tv_reset;
    public static final int tv_resolution = R.id.tv_resolution;
    public static final int tv_scale_tooltip = R.id.tv_scale_tooltip;
    public static final int tv_second_name = R.id.tv_second_name;
    public static final int tv_second_value = R.id.tv_second_value;
    public static final int tv_see_all = R.id.tv_see_all;
    public static final int tv_seek_bar_title = R.id.tv_seek_bar_title;
    public static final int tv_seek_bar_value = R.id.tv_seek_bar_value;
    public static final int tv_share = R.id.tv_share;
    public static final int tv_shared_desc = R.id.tv_shared_desc;
    /**
     * tv_shortcut_name_1 to tv_shortcut_name_5 use the same 1 to 5 suffixes as the other shortcut
     * families.
     */
    public static final int tv_shortcut_name_1 = R.id.tv_shortcut_name_1;
    public static final int tv_shortcut_name_2 = R.id.tv_shortcut_name_2;
    public static final int tv_shortcut_name_3 = R.id.tv_shortcut_name_3;
    public static final int tv_shortcut_name_4 = R.id.tv_shortcut_name_4;
    public static final int tv_shortcut_name_5 = R.id.tv_shortcut_name_5;
    public static final int tv_show_all = R.id.tv_show_all;
    public static final int tv_snowText = R.id.tv_snowText;
    public static final int tv_sub_title = R.id.tv_sub_title;
    public static final int tv_submit = R.id.tv_submit;
    public static final int tv_tag_title = R.id.tv_tag_title;
    public static final int tv_template_banner_text = R.id.tv_template_banner_text;
    public static final int tv_template_count = R.id.tv_template_count;
    public static final int tv_template_title = R.id.tv_template_title;
    public static final int tv_text = R.id.tv_text;
    public static final int tv_textStyle = R.id.tv_textStyle;
    public static final int tv_third_name = R.id.tv_third_name;
    public static final int tv_third_value = R.id.tv_third_value;
    public static final int tv_title = R.id.tv_title;
    public static final int tv_toast = R.id.tv_toast;
    public static final int tv_tooltip = R.id.tv_tooltip;
    public static final int tv_top_toast = R.id.tv_top_toast;
    public static final int tv_trim_scale_tooltip = R.id.tv_trim_scale_tooltip;
    /**
     * tv_up_first_title to tv_up_third_title mirror tv_down_first_title to tv_down_third_title by
     * ordinal.
     */
    public static final int tv_up_first_title = R.id.tv_up_first_title;
    public static final int tv_up_second_title = R.id.tv_up_second_title;
    public static final int tv_up_third_title = R.id.tv_up_third_title;
    public static final int tv_use = R.id.tv_use;
    public static final int tv_useCount = R.id.tv_useCount;
    public static final int tv_video_count = R.id.tv_video_count;
    public static final int typeText = R.id.typeText;
    public static final int typeTextView = R.id.typeTextView;
    public static final int ui_update_screen = R.id.ui_update_screen;
    public static final int unchecked = R.id.unchecked;
    public static final int underLine = R.id.underLine;
    public static final int under_line = R.id.under_line;
    public static final int undo = R.id.undo;
    public static final int undoBtn = R.id.undoBtn;
    public static final int undo_debug_tv = R.id.undo_debug_tv;
    public static final int undo_item_debug_tv = R.id.undo_item_debug_tv;
    public static final int undo_layout = R.id.undo_layout;
    public static final int uniform = R.id.uniform;
    public static final int unlabeled = R.id.unlabeled;
    public static final int up = R.id.up;
    public static final int updateTemplateBtn = R.id.updateTemplateBtn;
    public static final int uploadBtn = R.id.uploadBtn;
    public static final int usage = R.id.usage;
    public static final int useLayout = R.id.useLayout;
    public static final int useLogo = R.id.useLogo;
    public static final int useProject = R.id.useProject;
    public static final int use_btn_area = R.id.use_btn_area;
    public static final int use_count = R.id.use_count;
    public static final int use_template_layout = R.id.use_template_layout;
    public static final int value = R.id.value;
    public static final int valueTextView = R.id.valueTextView;
    public static final int value_et = R.id.value_et;
    /**
     * value_first and value_second are the only two ordinal-suffixed value_ entries.
     */
    public static final int value_first = R.id.value_first;
    public static final int value_layout = R.id.value_layout;
    public static final int value_second = R.id.value_second;
    public static final int value_tv = R.id.value_tv;
    public static final int value_tv_x = R.id.value_tv_x;
    public static final int value_tv_y = R.id.value_tv_y;
    public static final int versionTextView = R.id.versionTextView;
    public static final int vertical = R.id.vertical;
    public static final int vertical_animationLayout = R.id.vertical_animationLayout;
    public static final int vertical_copyLayout = R.id.vertical_copyLayout;
    public static final int vertical_copy_btn = R.id.vertical_copy_btn;
    public static final int vertical_deleteLayout = R.id.vertical_deleteLayout;
    public static final int vertical_transformLayout = R.id.vertical_transformLayout;
    public static final int vertical_transform_btn = R.id.vertical_transform_btn;
    public static final int vertical_viewPager = R.id.vertical_viewPager;
    public static final int videoSelectText = R.id.videoSelectText;
    public static final int video_bottom_guide = R.id.video_bottom_guide;
    public static final int video_composition_fragment_layout = R.id.video_composition_fragment_layout;
    public static final int video_decoder_gl_surface_view = R.id.video_decoder_gl_surface_view;
    public static final int video_edit = R.id.video_edit;
    public static final int video_folder_list = R.id.video_folder_list;
    public static final int video_list = R.id.video_list;
    public static final int video_list_filter_list = R.id.video_list_filter_list;
    public static final int video_loader_fragment_layout = R.id.video_loader_fragment_layout;
    public static final int video_play_view = R.id.video_play_view;
    public static final int video_play_view_container = R.id.video_play_view_container;
    public static final int video_tap = R.id.video_tap;
    public static final int video_tap_layout = R.id.video_tap_layout;
    public static final int video_tap_underline = R.id.video_tap_underline;
    public static final int video_top_guide = R.id.video_top_guide;
    public static final int video_trim_button = R.id.video_trim_button;
    public static final int video_trim_icon = R.id.video_trim_icon;
    public static final int video_trim_text = R.id.video_trim_text;
    public static final int viewContainer = R.id.viewContainer;
    public static final int viewDiv = R.id.viewDiv;
    public static final int viewPager = R.id.viewPager;
    public static final int view_adjust_close = R.id.view_adjust_close;
    public static final int view_expand_dummy = R.id.view_expand_dummy;
    public static final int view_more_layout_bg = R.id.view_more_layout_bg;
    public static final int view_new = R.id.view_new;
    public static final int view_new_like_badge = R.id.view_new_like_badge;
    public static final int view_offset_helper = R.id.view_offset_helper;
    public static final int view_sample_more_layout_bg = R.id.view_sample_more_layout_bg;
    public static final int view_select = R.id.view_select;
    public static final int view_tree_lifecycle_owner = R.id.view_tree_lifecycle_owner;
    public static final int view_tree_saved_state_registry_owner = R.id.view_tree_saved_state_registry_owner;
    public static final int view_tree_view_model_store_owner = R.id.view_tree_view_model_store_owner;
    public static final int visible = R.id.visible;
    public static final int visible_removing_fragment_view_tag = R.id.visible_removing_fragment_view_tag;
    public static final int vp_category = R.id.vp_category;
    public static final int vp_text_banner = R.id.vp_text_banner;
    public static final int vs_contents_debug_search = R.id.vs_contents_debug_search;
    public static final int warning_msg = R.id.warning_msg;
    public static final int waterMarkSwitch = R.id.waterMarkSwitch;
    public static final int waveNanoSecondTextView = R.id.waveNanoSecondTextView;
    public static final int waveNoticeTextView = R.id.waveNoticeTextView;
    public static final int waveNoticeView = R.id.waveNoticeView;
    public static final int waveView = R.id.waveView;
    public static final int waveViewLayout = R.id.waveViewLayout;
    public static final int webview = R.id.webview;
    public static final int when_playing = R.id.when_playing;
    public static final int widthScaleLayout = R.id.widthScaleLayout;
    public static final int widthScale_btn = R.id.widthScale_btn;
    public static final int width_seek_bar = R.id.width_seek_bar;
    public static final int width_text_view = R.id.width_text_view;
    public static final int withText = R.id.withText;
    public static final int withinBounds = R.id.withinBounds;
    public static final int wrap = R.id.wrap;
    public static final int wrap_content = R.id.wrap_content;
    public static final int wv_help = R.id.wv_help;
    public static final int zero_corner_chip = R.id.zero_corner_chip;
    /**
     * zoomPanLayout is declared before zoom, even though zoom is a prefix of it and would come
     * first in strict text order. This is harmless, because neither initializer refers to the
     * other.
     */
    public static final int zoomPanLayout = R.id.zoomPanLayout;
    /**
     * zoom is the last field. Any entry added after it still receives its value at class
     * initialization like every other field here.
     */
    public static final int zoom = R.id.zoom;
}
