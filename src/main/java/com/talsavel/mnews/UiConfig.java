package com.talsavel.mnews;

/**
 * Mutable static bar heights and image file names shared across screens.
 */
public final class UiConfig {
    public static int headerHeight = 25;
    public static int footerHeight = 22;
    public static int tileSpacing = 25;

    public static String logoFile = "logo.png";
    public static String menuFile = "menu.png";
}
