package com.talsavel.mnews;

/**
 * Mutable static tile sizes and image file names shared across screens.
 */
public final class UiConfig {
    public static int tileWidth = 25;
    public static int tileHeight = 22;
    public static int tileSpacing = 25;

    public static String logoFile = "logo.png";
    public static String menuFile = "menu.png";
}
