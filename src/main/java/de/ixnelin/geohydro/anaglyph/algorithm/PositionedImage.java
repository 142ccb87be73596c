package de.ixnelin.geohydro.anaglyph.algorithm;

import java.awt.image.BufferedImage;

/**
 * Ein Bild mit seiner Position (in Pixeln) relativ zum anderen Bild
 */
public class PositionedImage {

	private BufferedImage image;
	private int x;
	private int y;

	public PositionedImage(BufferedImage image) {
		this.image = image;
	}

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public int getWidth() {
		return image.getWidth();
	}

	public int getHeight() {
		return image.getHeight();
	}

	/**
	 * Farbe des Pixels in den Koordinaten des Bildes selbst
	 */
	public int getRGB(int x, int y) {
		return image.getRGB(x, y);
	}
}
