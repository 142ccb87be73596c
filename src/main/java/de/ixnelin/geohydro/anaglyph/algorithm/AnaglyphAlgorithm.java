/*
 * Builds an anaglyph by mixing two positioned pictures pixel by pixel: each output channel is a
 * weighted sum of the left and right input channels, with weights from two 3 x 3 matrices. The
 * constructor only stores its inputs; the work happens when an AlgorithmTask created from this
 * instance runs doInBackground on a SwingWorker thread, reports progress per row and returns the
 * new picture. Only the overlap of the two pictures after their offsets is produced. The public
 * matrix constants are ready-made weight sets for common anaglyph styles.
 */
package de.ixnelin.geohydro.anaglyph.algorithm;

import java.awt.image.BufferedImage;

import javax.swing.SwingWorker;

public class AnaglyphAlgorithm {

	private PositionedImage left;
	private PositionedImage right;

	/**
	 * Row r holds the weights for output channel r (red, green, blue); column c weights input
	 * channel c in the same order.
	 */
	private double[][] leftInfluences;
	private double[][] rightInfluences;

	/**
	 * Each pair sends the left picture into red and the right picture into green and/or blue;
	 * 0.299, 0.587, 0.114 are the usual luma weights that turn a pixel into brightness.
	 */
	public static final double[][] TRUE_ANAGLYPH_MATRIX_LEFT = { { 0.299,
			0.587, 0.114 }, { 0, 0, 0 }, { 0, 0, 0 } };
	public static final double[][] TRUE_ANAGLYPH_MATRIX_RIGHT = { { 0, 0, 0 },
			{ 0, 0, 0 }, { 0.299, 0.587, 0.114 } };

	public static final double[][] GRAY_ANAGLYPH_MATRIX_LEFT = { { 0.299,
			0.587, 0.114 }, { 0, 0, 0 }, { 0, 0, 0 } };
	public static final double[][] GRAY_ANAGLYPH_MATRIX_RIGHT = { { 0, 0, 0 },
			{ 0.299, 0.587, 0.114 }, { 0.299, 0.587, 0.114 } };

	public static final double[][] COLOR_ANAGLYPH_MATRIX_LEFT = { { 1, 0, 0 },
			{ 0, 0, 0 }, { 0, 0, 0 } };
	public static final double[][] COLOR_ANAGLYPH_MATRIX_RIGHT = { { 0, 0, 0 },
			{ 0, 1, 0 }, { 0, 0, 1 } };

	public static final double[][] HALF_COLOR_ANAGLYPH_MATRIX_LEFT = {
			{ 0.299, 0.587, 0.114 }, { 0, 0, 0 }, { 0, 0, 0 } };
	public static final double[][] HALF_COLOR_ANAGLYPH_MATRIX_RIGHT = {
			{ 0, 0, 0 }, { 0, 1, 0 }, { 0, 0, 1 } };

	public static final double[][] OPTIMIZED_ANAGLYPH_MATRIX_LEFT = {
			{ 0, 0.7, 0.3 }, { 0, 0, 0 }, { 0, 0, 0 } };
	public static final double[][] OPTIMIZED_ANAGLYPH_MATRIX_RIGHT = {
			{ 0, 0, 0 }, { 0, 1, 0 }, { 0, 0, 1 } };

	public AnaglyphAlgorithm(PositionedImage left, PositionedImage right,
			double[][] leftInfluences, double[][] rightInfluences) {
		this.left = left;
		this.right = right;
		this.leftInfluences = leftInfluences;
		this.rightInfluences = rightInfluences;
	}

	public class AlgorithmTask extends SwingWorker<BufferedImage, Object> {

