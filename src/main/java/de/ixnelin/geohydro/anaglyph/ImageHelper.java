package de.ixnelin.geohydro.anaglyph;

import java.awt.Dimension;
import java.awt.image.BufferedImage;

public class ImageHelper {

    /**
     * Determines the best size to scale an image to fit into a container
     * dimension.
     * 
     * @param image
     *            the image to scale
     * @param preferredDimension
     *            the container dimension
     * @return the dimension, that can hold the scaled image inside the
     *         containerDimension, while maintaining the aspect ratio
     */
    public static Dimension getScaledSize(BufferedImage image, Dimension preferredDimension) {
        int origWidth = image.getWidth();
        int origHeight = image.getHeight();
        int newHeight;
        int newWidth;
        // Cross-multiplying compares the aspect ratios without dividing. Example: 400×200 into
        // 200×150 gives 60000 > 40000, so the width is fitted, giving 200×100.
        if (origWidth * preferredDimension.height > origHeight * preferredDimension.width) {
            newWidth = preferredDimension.width;
            double scaleFactor = (double) newWidth / origWidth;
            // The cast truncates, so a side can come out one pixel short.
            newHeight = (int) (origHeight * scaleFactor);
        } else {
            newHeight = preferredDimension.height;
            double scaleFactor = (double) newHeight / origHeight;
            newWidth = (int) (origWidth * scaleFactor);
        }
        return new Dimension(newWidth, newHeight);
    }
}
