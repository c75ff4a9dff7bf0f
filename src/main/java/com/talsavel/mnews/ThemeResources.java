/*
 * Singleton font set that loads the title and footer images and the bitmap fonts. An image load
 * failure is swallowed, and every image after the failing one stays unset. loadFonts shares one
 * font between base and highlight and another between selected, title and current. If either
 * bitmap file fails, the font set's fallback fonts are used instead.
 */
package com.talsavel.mnews;

import java.io.IOException;

import org.talsavel.framework.core.ImageWrapper;

import unnamed.BitmapFont;
import unnamed.FontSet;

public final class ThemeResources extends FontSet {
    private static ThemeResources instance;
    public ImageWrapper titleImage;
    public ImageWrapper footerImage;

    private ThemeResources() {
        try {
            this.titleImage = new ImageWrapper("/title.png");
            this.footerImage = new ImageWrapper("/footer.png");
            new ImageWrapper("/hl.png");
            new ImageWrapper("/bgr.png");
            new ImageWrapper("/menu.png");
        } catch (IOException e) {
        }

    }

    public static ThemeResources getInstance() {
        if (instance == null) {
            instance = new ThemeResources();
        }

        return instance;
    }

    public final void loadFonts() {
        try {
            this.baseFont = new BitmapFont("/cFont.bmf");
            this.highlightFont = this.baseFont;
            this.selectedFont = new BitmapFont("/tFont.bmf");
            this.titleFont = this.selectedFont;
            this.currentFont = this.titleFont;
        } catch (Exception e) {
            this.useFallbackFonts();
        }

    }
}
