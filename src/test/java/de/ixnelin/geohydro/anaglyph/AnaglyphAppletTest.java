package de.ixnelin.geohydro.anaglyph;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JOptionPane;
import javax.swing.JSpinner.DefaultEditor;
import javax.swing.SwingUtilities;

import de.ixnelin.geohydro.anaglyph.algorithm.AnaglyphAlgorithm;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Fenstertests, brauchen eine Anzeige (xvfb-run) */
class AnaglyphAppletTest {

	private AnaglyphApplet applet;

	@TempDir
	Path folder;

	@BeforeEach
	void start() {
		AnaglyphWindow.main(new String[0]);
		for (Frame frame : Frame.getFrames()) {
			if (frame instanceof AnaglyphApplet && frame.isShowing()) {
				applet = (AnaglyphApplet) frame;
			}
		}
	}

	@AfterEach
	void close() throws Exception {
		for (Window window : Window.getWindows()) {
			onEdt(window::dispose);
		}
	}

	static void onEdt(Runnable action) throws Exception {
		SwingUtilities.invokeAndWait(action);
	}

	/** wartet, bis der Wert nicht mehr null ist */
	static <T> T waitFor(Callable<T> value) throws Exception {
		for (int i = 0; i < 200; i++) {
			T result = value.call();
			if (result != null) {
				return result;
			}
			Thread.sleep(50);
		}
		return fail("Zeit abgelaufen");
	}