		@Override
		protected BufferedImage doInBackground() throws Exception {

			long startTime = System.currentTimeMillis();

			int leftX;
			int rightX;
			int leftY;
			int rightY;

			leftX = left.getX();
			rightX = right.getX();
			leftY = left.getY();
			rightY = right.getY();

			// Offset of the right picture relative to the left; its sign decides which picture is
			// read from further in.
			int deltaX = rightX - leftX;
			int deltaY = rightY - leftY;

			System.out.println(deltaX + ", " + deltaY);

			// earliest Start of drawing within screen coordinates
			int startX;
			// Both branches give the larger of leftX and rightX: leftX 10 and rightX 0 give deltaX
			// -10 and startX 0 + 10 = 10.
			if (deltaX > 0) {
				startX = leftX + deltaX;
			} else {
				startX = rightX + Math.abs(deltaX);
			}
			int startY;
			if (deltaY > 0) {
				startY = leftY + deltaY;
			} else {
				startY = rightY + Math.abs(deltaY);
			}

			// latest end of drawing within screen coordinates
			int endX = startX + left.getWidth() - Math.abs(deltaX);
			int endY = startY + left.getHeight() - Math.abs(deltaY);

			// create result
			BufferedImage result = new BufferedImage(endX - startX, endY
					- startY, BufferedImage.TYPE_INT_RGB);
			int resultWidth = result.getWidth();
			int resultHeight = result.getHeight();

			for (int y = 0; y < resultHeight; y++) {
				for (int x = 0; x < resultWidth; x++) {
					// get pixel color and factor and mix
					int colorLeft = left.getRGB(x + (deltaX > 0 ? Math.abs(deltaX) : 0), y + (deltaY > 0 ? Math.abs(deltaY) : 0));
					int colorRight = right.getRGB(x + (deltaX < 0 ? Math.abs(deltaX) : 0), y + (deltaY < 0 ? Math.abs(deltaY) : 0));

					double leftRed = (colorLeft >> 16) & 0xFF;
					double leftGreen = (colorLeft >> 8) & 0xFF;
					double leftBlue = colorLeft & 0xFF;
					double rightRed = (colorRight >> 16) & 0xFF;
					double rightGreen = (colorRight >> 8) & 0xFF;
					double rightBlue = colorRight & 0xFF;

					// Each channel sums six products, three per picture: with the TRUE matrices a
					// left pixel of (200, 100, 0) gives red 0.299*200 + 0.587*100 = 118.5, which
					// the int cast below truncates to 118.
					double resultRed = (leftInfluences[0][0] * leftRed)
							+ (leftInfluences[0][1] * leftGreen)
							+ (leftInfluences[0][2] * leftBlue)
							+ (rightInfluences[0][0] * rightRed)
							+ (rightInfluences[0][1] * rightGreen)
							+ (rightInfluences[0][2] * rightBlue);

					double resultGreen = (leftInfluences[1][0] * leftRed)
							+ (leftInfluences[1][1] * leftGreen)
							+ (leftInfluences[1][2] * leftBlue)
							+ (rightInfluences[1][0] * rightRed)
							+ (rightInfluences[1][1] * rightGreen)
							+ (rightInfluences[1][2] * rightBlue);

					double resultBlue = (leftInfluences[2][0] * leftRed)
							+ (leftInfluences[2][1] * leftGreen)
							+ (leftInfluences[2][2] * leftBlue)
							+ (rightInfluences[2][0] * rightRed)
							+ (rightInfluences[2][1] * rightGreen)
							+ (rightInfluences[2][2] * rightBlue);

					// catch color bounds overflow
					resultRed = resultRed > 255 ? 255 : resultRed;
					resultGreen = resultGreen > 255 ? 255 : resultGreen;
					resultBlue = resultBlue > 255 ? 255 : resultBlue;

					// merge resulting components into one color
					int colorResult = (int) resultRed << 16
							| (int) resultGreen << 8 | (int) resultBlue;
					result.setRGB(x, y, colorResult);
				}

				// Progress is reported once per row as a percentage, so row 75 of 150 gives 50;
				// SwingWorker passes it to listeners as a progress property change.
				setProgress((int) Math.ceil((double) y / resultHeight
						* 100));
			}

			long endTime = System.currentTimeMillis();
			System.out.println("Berechnung dauerte: " + (endTime - startTime) + " ms");

			return result;
		}
	}
}
