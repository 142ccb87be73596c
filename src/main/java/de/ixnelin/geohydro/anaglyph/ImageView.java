/*
 * Panel that paints a grey checkerboard backdrop and, on top, a picture scaled by ImageHelper to
 * fit the panel with its aspect ratio kept, centred. With no picture and loadView set, it draws a
 * German hint to click the button instead. setImage swaps the picture and schedules a repaint.
 */
package de.ixnelin.geohydro.anaglyph;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

public class ImageView extends JPanel {

	private static final long serialVersionUID = -7745598070137033304L;
	private BufferedImage image;
	private boolean loadView = false;

	public ImageView(BufferedImage image, boolean loadView) {
		this.image = image;
		this.loadView = loadView;
	}

	@Override
	public void paintComponent(Graphics g) {
		Graphics2D g2d = (Graphics2D) g;

		// Hintergrund
		Color colorA = new Color(0xCC, 0xCC, 0xCC);
		Color colorB = new Color(0xDD, 0xDD, 0xDD);
		g2d.clearRect(0, 0, getWidth(), getHeight());
		// Fills a fixed 15 by 9 grid of 20-pixel tiles, 300 by 180 pixels whatever the panel size;
		// a tile gets colorA when its column and row share parity.
		for (int screenY = 0; screenY < 9; screenY++) {
			for (int screenX = 0; screenX < 15; screenX++) {
				if (screenX % 2 == 0) {
					if (screenY % 2 == 0) {
						g2d.setColor(colorA);
					} else {
						g2d.setColor(colorB);
					}
				} else {
					if (screenY % 2 == 0) {
						g2d.setColor(colorB);
					} else {
						g2d.setColor(colorA);
					}
				}
				g2d.fillRect(screenX * 20, screenY * 20, 20, 20);
			}
		}

		// Bild
		g2d.setColor(Color.BLACK);
		if (image != null) {
			// Half the panel size minus half the scaled size centres the picture; transparent
			// pixels are drawn over black.
			Dimension newSize = ImageHelper.getScaledSize(image, new Dimension(getWidth(), getHeight()));
			g2d.drawImage(image, getWidth() / 2 - newSize.width / 2, getHeight() / 2 - newSize.height / 2, newSize.width,
					newSize.height, Color.BLACK, null);
		} else if (loadView) {
			g2d.setFont(g2d.getFont().deriveFont(Font.BOLD, 16f));
			g2d.drawString("Klicke den Button um", 20, 50);
			g2d.drawString("ein Bild hinzuzufügen", 20, 80);
		}
	}

	public void setImage(BufferedImage image) {
		this.image = image;
		repaint();
	}

	public BufferedImage getImage() {
		return image;
	}
}
