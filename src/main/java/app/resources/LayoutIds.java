/*
 * Holds one static final int per layout resource, for code that supplies a layout ID when building
 * a view. Most names exist in several variants that differ only by a suffix such as 16_9, 9_16,
 * 9_16_m1 or 4_3, and the caller chooses which variant's constant to pass. The values are inlined
 * into callers at compile time. Each one must match the app's resource table, and the compiler
 * does not check it.
 */
package app.resources;

public final class LayoutIds {
    /**
     * The three button layouts have consecutive IDs, 0x...1c to 0x...1e.
     */
    public static final int button_rectangular_9_16 = 0x7f0b001c;
    public static final int button_rounded_corrner_9_16 = 0x7f0b001d;
    public static final int button_switch_9_16= 0x7f0b001e;

    /**
     * The dialog layouts from here down to dialog_text_hint_9_16_m1 are 24 IDs with no gap,
     * 0x...2e to 0x...45, in declaration order. An entry added in the middle would shift nothing
     * here, but its value must still come from the resource table.
     */
    public static final int dialog_bottom_16_9 = 0x7f0b002e;
    public static final int dialog_bottom_9_16 = 0x7f0b002f;
    public static final int dialog_code_16_9 = 0x7f0b0030;
    public static final int dialog_code_9_16 = 0x7f0b0031;
    public static final int dialog_code_9_16_m1 = 0x7f0b0032;
    public static final int dialog_edit_pwd_16_9 = 0x7f0b0033;
    public static final int dialog_edit_pwd_9_16 = 0x7f0b0034;
    public static final int dialog_edit_pwd_9_16_m1 = 0x7f0b0035;
    public static final int dialog_edit_text_16_9 = 0x7f0b0036;
    public static final int dialog_edit_text_9_16 = 0x7f0b0037;
    public static final int dialog_edit_text_9_16_m1 = 0x7f0b0038;

    public static final int dialog_hint_16_9 = 0x7f0b0039;
    public static final int dialog_hint_9_16 = 0x7f0b003a;
    public static final int dialog_hint_9_16_m1 = 0x7f0b003b;
    public static final int dialog_hint_one_btn_16_9 = 0x7f0b003c;
    public static final int dialog_hint_one_btn_9_16 = 0x7f0b003d;
    public static final int dialog_hint_one_btn_9_16_m1 = 0x7f0b003e;


    public static final int dialog_item_select_16_9 = 0x7f0b003f;
    public static final int dialog_item_select_9_16 = 0x7f0b0040;
    public static final int dialog_loading_16_9 = 0x7f0b0041;
    public static final int dialog_loading_9_16 = 0x7f0b0042;
    /**
     * This is the only 4_3 suffix in the class. Its ID follows dialog_loading_9_16 directly.
     */
    public static final int dialog_text_hint_4_3 = 0x7f0b0043;
    public static final int dialog_text_hint_9_16 = 0x7f0b0044;
    public static final int dialog_text_hint_9_16_m1 = 0x7f0b0045;

    /**
     * The IDs carry on from the dialog block without a gap: edit_pwd is 0x...46 and edit_text is
     * 0x...47.
     */
    public static final int edit_pwd_9_16 = 0x7f0b0046;
    public static final int edit_text_9_16 = 0x7f0b0047;

    /**
     * The list-item and list layouts continue the sequence from 0x...48 to 0x...4e.
     */
    public static final int item_list_t1_16_9 = 0x7f0b0048;  //16:9传统轮廓类型的列表
    public static final int item_list_v1_9_16 = 0x7f0b0049; //9:16的View Holder List 普通布局
    public static final int item_lv = 0x7f0b004a;
    public static final int item_text_16_9 = 0x7f0b004b;
    public static final int item_text_9_16 = 0x7f0b004c;

    public static final int list_t1_16_9 = 0x7f0b004d;
    public static final int list_v1_9_16 = 0x7f0b004e;
    /**
     * The numbering jumps here from 0x...4e to 0x...64 for the title layouts.
     */
    public static final int title_16_9 = 0x7f0b0064;
    public static final int title_9_16 = 0x7f0b0065;
    public static final int title_head_16_9 = 0x7f0b0067;
    public static final int title_head_9_16 = 0x7f0b0068;
    /**
     * title_category_9_16 is declared after the title_head pair but holds 0x...66, between
     * title_9_16 (0x...65) and title_head_16_9 (0x...67).
     */
    public static final int title_category_9_16 = 0x7f0b0066;
    public static final int view_error = 0x7f0b0069; //错误提示View
    /**
     * The view_ layouts run from 0x...69 (view_error) to 0x...6f without a gap.
     */
    public static final int view_load_16_9 = 0x7f0b006a;
    public static final int view_load_9_16 = 0x7f0b006b;
    public static final int view_setting_9_16= 0x7f0b006c;
    public static final int view_switch_9_16= 0x7f0b006d;
    public static final int view_tab_view_pager_16_9= 0x7f0b006e;
    public static final int view_tab_view_pager_9_16= 0x7f0b006f;

}
