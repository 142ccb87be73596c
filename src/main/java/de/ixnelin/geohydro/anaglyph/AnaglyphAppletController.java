/*
 * Drives the window's actions on the shared applet object: loading the left and right pictures
 * from disk or from bundled samples, starting the colour-mixing background task, and saving its
 * result as a JPEG. All state lives in public fields of the applet, which this class reads and
 * overwrites directly. Loading the left picture records originalWidth and originalHeight, which
 * generate3DImage later needs to scale the translation spinners into pixels. generate3DImage
 * expects both image labels to hold pictures, and exportImage acts only once applet.result has
 * been set elsewhere.
 */
package de.ixnelin.geohydro.anaglyph;

import de.ixnelin.geohydro.anaglyph.algorithm.AnaglyphAlgorithm;
import de.ixnelin.geohydro.anaglyph.algorithm.PositionedImage;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

public class AnaglyphAppletController {

	private AnaglyphApplet applet;

	/**
	 * Chooses which slot loadImage fills: LEFT also feeds the draggable overlay and the stored
	 * size, RIGHT feeds the fixed overlay.
	 */
	static enum Side {
		LEFT, RIGHT
	};

	public AnaglyphAppletController(AnaglyphApplet applet) {
		this.applet = applet;
	}

	/**
	 * Always switches the help pane to its first tab, then lets the user pick a file; cancelling
	 * the dialog leaves every picture and widget untouched.
	 */
	public void loadImage(Side side) {
		applet.helpPane.setSelectedIndex(0);

		JFileChooser fc = null;

		// Reopens the chooser in the folder of the last chosen file, so picking the second picture
		// starts where the first came from.
		if (applet.imageFile != null) {
			fc = new JFileChooser(applet.imageFile.getParentFile());
		} else {
			fc = new JFileChooser();
		}
		fc.setFileFilter(new FileFilter() {

			@Override
			public String getDescription() {
				return "Nur Bilder";
			}

			@Override
			public boolean accept(File f) {
				// Directories must pass so the user can navigate into them; the suffix test is
				// case-sensitive, so a file named PHOTO.JPG is not listed.
				if (f.isDirectory() || f.getName().endsWith(".jpg")
						|| f.getName().endsWith(".png")) {
					return true;
				}
				return false;
			}
		});
		if (fc.showOpenDialog(applet) == JFileChooser.APPROVE_OPTION) {
			applet.imageFile = fc.getSelectedFile();

			/************************************************************
			 * linkes Bild *
			 ************************************************************/
			if (side == Side.LEFT) {
				try {
					// Releases the previous picture's cached resources before the field is
					// overwritten.
					if (applet.leftImage != null) {
						applet.leftImage.flush();
					}
					applet.leftImage = ImageIO.read(applet.imageFile);
					applet.leftImageLbl.setImage(applet.leftImage);
					applet.draggableImage.setImage(applet.leftImage);

					// speichere neue Bildausmaße
					applet.originalWidth = applet.leftImage.getWidth();
					applet.originalHeight = applet.leftImage.getHeight();
				} catch (IOException e1) {
					// On a read error the field still refers to the previous, already flushed
					// picture and neither label is updated.
					e1.printStackTrace();
					JOptionPane
							.showMessageDialog(
									applet,
									"Bild konnte nicht geladen werden. :-(\n"
											+ e1.getMessage(), "Fehler",
									JOptionPane.ERROR_MESSAGE);
				}
			}

			/************************************************************
			 * rechtes Bild *
			 ************************************************************/
			if (side == Side.RIGHT) {
				try {
					if (applet.rightImage != null) {
						applet.rightImage.flush();
					}
					applet.rightImage = ImageIO.read(applet.imageFile);
					applet.rightImageLbl.setImage(applet.rightImage);
					applet.fixedImage.setImage(applet.rightImage);
				} catch (IOException e) {
					e.printStackTrace();
					JOptionPane
							.showMessageDialog(
									applet,
									"Bild konnte nicht geladen werden. :-(\n"
											+ e.getMessage(), "Fehler",
									JOptionPane.ERROR_MESSAGE);
				}
			}

			// The dependent widgets stay disabled until both slots hold a picture, whichever side
			// was loaded last.
			applet.setWidgetsEnabled(applet.leftImage != null
					&& applet.rightImage != null);
			System.gc();
		}
	}