	/** die erste sichtbare Komponente der Klasse, deren Text (bei Buttons) passt */
	static <T extends Component> T find(Container root, Class<T> type, String text) {
		for (Component component : root.getComponents()) {
			if (type.isInstance(component) && component.isShowing()
					&& (text == null || text.equals(((AbstractButton) component).getText()))) {
				return type.cast(component);
			}
			if (component instanceof Container) {
				T found = find((Container) component, type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** wartet auf einen sichtbaren Dialog mit einer Komponente der Klasse */
	static <T extends Component> T dialog(Class<T> type) throws Exception {
		return waitFor(() -> {
			for (Window window : Window.getWindows()) {
				if (window instanceof JDialog && window.isShowing()) {
					T found = find((JDialog) window, type, null);
					if (found != null) {
						return found;
					}
				}
			}
			return null;
		});
	}

	/** klickt den Button und wählt im Dateidialog, den er öffnet, die Datei */
	static void choose(AbstractButton button, File file) throws Exception {
		SwingUtilities.invokeLater(button::doClick);
		JFileChooser chooser = dialog(JFileChooser.class);
		onEdt(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
		onEdt(() -> {
		});
	}

	/** wartet auf die Meldung, bestätigt sie und gibt ihren Text zurück */
	static String message() throws Exception {
		JOptionPane pane = dialog(JOptionPane.class);
		onEdt(() -> pane.setValue(JOptionPane.OK_OPTION));
		return String.valueOf(pane.getMessage());
	}

	File imageFile(String name, int width, int height, int color) throws Exception {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				image.setRGB(x, y, color);
			}
		}
		File file = folder.resolve(name).toFile();
		ImageIO.write(image, "png", file);
		return file;
	}

	/** Maus auf der Vorschau drücken, in Schritten ziehen und loslassen, wie die Maus es tut */
	static void drag(Component preview, int stepX, int stepY, int steps) {
		// Mausposition in den Koordinaten des Elternpanels
		int mouseX = preview.getX() + 50;
		int mouseY = preview.getY() + 50;
		for (int i = -1; i <= steps; i++) {
			int id = i < 0 ? MouseEvent.MOUSE_PRESSED : i < steps ? MouseEvent.MOUSE_DRAGGED : MouseEvent.MOUSE_RELEASED;
			if (id == MouseEvent.MOUSE_DRAGGED) {
				mouseX += stepX;
				mouseY += stepY;
			}
			preview.dispatchEvent(new MouseEvent(preview, id, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK,
					mouseX - preview.getX(), mouseY - preview.getY(), 1, false, MouseEvent.BUTTON1));
		}
	}

	/** tippt wie die Tastatur: Zeichen an der Cursorposition einfügen (Steuerzeichen nicht), dann die Taste loslassen */
	static void type(JFormattedTextField field, String text) {
		for (char c : text.toCharArray()) {
			if (c >= ' ') {
				field.replaceSelection(String.valueOf(c));
			}
			KeyEvent released = new KeyEvent(field, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, c);
			for (KeyListener listener : field.getKeyListeners()) {
				listener.keyReleased(released);
			}
		}
	}

	@Test
	void startShowsWindowAndGeneratesFromSamples() throws Exception {
		assertNotNull(applet);
		assertEquals(3, applet.helpPane.getTabCount());
		assertEquals("Ausgangsbilder", applet.helpPane.getTitleAt(0));
		assertEquals("Algorithmus", applet.helpPane.getTitleAt(1));
		assertEquals("Ausrichtung", applet.helpPane.getTitleAt(2));
		assertTrue(applet.resultPanel.isShowing() && applet.adjustPanel.isShowing());
		assertFalse(applet.generateButton.isEnabled());

		onEdt(() -> find(applet, AbstractButton.class, "Beispielbilder laden").doClick());

		BufferedImage sample = ImageIO.read(getClass().getResource("/images/sampleLeft.jpg"));
		for (BufferedImage image : new BufferedImage[] { applet.leftImageLbl.getImage(), applet.rightImageLbl.getImage(),
				applet.draggableImage.getImage(), applet.fixedImage.getImage() }) {
			assertEquals(sample.getWidth(), image.getWidth());
			assertEquals(sample.getHeight(), image.getHeight());
		}
		assertTrue(applet.generateButton.isEnabled());
		// das Querformat passt mit seinem Seitenverhältnis in die breitere Ansicht
		Dimension shown = ImageHelper.getScaledSize(sample, applet.leftImageLbl.getSize());
		assertTrue(applet.leftImageLbl.getWidth() * 3 > applet.leftImageLbl.getHeight() * 4);
		assertEquals(applet.leftImageLbl.getHeight(), shown.height);
		assertEquals(applet.leftImageLbl.getHeight() * 4 / 3, shown.width);

		onEdt(() -> applet.generateButton.doClick());
		BufferedImage result = waitFor(() -> applet.resultLbl.getImage());
		assertEquals(sample.getWidth(), result.getWidth());
		assertEquals(sample.getHeight(), result.getHeight());
	}

	@Test
	void alignmentFieldsFollowThePreview() throws Exception {
		onEdt(() -> find(applet, AbstractButton.class, "Beispielbilder laden").doClick());

		onEdt(() -> drag(applet.draggableImage, 6, 2, 5));
		int offsetX = applet.draggableImage.getX() - applet.fixedImage.getX();
		int offsetY = applet.draggableImage.getY() - applet.fixedImage.getY();
		// die Vorschau folgt der Maus
		assertEquals(30, offsetX);
		assertEquals(10, offsetY);
		assertEquals(offsetX, applet.imageTranslationXTxt.getValue());
		assertEquals(offsetY, applet.imageTranslationYTxt.getValue());

		JFormattedTextField fieldX = ((DefaultEditor) applet.imageTranslationXTxt.getEditor()).getTextField();
		onEdt(() -> {
			// Strg+A markiert alles, beim Loslassen kommt das Steuerzeichen 1
			fieldX.selectAll();
			type(fieldX, "\u0001-20");
		});
		assertEquals(-20, applet.imageTranslationXTxt.getValue());
		assertEquals(-20, applet.draggableImage.getX() - applet.fixedImage.getX());

		onEdt(() -> applet.imageTranslationXTxt.setValue(10));
		assertEquals(10, applet.draggableImage.getX() - applet.fixedImage.getX());

		// über x = 100 hinaus gezogen: beim Loslassen auf 100 zurückgesetzt
		onEdt(() -> drag(applet.draggableImage, 20, 0, 20));
		assertEquals(100, applet.imageTranslationXTxt.getValue());
		assertEquals(100, applet.draggableImage.getX() - applet.fixedImage.getX());
	}

	@Test
	void loadImagesFromFiles() throws Exception {
		choose(applet.leftImageBtn, imageFile("links.png", 40, 30, 0x336699));
		assertEquals(0x336699, applet.leftImageLbl.getImage().getRGB(5, 5) & 0xFFFFFF);
		assertFalse(applet.generateButton.isEnabled());

		choose(applet.rightImageBtn, imageFile("rechts.png", 40, 30, 0x996633));
		assertEquals(0x336699, applet.draggableImage.getImage().getRGB(5, 5) & 0xFFFFFF);
		assertEquals(0x996633, applet.rightImageLbl.getImage().getRGB(5, 5) & 0xFFFFFF);
		assertEquals(0x996633, applet.fixedImage.getImage().getRGB(5, 5) & 0xFFFFFF);
		assertTrue(applet.generateButton.isEnabled());

		choose(applet.leftImageBtn, folder.resolve("fehlt.png").toFile());
		assertTrue(message().startsWith("Bild konnte nicht geladen werden"));
	}

	@Test
	void presetFillsMatricesAndEditingSwitchesToOwn() throws Exception {
		onEdt(() -> applet.algorithmCbx.setSelectedItem("Echtes Anaglyph"));
		for (int i = 0; i < 9; i++) {
			assertEquals(AnaglyphAlgorithm.TRUE_ANAGLYPH_MATRIX_LEFT[i / 3][i % 3], applet.leftMatrix[i].getValue());
			assertEquals(AnaglyphAlgorithm.TRUE_ANAGLYPH_MATRIX_RIGHT[i / 3][i % 3], applet.rightMatrix[i].getValue());
		}

		onEdt(() -> applet.rightMatrix[4].setValue(0.5));
		assertEquals("Eigener \u2026", applet.algorithmCbx.getSelectedItem());
	}

	@Test
	void imagesOfDifferentSizesAreRefused() throws Exception {
		choose(applet.leftImageBtn, imageFile("links.png", 40, 30, 0x336699));
		choose(applet.rightImageBtn, imageFile("rechts.png", 50, 30, 0x996633));

		SwingUtilities.invokeLater(applet.generateButton::doClick);
		assertEquals("Bilder müssen gleich groß sein!", message());
		assertNull(applet.resultLbl.getImage());
	}

	@Test
	void saveResultAsJpeg() throws Exception {
		onEdt(() -> find(applet, AbstractButton.class, "Beispielbilder laden").doClick());
		onEdt(() -> applet.generateButton.doClick());
		BufferedImage result = waitFor(() -> applet.resultLbl.getImage());

		File file = folder.resolve("ergebnis.jpg").toFile();
		choose(applet.exportBtn, file);
		byte[] bytes = Files.readAllBytes(file.toPath());
		// JPEG beginnt mit FF D8
		assertEquals(0xFF, bytes[0] & 0xFF);
		assertEquals(0xD8, bytes[1] & 0xFF);
		BufferedImage saved = ImageIO.read(file);
		assertEquals(result.getWidth(), saved.getWidth());
		assertEquals(result.getHeight(), saved.getHeight());
	}
}
