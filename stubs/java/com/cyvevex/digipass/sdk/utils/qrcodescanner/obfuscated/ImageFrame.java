package com.cyvevex.digipass.sdk.utils.qrcodescanner.obfuscated;

import android.graphics.Rect;

/**
 * Stand-in for the vendor scanner SDK's frame holder: the luma bytes of one region of an NV21
 * camera frame, as the colour-code decoder takes them.
 */
public class ImageFrame {

    private final byte[] data;
    private final int width;
    private final int height;

    public ImageFrame(byte[] frame, int frameWidth, int frameHeight, Rect region) {
        width = region.width();
        height = region.height();
        data = new byte[width * height];
        for (int row = 0; row < height; row++) {
            System.arraycopy(frame, (region.top + row) * frameWidth + region.left, data, row * width, width);
        }
    }

    public byte[] getData() {
        return data;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
