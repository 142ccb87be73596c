/*
 * Panel that paints its picture stretched to the width and height given at construction, blended
 * at the fixed opacity transparency through a source-over alpha composite, so whatever lies below
 * stays partly visible. setImage replaces the picture and repaints.
 */
package de.ixnelin.geohydro.anaglyph;

import java.awt.AlphaComposite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

public class PreView extends JPanel {

	private static final long serialVersionUID = 5583701285759118619L;
	private BufferedImage image;
	private float transparency;
	private int width;
	private int height;

	public PreView(BufferedImage image, float transparency, int width,
			int height) {
		this.image = image;
		this.transparency = transparency;

		this.width = width;
		this.height = height;
	}
	
	public BufferedImage getImage() {
		return image;
	}
	
	public void setImage(BufferedImage image) {
		this.image = image;
		repaint();
	}

	@Override
	public void paintComponent(Graphics g) {
		Graphics2D g2d = (Graphics2D) g;

		// transparency must lie between 0 and 1, since AlphaComposite.getInstance rejects other
		// values.
		AlphaComposite ac = AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
				transparency);
		g2d.setComposite(ac);
		g2d.drawImage(image, 0, 0, width, height, null);
	}
}
