/*
 * Holds one LCDUI Image and forwards size and pixel queries to it. It can be built from a resource
 * path, from raw encoded bytes or from an existing Image. assignFrom makes this wrapper share the
 * other's Image object rather than copy its pixels.
 */
package org.talsavel.framework.core;

import java.io.IOException;

import javax.microedition.lcdui.Image;

// Thin wrapper around an LCDUI Image
public final class ImageWrapper {
    private Image image;

    public ImageWrapper(Image image) {
        this.image = image;
    }

    public final void assignFrom(ImageWrapper other) {
        this.image = other.image;
    }

    /**
     * Throws IOException when the resource cannot be read; ThemeResources catches it.
     */
    public ImageWrapper(String path) throws IOException {
        this.image = Image.createImage(path);
    }

    public ImageWrapper(byte[] data) {
        this.image = Image.createImage(data, 0, data.length);
    }

    public final int getHeight() {
        return this.image.getHeight();
    }

    public final void getPixels(int[] rgbData, int offset, int scanLength, int x, int y, int width, int height) {
        this.image.getRGB(rgbData, offset, scanLength, x, y, width, height);
    }

    public final int getWidth() {
        return this.image.getWidth();
    }

    public final Image getImage() {
        return this.image;
    }
}
