/*
 * Checks the anaglyph algorithm on tiny 6×4 images whose channels encode each pixel's coordinates,
 * so every output pixel shows which left and right pixel it was built from. generate wraps both
 * images in PositionedImage, runs an AlgorithmTask and blocks until its result is ready.
 */
package de.ixnelin.geohydro.anaglyph.algorithm;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

class AnaglyphAlgorithmTest {

	private static final int WIDTH = 6;
	private static final int HEIGHT = 4;

	/** linkes Bild: Rot kodiert die Koordinate, rechtes Bild: Grün und Blau */
	private static BufferedImage image(boolean left) {
		BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < HEIGHT; y++) {
			for (int x = 0; x < WIDTH; x++) {
				// The code stays below 256 (largest is 10 * 5 + 3 = 53, or 153 with the +100 in
				// blue), so each value fits in one channel byte.
				int code = 10 * x + y;
				image.setRGB(x, y, left ? (code << 16 | 7 << 8 | 9) : (5 << 16 | code << 8 | (100 + code)));
			}
		}
		return image;
	}

	/** wie der Controller: linkes Bild an der Verschiebung, rechtes an 0,0 */
	private static BufferedImage generate(BufferedImage leftImage, BufferedImage rightImage, int x, int y,
			double[][] leftMatrix, double[][] rightMatrix) throws Exception {
		PositionedImage left = new PositionedImage(leftImage);
		left.setX(x);
		left.setY(y);
		PositionedImage right = new PositionedImage(rightImage);
		right.setX(0);
		right.setY(0);
		// AlgorithmTask is an inner class and needs the algorithm instance; get() waits for
		// execute() to finish and rethrows any failure from the task.
		AnaglyphAlgorithm.AlgorithmTask task = new AnaglyphAlgorithm(left, right, leftMatrix, rightMatrix).new AlgorithmTask();
		task.execute();
		return task.get();
	}

	private static BufferedImage generateColor(int x, int y) throws Exception {
		return generate(image(true), image(false), x, y, AnaglyphAlgorithm.COLOR_ANAGLYPH_MATRIX_LEFT,
				AnaglyphAlgorithm.COLOR_ANAGLYPH_MATRIX_RIGHT);
	}

	@Test
	void colorAnaglyphTakesRedFromLeftAndGreenBlueFromRight() throws Exception {
		BufferedImage result = generateColor(0, 0);

		assertEquals(WIDTH, result.getWidth());
		assertEquals(HEIGHT, result.getHeight());
		for (int y = 0; y < HEIGHT; y++) {
			for (int x = 0; x < WIDTH; x++) {
				int code = 10 * x + y;
				// Example: x = 2, y = 1 gives code 21, so red and green are 21 and blue is 121;
				// the mask drops the alpha byte.
				assertEquals(code << 16 | code << 8 | (100 + code), result.getRGB(x, y) & 0xFFFFFF);
			}
		}
	}

	@Test
	void offsetGivesTheOverlapOfBothImages() throws Exception {
		for (int[] offset : new int[][] { { 2, 1 }, { -3, -2 } }) {
			int dx = offset[0];
			int dy = offset[1];
			BufferedImage result = generateColor(dx, dy);

			assertEquals(WIDTH - Math.abs(dx), result.getWidth());
			assertEquals(HEIGHT - Math.abs(dy), result.getHeight());
			for (int y = 0; y < result.getHeight(); y++) {
				for (int x = 0; x < result.getWidth(); x++) {
					// Bildpunkt im linken und im rechten Bild, die übereinander liegen
					int leftCode = 10 * (x + Math.max(0, -dx)) + y + Math.max(0, -dy);
					int rightCode = 10 * (x + Math.max(0, dx)) + y + Math.max(0, dy);
					assertEquals(leftCode << 16 | rightCode << 8 | (100 + rightCode), result.getRGB(x, y) & 0xFFFFFF);
				}
			}
		}
	}

	@Test
	void channelAbove255IsClamped() throws Exception {
		double[][] ones = { { 1, 1, 1 }, { 1, 1, 1 }, { 1, 1, 1 } };
		BufferedImage gray = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < HEIGHT; y++) {
			for (int x = 0; x < WIDTH; x++) {
				gray.setRGB(x, y, 0x808080);
			}
		}

		// jeder Kanal: 6 * 128 = 768, begrenzt auf 255
		assertEquals(0xFFFFFF, generate(gray, gray, 0, 0, ones, ones).getRGB(3, 2) & 0xFFFFFF);
	}
}
