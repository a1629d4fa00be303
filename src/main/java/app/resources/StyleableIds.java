/*
 * Pairs two attribute-ID arrays with index constants that give each attribute's position in its
 * own array. The PagerSlidingTabStrip_ fields point into the PagerSlidingTabStrip array, and the
 * RoundedImageView_ fields point into the RoundedImageView array. Both groups start at 0, so an
 * index means something only against its own array.
 */
package app.resources;

public final class StyleableIds {
    /**
     * Indices 0 to 10 cover the 11 entries of the array declared as PagerSlidingTabStrip.
     * Inserting an attribute into that array means renumbering every index after it.
     */
    public static final int   PagerSlidingTabStrip_sunmi_dividerColor        = 0;
    public static final int   PagerSlidingTabStrip_sunmi_dividerPadding      = 1;
    public static final int   PagerSlidingTabStrip_sunmi_indicatorColor      = 2;
    public static final int   PagerSlidingTabStrip_sunmi_indicatorHeight     = 3;
    public static final int   PagerSlidingTabStrip_sunmi_scrollOffset        = 4;
    public static final int   PagerSlidingTabStrip_sunmi_shouldExpand        = 5;
    public static final int   PagerSlidingTabStrip_sunmi_tabBackground       = 6;
    public static final int   PagerSlidingTabStrip_sunmi_tabPaddingLeftRight = 7;
    public static final int   PagerSlidingTabStrip_sunmi_textAllCaps         = 8;
    public static final int   PagerSlidingTabStrip_sunmi_underlineColor      = 9;
    public static final int   PagerSlidingTabStrip_sunmi_underlineHeight     = 10;
    /**
     * Indices 0 to 12 cover the 13 entries of the array declared as RoundedImageView. Index 0 is
     * the entry whose value does not start with 0x7f.
     */
    public static final int   RoundedImageView_android_scaleType           = 0;
    public static final int   RoundedImageView_riv_border_color            = 1;
    public static final int   RoundedImageView_riv_border_width            = 2;
    public static final int   RoundedImageView_riv_corner_radius           = 3;
    public static final int   RoundedImageView_riv_corner_radius_bottom_left   = 4;
    public static final int   RoundedImageView_riv_corner_radius_bottom_right  = 5;
    public static final int   RoundedImageView_riv_corner_radius_top_left      = 6;
    public static final int   RoundedImageView_riv_corner_radius_top_right     = 7;
    public static final int   RoundedImageView_riv_mutate_background          = 8;
    public static final int   RoundedImageView_riv_oval                  = 9;
    public static final int   RoundedImageView_riv_tile_mode                   = 10;
    public static final int   RoundedImageView_riv_tile_mode_x                 = 11;
    public static final int   RoundedImageView_riv_tile_mode_y                 = 12;




    /**
     * The values climb by one with no gap, so index i holds 0x7f030198 + i. For example,
     * underlineHeight, index 10, is 0x7f0301a2.
     */
    public static final int[] PagerSlidingTabStrip = {
            0x7f030198, 0x7f030199, 0x7f03019a, 0x7f03019b,
            0x7f03019c, 0x7f03019d, 0x7f03019e, 0x7f03019f,
            0x7f0301a0, 0x7f0301a1, 0x7f0301a2
    };

    /**
     * Entry 0 is 0x0101011d. Entries 1 to 12 hold 0x7f030160 + i, so riv_oval, index 9, is
     * 0x7f030169. The whole array stays in ascending numeric order.
     */
    public static final int[] RoundedImageView = {
            0x0101011d, 0x7f030161, 0x7f030162, 0x7f030163, 0x7f030164,
            0x7f030165, 0x7f030166, 0x7f030167, 0x7f030168,
            0x7f030169, 0x7f03016a, 0x7f03016b, 0x7f03016c
    };



}
