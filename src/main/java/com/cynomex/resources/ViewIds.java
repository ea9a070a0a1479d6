/*
 * Holds integer ids for individual views, so code can find each widget inside an inflated layout
 * by constant.
 */
package com.cynomex.resources;

/**
 * View resource ids.
 */
public final class ViewIds {
    /**
     * The six ProMe_ ids form one group; their values do not follow the alphabetical order of
     * their names.
     */
    public static final int ProMe_NotificationClickIcon = 0x7f0f012c;
    public static final int ProMe_NotificationIcon = 0x7f0f012a;
    public static final int ProMe_NotificationImage = 0x7f0f0129;
    public static final int ProMe_NotificationLayout = 0x7f0f0128;
    public static final int ProMe_NotificationLogo = 0x7f0f012d;
    public static final int ProMe_NotificationText = 0x7f0f012b;
    /**
     * The b_ ids name buttons, image views and text views by prefix, kept exactly as they stand.
     */
    public static final int b_button_banner = 0x7f0f007a;
    public static final int b_button_bigview = 0x7f0f007c;
    public static final int b_button_look = 0x7f0f007e;
    public static final int b_button_setting = 0x7f0f007d;
    public static final int b_button_share = 0x7f0f007f;
    public static final int b_imageview_bigimage = 0x7f0f007b;
    public static final int b_imageview_icon = 0x7f0f0077;
    public static final int b_textview_subtitle = 0x7f0f0079;
    public static final int b_textview_title = 0x7f0f0078;
}
