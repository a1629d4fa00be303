/*
 * Holds compile-time int constants, one per drawable resource, for code that passes them wherever
 * an Android resource ID is expected. The class has no state or methods. Every field is a static
 * final int initialised by a literal, so Java inlines each value into the classes that read it,
 * and changing a value means recompiling those classes as well. Each value must equal the ID that
 * the app's resource table gives the same drawable. The compiler cannot check this, so a wrong
 * value finds a different resource or none at all.
 */
package app.resources;

public final class DrawableIds {
	/**
	 * Every value here begins 0x7f07 and only the low bits differ. Declaration order is not
	 * numeric order: arrow is 0x...5c and background_tab is 0x...62, while back_normal below them
	 * is 0x...5f. Do not work out an ID from a field's position.
	 */
	public static final int arrow             = 0x7f07005c;
	public static final int background_tab    = 0x7f070062;
	public static final int back_normal       = 0x7f07005f;
	public static final int back_press        = 0x7f070060;
	public static final int back_selsctor     = 0x7f070061;
	
	public static final int clear             = 0x7f07006d;
	public static final int enter             = 0x7f070093;
	public static final int eye_no            = 0x7f070094;
	public static final int eye_yes           = 0x7f070095;
	
	public static final int img_load          = 0x7f0700b0;
	
	
	/**
	 * Each _t1 field in this class holds the ID just above its base name's ID. Here bg_top is
	 * 0x...63 and bg_top_t1 is 0x...64, and the dialog and ripple pairs follow the same pattern,
	 * with rounded_corners_bottom as the one exception.
	 */
	public static final int bg_top            = 0x7f070063;
	public static final int bg_top_t1         = 0x7f070064;

	
	public static final int dialog_bg         = 0x7f070087;
	public static final int dialog_bg_t1      = 0x7f070088;
	public static final int dialog_cancle     = 0x7f070089;
	public static final int dialog_loading_bg = 0x7f07008a;
	public static final int dialog_loading_bg_t1 = 0x7f07008b;
	public static final int drop_shadow       = 0x7f07008c;
	public static final int edit_bg           = 0x7f07008d;
	/**
	 * edit_bg, edit_bg_click and edit_bg_no_click are three consecutive IDs, 0x...8d to 0x...8f.
	 */
	public static final int edit_bg_click          = 0x7f07008e;
	public static final int edit_bg_no_click          = 0x7f07008f;
	public static final int edit_cursor_color = 0x7f070090;
	public static final int edit_cursor_color_click = 0x7f070091;
	
	public static final int edit_load          = 0x7f070092;
	
	public static final int gradient_box      = 0x7f070098;
	
	public static final int img_no_net        = 0x7f0700b1;
	public static final int img_no_order      = 0x7f0700b2;
	public static final int img_server_error  = 0x7f0700b3;
	public static final int img_warning 	  = 0x7f0700b4;
	
	public static final int login_click_ripple           = 0x7f0700b6;  //login操作点击背景事件
	
	public static final int progress_round    = 0x7f0700c6;
	
	public static final int rectangle         = 0x7f0700c7;
	/**
	 * The ripple IDs run without a gap from 0x...c8 to 0x...cf, in the same order as they are
	 * declared.
	 */
	public static final int ripple_bg_bottom             = 0x7f0700c8;	//波纹点击事件背景
	public static final int ripple_bg_bottom_t1           = 0x7f0700c9;	//波纹点击事件背景
	public static final int ripple_bg_item             = 0x7f0700ca;	//波纹点击事件背景
	public static final int ripple_bg_item1             = 0x7f0700cb;	//波纹点击事件背景
	public static final int ripple_bg_left_bottom             = 0x7f0700cc;	//波纹点击事件背景
	public static final int ripple_bg_left_bottom_t1             = 0x7f0700cd;	//波纹点击事件背景
	public static final int ripple_bg_right_bottom             = 0x7f0700ce;	//波纹点击事件背景
	public static final int ripple_bg_right_bottom_t1             = 0x7f0700cf;	//波纹点击事件背景
	public static final int rounded_corners              = 0x7f0700d0;
	public static final int rounded_corners_bottom             = 0x7f0700d1;
	/**
	 * This is the exception to the _t1 rule. rounded_corners_bottom is 0x...d1 but its _t1 is
	 * 0x...d6, because 0x...d2 to 0x...d5 belong to the bottom_left and bottom_right pairs
	 * declared after it.
	 */
	public static final int rounded_corners_bottom_t1             = 0x7f0700d6;
	public static final int rounded_corners_bottom_left             = 0x7f0700d2;
	public static final int rounded_corners_bottom_left_t1             = 0x7f0700d3;
	public static final int rounded_corners_bottom_right             = 0x7f0700d4;
	public static final int rounded_corners_bottom_right_t1             = 0x7f0700d5;
	
	/**
	 * From scollbar_thumb through switch_track the IDs climb one at a time, from 0x...d7 to
	 * 0x...e0.
	 */
	public static final int scollbar_thumb    = 0x7f0700d7;
	public static final int selector_item_click    = 0x7f0700d8;	//波纹点击事件背景
	public static final int selector_round_corner    = 0x7f0700d9;
	public static final int sunmi_list_divider_v1_16_9    = 0x7f0700da; //16:9竖扁的所有列表样式的分割线
	public static final int sunmi_list_divider_v1_9_16    = 0x7f0700db; //9:16的所有列表样式的分割线
	public static final int switch_disable    = 0x7f0700dc;
	public static final int switch_off        = 0x7f0700dd;
	public static final int switch_on         = 0x7f0700de;
	
	public static final int switch_thumb      = 0x7f0700df;
	public static final int switch_track      = 0x7f0700e0;
	
	/**
	 * In each black and white icon pair the white ID is one above the black ID, for example
	 * ic_add_black 0x...99 and ic_add_white 0x...9a.
	 */
	public static final int ic_add_black = 0x7f070099;
	public static final int ic_add_white = 0x7f07009a;
	
	public static final int ic_back_black = 0x7f07009b;
	public static final int ic_back_white = 0x7f07009c;
	
	public static final int ic_broadside_black = 0x7f07009f;
	public static final int ic_broadside_white = 0x7f0700a0;
	
	public static final int ic_in = 0x7f0700a1;   //进入箭头
	
	public static final int ic_j_black = 0x7f0700a2;
	public static final int ic_j_white = 0x7f0700a3;
	
	public static final int ic_more_black = 0x7f0700a5;
	public static final int ic_more_white = 0x7f0700a6;
	
	/**
	 * ic_setting is declared before ic_setting2, but ic_setting2 has the lower IDs (0x...ac and
	 * 0x...ad against 0x...ae and 0x...af). ic_search, declared after both, is lower still at
	 * 0x...aa and 0x...ab.
	 */
	public static final int ic_setting_black = 0x7f0700ae;
	public static final int ic_setting_white = 0x7f0700af;
	public static final int ic_setting2_black = 0x7f0700ac;
	public static final int ic_setting2_white = 0x7f0700ad;
	public static final int ic_search_black = 0x7f0700aa;
	public static final int ic_search_white = 0x7f0700ab;
	
	/**
	 * ic_bj is declared last, but its IDs 0x...9d and 0x...9e fall between ic_back_white (0x...9c)
	 * and ic_broadside_black (0x...9f).
	 */
	public static final int ic_bj_black = 0x7f07009d;
	public static final int ic_bj_white = 0x7f07009e;
	

}