	public void generate3DImage() {
		// Compares the pictures held by the labels, not the fields, so a second run still works
		// after an earlier run cleared the fields below.
		if (applet.rightImageLbl.getImage().getHeight() != applet.leftImageLbl
				.getImage().getHeight()
				|| applet.rightImageLbl.getImage().getWidth() != applet.leftImageLbl
						.getImage().getWidth()) {
			JOptionPane.showMessageDialog(applet,
					"Bilder müssen gleich groß sein!", "Fehler",
					JOptionPane.ERROR_MESSAGE);
			return;
		}

		// Faktor zum Skalieren
		double wOrig = (double) applet.originalWidth / 200;
		double hOrig = (double) applet.originalHeight / 150;
		// Einzelbilder "löschen"
		applet.leftImage = null;
		applet.rightImage = null;
		applet.left = null;
		applet.right = null;
		// Ergebnisbild "löschen"
		applet.resultLbl.setImage(null);
		applet.result = null;
		applet.algorithm = null;
		applet.algoTask = null;
		// Speicher säubern
		System.gc();

		// Unpacks the nine spinners row by row: index i lands at row i / 3, column i % 3, so index
		// 5 fills [1][2]; rows are output channels red, green, blue and columns the input
		// channels, as AnaglyphAlgorithm reads them.
		double[][] leftInfluences = new double[3][3];
		double[][] rightInfluences = new double[3][3];
		for (int i = 0; i < 9; i++) {
			leftInfluences[i / 3][i % 3] = (Double) applet.leftMatrix[i]
					.getValue();
			rightInfluences[i / 3][i % 3] = (Double) applet.rightMatrix[i]
					.getValue();
		}

		applet.left = new PositionedImage(applet.leftImageLbl.getImage());
		// Only the left picture is shifted, with spinner values scaled to full-resolution pixels:
		// an 800 x 600 original gives factors 4.0 and 4.0, so an offset of 5 becomes 20; the int
		// cast drops any fraction.
		applet.left.setX((int) ((Integer) applet.imageTranslationXTxt
				.getValue() * wOrig));
		applet.left.setY((int) ((Integer) applet.imageTranslationYTxt
				.getValue() * hOrig));

		applet.right = new PositionedImage(applet.rightImageLbl.getImage());
		// The right picture stays at the origin as the reference that the left offset is measured
		// against.
		applet.right.setX(0);
		applet.right.setY(0);

		// ProgressBar anzeigen
		applet.progressBar.setVisible(true);

		// Algorithmus starten
		applet.algorithm = new AnaglyphAlgorithm(applet.left, applet.right,
				leftInfluences, rightInfluences);
		// The task is an inner instance bound to this algorithm object; the applet receives its
		// progress and state changes while the work runs off the event thread.
		applet.algoTask = applet.algorithm.new AlgorithmTask();
		applet.algoTask.addPropertyChangeListener(applet);

		try {
			applet.algoTask.execute();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Does nothing until a result exists; the chosen file is written in JPEG format whatever
	 * extension its name has.
	 */
	public void exportImage() {
		if (applet.result != null) {
			JFileChooser fc = null;
			if (applet.imageFile != null) {
				fc = new JFileChooser(applet.imageFile.getParentFile());
			} else {
				fc = new JFileChooser();
			}

			if (fc.showSaveDialog(applet) == JFileChooser.APPROVE_OPTION) {
				File saveFile = fc.getSelectedFile();
				try {
					ImageIO.write(applet.result, "jpg", saveFile);
				} catch (IOException e) {
					// The exception is not printed here; only the dialog reports the failure.
					JOptionPane
							.showMessageDialog(
									applet,
									"Bild konnte nicht gespeichert werden. Schade! Versuchen Sie es noch einmal.",
									"Fehler", JOptionPane.ERROR_MESSAGE);
				}
			}
		}
	}

	/**
	 * Reads two pictures bundled on the classpath into both slots and overlay views, then enables
	 * the widgets without checking either slot.
	 */
	public void loadSamples() {
		BufferedImage leftImage = null;
		BufferedImage rightImage = null;
		try {
			leftImage = ImageIO.read(getClass().getResourceAsStream(
					"/images/sampleLeft.jpg"));
			rightImage = ImageIO.read(getClass().getResourceAsStream(
					"/images/sampleRight.jpg"));

			applet.draggableImage.setImage(leftImage);
			applet.fixedImage.setImage(rightImage);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		applet.leftImageLbl.setImage(leftImage);
		applet.rightImageLbl.setImage(rightImage);

		applet.leftImage = leftImage;
		applet.rightImage = rightImage;

		// speichere neue Bildausmaße
		applet.originalWidth = leftImage.getWidth();
		applet.originalHeight = rightImage.getHeight();

		applet.setWidgetsEnabled(true);
	}
}
