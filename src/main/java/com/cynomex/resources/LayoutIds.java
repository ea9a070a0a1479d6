/*
 * Holds integer ids for three layout resources, used as named constants.
 */
package com.cynomex.resources;

/**
 * Layout resource ids.
 */
public final class LayoutIds {
    public static final int big_view_banner = 0x7f030026;
    public static final int big_view_content = 0x7f030027;
    public static final int prome_layout = 0x7f030080;
}
