/*
 * Holds one static final int per view ID. Every value begins 0x7f08, and view_pager is the only
 * one written in decimal. clear and enter also exist in DrawableIds with different values, so the
 * class that qualifies a name decides which ID the code gets. The values are inlined into callers
 * at compile time and must match the app's resource table.
 */
package app.resources;

public final class ViewIds {
    public static final int back              = 0x7f080043;
    public static final int bg                = 0x7f080046;
    /**
     * The btn_ IDs run from 0x...49 to 0x...4d in the order btnTxt, btn_add, btn_cancel, btn_menu,
     * btn_reduce, which is not the order they are declared in.
     */
    public static final int btnTxt        = 0x7f080049;
    public static final int btn_menu      = 0x7f08004c;
    public static final int btn_reduce    = 0x7f08004d;
    public static final int btn_add       = 0x7f08004a;
    public static final int btn_cancel       = 0x7f08004b;

    public static final int back_ib           = 0x7f080044;
    /**
     * This is 0x7f080057, while DrawableIds.clear is 0x7f07006d. Importing both classes' fields
     * statically leaves the bare name clear ambiguous, so qualify it with the class name.
     */
    public static final int clear             = 0x7f080057;
    public static final int edit              = 0x7f08006f;
    public static final int eye			      = 0x7f08007b;

    public static final int eye_region			      = 0x7f08007c;

    public static final int img			      = 0x7f08008e;
    public static final int left			  = 0x7f080095;
    public static final int right			  = 0x7f0800c4;
    public static final int load              = 0x7f0800a1;

    public static final int custom_bottom     = 0x7f080062;
    public static final int dialog_msg        = 0x7f08006c;
    public static final int dialog_title      = 0x7f08006d;
    public static final int editText         = 0x7f080070;

    public static final int linearlayout      = 0x7f08009c;
    public static final int list              = 0x7f08009d;
    public static final int list_view         = 0x7f0800a0;
    /**
     * enter likewise differs from DrawableIds.enter, which is 0x7f070093.
     */
    public static final int enter             = 0x7f080074;
    public static final int tab               = 0x7f0800f2;
    public static final int content       = 0x7f08005d;

    public static final int tv_content        = 0x7f080115;
    public static final int tv_title          = 0x7f080116;

    public static final int error 		  = 0x7f080077;   //错误信息提示View

    /**
     * The decimal literal 2131231009 equals 0x7f080121, the same form as the hex values, and it
     * sits just above view at 0x...11f.
     */
    public static final int view_pager = 2131231009;

    public static final int horizontal_line 	  = 0x7f080088;
    public static final int line_view 	  = 0x7f08009b;
    public static final int head 	  = 0x7f080085;
    /**
     * The rel_ IDs run from 0x...be to 0x...c2 in the order add, clear, menu, reduce, tab, while
     * the declarations follow a different order.
     */
    public static final int rel_menu 	  = 0x7f0800c0;
    public static final int rel_add 	  = 0x7f0800be;
    public static final int rel_reduce 	  = 0x7f0800c1;
    public static final int rel_clear 	  = 0x7f0800bf;
    public static final int rel_tab 	  = 0x7f0800c2;

    public static final int set_switch 	  = 0x7f0800dc;
    public static final int text_on       = 0x7f080104;

    /**
     * Numerically the order is text_bottom 0x...101, text_error 0x...102, text_on 0x...104 and
     * text_top 0x...105.
     */
    public static final int text_top       = 0x7f080105;
    public static final int text_bottom       = 0x7f080101;
    public static final int text_error       = 0x7f080102;

    public static final int code       = 0x7f08005a; //验证码


    public static final int title 		  = 0x7f08010a;
    public static final int txt 		  = 0x7f080117;
    public static final int txt_error 		  = 0x7f080118;

    public static final int state 		  = 0x7f0800ed;

    public static final int clamp 	= 0x7f080056;
    public static final int mirror 		  = 0x7f0800a7;
    public static final int repeat 		  = 0x7f0800c3;
    public static final int scrollView 		  = 0x7f0800ce;
    public static final int view 		  = 0x7f08011f;


    public static final int text 	= 0x7f0800fc;
    public static final int line 		   = 0x7f080097;
    public static final int msg 		   = 0x7f0800a8;

    public static final int progress 		   = 0x7f0800ba;
    /**
     * line, line1 and line2 are consecutive: 0x...97, 0x...98 and 0x...99.
     */
    public static final int line1   		   = 0x7f080098;
    public static final int line2   		   = 0x7f080099;

    /**
     * txt_title, 0x...119, follows txt at 0x...117 and txt_error at 0x...118.
     */
    public static final int txt_title   		   = 0x7f080119;
    public static final int img_error   		   = 0x7f08008f;

}
