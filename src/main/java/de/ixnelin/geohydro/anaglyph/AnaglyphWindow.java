/*
 * Starts the program by showing the anaglyph window at 920 by 790 pixels; closing it ends the
 * process.
 */
package de.ixnelin.geohydro.anaglyph;

import javax.swing.JFrame;

public class AnaglyphWindow {

	public static void main(String[] args) {
		AnaglyphApplet applet = new AnaglyphApplet();
		applet.setSize(920, 790);
		applet.setVisible(true);
		applet.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	}
}
