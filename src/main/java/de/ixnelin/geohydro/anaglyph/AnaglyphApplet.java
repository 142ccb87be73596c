/*
 * Builds a Swing window that combines a left and a right image into an anaglyph. The window holds
 * two image pickers, a preset combo box with two 3×3 weighting matrices, a drag-and-spinner
 * alignment area, a tabbed help pane and a result panel with a progress bar. The constructor
 * creates the whole component tree on the event dispatch thread and places every part with
 * absolute bounds. Button clicks are routed by action command to the matching
 * AnaglyphAppletController method. The preset combo box and the matrix spinners stay in step
 * through the shared initialized flag, and the algorithm task reports progress and completion back
 * as property changes, which end with the result image being shown.
 */
package de.ixnelin.geohydro.anaglyph;

import de.ixnelin.geohydro.anaglyph.algorithm.AnaglyphAlgorithm;
import de.ixnelin.geohydro.anaglyph.algorithm.PositionedImage;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.Properties;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JSpinner.DefaultEditor;
import javax.swing.JTabbedPane;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Hauptklasse der Applikation mit der graphischen Benutzungsoberfläche
 *
 * @see AnaglyphAlgorithm
 */
public class AnaglyphApplet extends JFrame implements ActionListener, ItemListener, ChangeListener, PropertyChangeListener {
	private static final long serialVersionUID = 2471932959574600823L;
	/**
	 * Guards stateChanged: only while true does a matrix edit switch the combo box to the custom
	 * entry, so setMatrixValues clears it while it writes presets.
	 */
	protected boolean initialized = false;


	/**
	 * Result image currently shown; propertyChange flushes it before replacing it with the next
	 * task result.
	 */
	protected BufferedImage result;
	protected File imageFile = null;

	// Algorithmen
	protected AnaglyphAlgorithm algorithm;
	/**
	 * Read only in propertyChange once the task reports the DONE state; get() on it yields the
	 * result image or throws the task's failure.
	 */
	protected AnaglyphAlgorithm.AlgorithmTask algoTask;

	// Bilder
	protected BufferedImage leftImage, rightImage;


	protected PositionedImage left, right;
	// Größe des Originalbildes
	int originalWidth, originalHeight;

	// Die Auswahl für die vordefinierten Farbmodi
	protected String[] algorithms = new String[]{"Echtes Anaglyph", "Graustufen-Anaglyph", "Farb-Anaglyph",
					"Halbfarben-Anaglyph", "Optimiertes Anaglyph", "Eigener \u2026"};


	/*  Komponenten */

	// Titel
	protected JLabel titleLbl = new JLabel("Anaglyphe 3D-Bilder erzeugen");

	// Bild-Auswahl (linkes Bild)
	protected JPanel leftImagePanel = new JPanel();
	protected ImageView leftImageLbl = new ImageView(null, true);
	protected JButton leftImageBtn = new JButton("linkes Bild laden \u2026");

	// Bild-Auswahl (rechtes Bild)
	protected JPanel rightImagePanel = new JPanel();
	protected ImageView rightImageLbl = new ImageView(null, true);
	protected JButton rightImageBtn = new JButton("rechtes Bild laden \u2026");

	//das Hilfe-Panel mit erklärenden Registerkarten
	protected JTabbedPane helpPane = new JTabbedPane();

	// Combobox zur Auswahl des Algorithmus
	protected JPanel algorithmBox = new JPanel();
	protected JLabel algorithmLbl = new JLabel("Algorithmus:");
	/**
	 * The item order is the contract with itemStateChanged: indices 0 to 4 load presets, and index
	 * 5 ("Eigener …") is selected by stateChanged when a value is edited by hand.
	 */
	protected JComboBox<String> algorithmCbx = new JComboBox<String>(algorithms);

	protected JPanel leftMatrixGroup = new JPanel();
	protected JPanel leftMatrixPanel = new JPanel();
	/**
	 * Nine spinners, filled row-major into a 3-row grid, so spinner i shows matrix row i / 3,
	 * column i % 3.
	 */
	protected JSpinner[] leftMatrix = new JSpinner[]{
					new JSpinner(), new JSpinner(), new JSpinner(),
					new JSpinner(), new JSpinner(), new JSpinner(),
					new JSpinner(), new JSpinner(), new JSpinner()};

	protected JPanel rightMatrixGroup = new JPanel();
	protected JPanel rightMatrixPanel = new JPanel();
	protected JSpinner[] rightMatrix = new JSpinner[]{
					new JSpinner(), new JSpinner(), new JSpinner(),
					new JSpinner(), new JSpinner(), new JSpinner(),
					new JSpinner(), new JSpinner(), new JSpinner()};

	/**
	 * Eighteen models, each from 0.0 to 1.0 in steps of 0.01: entries 0 to 8 belong to the left
	 * matrix and entries 9 to 17 to the right one.
	 */
	protected SpinnerModel[] matrixSpinnerModels = new SpinnerModel[]{
					// Linkes Bild
					new SpinnerNumberModel(0.5, 0.0, 1.0, 0.01), new SpinnerNumberModel(0.5, 0.0, 1.0, 0.01), new SpinnerNumberModel(0.5, 0.0, 1.0, 0.01),
					new SpinnerNumberModel(0.5, 0.0, 1.0, 0.01), new SpinnerNumberModel(0.5, 0.0, 1.0, 0.01), new SpinnerNumberModel(0.5, 0.0, 1.0, 0.01),
					new SpinnerNumberModel(0.5, 0.0, 1.0, 0.01), new SpinnerNumberModel(0.5, 0.0, 1.0, 0.01), new SpinnerNumberModel(0.5, 0.0, 1.0, 0.01),

					// Rechtes Bild
					new SpinnerNumberModel(0.5, 0.0, 1.0, 0.01), new SpinnerNumberModel(0.5, 0.0, 1.0, 0.01), new SpinnerNumberModel(0.5, 0.0, 1.0, 0.01),
					new SpinnerNumberModel(0.5, 0.0, 1.0, 0.01), new SpinnerNumberModel(0.5, 0.0, 1.0, 0.01), new SpinnerNumberModel(0.5, 0.0, 1.0, 0.01),
					new SpinnerNumberModel(0.5, 0.0, 1.0, 0.01), new SpinnerNumberModel(0.5, 0.0, 1.0, 0.01), new SpinnerNumberModel(0.5, 0.0, 1.0, 0.01)};

	// Ausrichtung der Bilder
	protected JPanel adjustPanel = new JPanel();

	protected PreView draggableImage;
	protected PreView fixedImage;

	protected Box translationPanel = new Box(BoxLayout.X_AXIS);
	/**
	 * The ±100 x range and the ±30 y range below match the limits that mouseReleased and the key
	 * listener clamp to.
	 */
	protected JSpinner imageTranslationXTxt = new JSpinner(new SpinnerNumberModel(0, -100, 100, 1));
	protected JSpinner imageTranslationYTxt = new JSpinner(new SpinnerNumberModel(0, -30, 30, 1));

	// Bild generieren
	protected JButton generateButton = new JButton("Generieren");

	// Ergebnisbild
	protected JPanel resultPanel = new JPanel();
	protected ImageView resultLbl ;
	protected JButton exportBtn = new JButton("Bild speichern \u2026");

	/**
	 * Hidden until shown elsewhere, and hidden and reset to 0 again when the task finishes.
	 */
	protected JProgressBar progressBar = new JProgressBar();

	// für Drag
	protected Point lastPosition;

	/**
	 * Baseline for spinner-driven moves: the spinner listeners shift the preview by the change
	 * from lastSpinnerX/Y relative to this point.
	 */
	protected Point lastImagePosition;
	protected int lastSpinnerX = 0;
	protected int lastSpinnerY = 0;
	/**
	 * True between mousePressed and the end of mouseReleased, so spinner values set during a drag
	 * do not move the preview a second time.
	 */
	protected boolean isDragging = false;
	// die Properties-Datei, hier werden die Beispieltexte für die Tutorial-Panels
	// definiert
	protected Properties config = new Properties();

	/**
	 * Created during field initialization with this, so it receives the frame before the
	 * constructor body has built or laid out the components.
	 */
	private AnaglyphAppletController controller = new AnaglyphAppletController(this);


	public AnaglyphApplet() {
		// Versuchen, UI-Thread zu verwenden:
		try {
			// Runs the whole UI construction on the event dispatch thread and blocks until it
			// finishes; exceptions escaping it are only printed by the catch at the end.
			SwingUtilities.invokeAndWait(new Runnable() {

				@Override
				public void run() {

					titleLbl.setFont(titleLbl.getFont().deriveFont(Font.BOLD, 20f));

					// (Vor)laden der Bilder für das Tutorial
					BufferedImage stereo = null;
					BufferedImage formula = null;
					BufferedImage verschiebung = null;
					try {
						// An IOException here is only printed and leaves the tutorial images null,
						// and the PreViews below are then created with null.
						stereo = ImageIO.read(this.getClass().getResourceAsStream("/images/stereo_sehen.png"));
						formula = ImageIO.read(this.getClass().getResourceAsStream("/images/matrix_optimized.png"));
						verschiebung = ImageIO.read(this.getClass().getResourceAsStream("/images/verschiebung.png"));

					} catch (IOException e1) {
						e1.printStackTrace();
					}

					// Texte der Registerkarten laden
					try {
						// Without the tab texts the help tabs cannot be filled, so any failure to
						// load them ends the process with status 1.
						config.load(this.getClass().getResourceAsStream("/properties/config.properties"));
					} catch (Exception e) {
						e.printStackTrace();
						System.exit(1);
					}

					// Erste Registerkarte
					PreView stereoImageView = new PreView(stereo, 1, 477, 230); // 3D Brille Vorschaubild

					JPanel tab1Panel = new JPanel();
					tab1Panel.setLayout(null);
					JLabel tab1Sec1Label = new JLabel(config.getProperty("tab1_sec1"));
					JLabel tab1Sec2Label = new JLabel(config.getProperty("tab1_sec2"));


					JButton exampleImagesButton = new JButton("Beispielbilder laden");
					exampleImagesButton.setActionCommand("loadSamples");
					exampleImagesButton.addActionListener(AnaglyphApplet.this);

					// Tab 1 is stacked manually under a null layout: label at y 10, image at y 120
					// with height 230, second label at 120+230+10 = 360, button at 360+160+10 =
					// 530.
					tab1Sec1Label.setBounds(10, 10, 335, 110);
					tab1Panel.add(tab1Sec1Label);
					stereoImageView.setBounds(-73, 120, 477, 230);
					tab1Panel.add(stereoImageView);

					// Dahinter noch etwas Text
					tab1Sec2Label.setBounds(10, stereoImageView.getY() + stereoImageView.getHeight() + 10, 335, 160);
					tab1Panel.add(tab1Sec2Label);

					// "Beispielbilder laden"-Button
					exampleImagesButton.setBounds(10, tab1Sec2Label.getY() + tab1Sec2Label.getHeight() + 10, 160, 30);
					tab1Panel.add(exampleImagesButton);

					tab1Panel.setPreferredSize(new Dimension(340, 580));

					// Zweite Registerkarte
					JPanel tab2Panel = new JPanel();
					tab2Panel.setLayout(null);

					JLabel tab2Sec1Label = new JLabel(config.getProperty("tab2_sec1"));
					tab2Sec1Label.setBounds(10, 10, 325, 550);
					tab2Panel.add(tab2Sec1Label);


					PreView formulaMatrix = new PreView(formula, 1, 330, 51);
					formulaMatrix.setBounds(10, 570, 400, 200);
					tab2Panel.add(formulaMatrix);

					tab2Panel.setPreferredSize(new Dimension(340, 630));


					//Dritte Registerkarte
					JPanel tab3Panel = new JPanel();
					tab3Panel.setLayout(null);

					JLabel tab3Sec1Label = new JLabel(config.getProperty("tab3_sec1"));
					// The label height depends on the OS name: 355 for Windows, 385 for names
					// containing mac, nix or nux; a name matching none of these leaves the label's
					// bounds unset.
					String os = System.getProperty("os.name").toLowerCase();
					if (os.indexOf("win") >= 0) {
						tab3Sec1Label.setBounds(10, 10, 325, 355);
					}
					if (os.indexOf("mac") >= 0 || os.indexOf("nix") >= 0 || os.indexOf("nux") >= 0) {
						tab3Sec1Label.setBounds(10, 10, 325, 385);
					}
					tab3Panel.add(tab3Sec1Label);
					PreView tab3Pic = new PreView(verschiebung,1,338,191);
					tab3Pic.setBounds(0, 375, 338, 191);
					tab3Panel.add(tab3Pic);
					tab3Panel.setPreferredSize(new Dimension(340, 570));


					// Tab order fixes the indices that the focus listeners select: 0 for images, 1
					// for algorithm, 2 for alignment.
					helpPane.addTab("Ausgangsbilder", new JScrollPane(tab1Panel));
					helpPane.addTab("Algorithmus", new JScrollPane(tab2Panel));
					helpPane.addTab("Ausrichtung", new JScrollPane(tab3Panel));

					helpPane.setMinimumSize(new Dimension(200, 500));

					// Bild-Auswahl für das linke Bild
					leftImagePanel.setLayout(new BorderLayout());
					rightImagePanel.setLayout(new BorderLayout());

					leftImagePanel.add(leftImageLbl, BorderLayout.CENTER);
					leftImagePanel.add(leftImageBtn, BorderLayout.SOUTH);

					// Bild-Auswahl für das rechte Bild
					rightImagePanel.add(rightImageLbl, BorderLayout.CENTER);
					rightImagePanel.add(rightImageBtn, BorderLayout.SOUTH);

					// Algorithmus-Auswahl
					algorithmBox.setLayout(new BorderLayout());
					algorithmBox.add(algorithmLbl, BorderLayout.CENTER);
					algorithmBox.add(algorithmCbx, BorderLayout.SOUTH);
					algorithmCbx.addItemListener(AnaglyphApplet.this);
					// The item listener is already attached, so this selection runs
					// itemStateChanged and writes the color preset into the spinners' initial
					// models; it also leaves initialized true, which is why the flag is cleared
					// again before the matrices are wired.
					algorithmCbx.setSelectedIndex(2);
					algorithmCbx.addFocusListener(new FocusListener() {

						@Override
						public void focusLost(FocusEvent e) {
						}

						@Override
						public void focusGained(FocusEvent e) {
							// Focusing any algorithm control brings up the matching help tab
							// (index 1).
							helpPane.setSelectedIndex(1);

						}
					});

					// initialized wird nun auf false gesetzt. Wir wollen nicht, dass evtl durch veraendern der Matrix
					// gleich der algorithmus auf "Eigener" gestellt wird (siehe ChangeEvent)

					initialized = false;
					// Panel für die Matrizen erzeugen
					leftMatrixPanel.setLayout(new GridLayout(3, 0));
					// Each spinner is added to the grid, given its own model and only then given
					// the change listener.
					for (int i = 0; i < leftMatrix.length; i++) {
						leftMatrixPanel.add(leftMatrix[i]);
						leftMatrix[i].setModel(matrixSpinnerModels[i]);
						leftMatrix[i].addChangeListener(AnaglyphApplet.this);

						((DefaultEditor) leftMatrix[i].getEditor()).getTextField().addFocusListener(new FocusListener() {

							@Override
							public void focusLost(FocusEvent e) {
							}

							@Override
							public void focusGained(FocusEvent e) {
								helpPane.setSelectedIndex(1);

							}
						});
					}

					// Klammern für die Matrix
					JLabel leftBracketLbl1 = new JLabel("(");
					JLabel rightBracketLbl1 = new JLabel(")");
					leftBracketLbl1.setFont(leftBracketLbl1.getFont().deriveFont(70f));
					leftBracketLbl1.setVerticalAlignment(SwingConstants.CENTER);
					rightBracketLbl1.setFont(rightBracketLbl1.getFont().deriveFont(70f));
					rightBracketLbl1.setVerticalAlignment(SwingConstants.CENTER);

					leftMatrixGroup.setBorder(BorderFactory.createTitledBorder("Gewichtungsmatrix linkes Bild"));
					leftMatrixGroup.setLayout(new BoxLayout(leftMatrixGroup, BoxLayout.X_AXIS));

					leftMatrixGroup.add(Box.createRigidArea(new Dimension(10, 0)));
					leftMatrixGroup.add(leftMatrixPanel);
					leftMatrixGroup.add(Box.createRigidArea(new Dimension(10, 0)));


					rightMatrixPanel.setLayout(new GridLayout(3, 0));
					for (int i = 0; i < rightMatrix.length; i++) {
						rightMatrixPanel.add(rightMatrix[i]);
						// The right matrix uses the second half of the model array.
						rightMatrix[i].setModel(matrixSpinnerModels[i + 9]);
						rightMatrix[i].addChangeListener(AnaglyphApplet.this);
						((DefaultEditor) rightMatrix[i].getEditor()).getTextField().addFocusListener(new FocusListener() {

							@Override
							public void focusLost(FocusEvent e) {
							}

							@Override
							public void focusGained(FocusEvent e) {
								helpPane.setSelectedIndex(1);

							}
						});
					}

					// Klammern für die Matrix
					JLabel leftBracketLbl2 = new JLabel("(");
					JLabel rightBracketLbl2 = new JLabel(")");
					leftBracketLbl2.setFont(leftBracketLbl2.getFont().deriveFont(70f));
					leftBracketLbl2.setVerticalAlignment(SwingConstants.CENTER);
					rightBracketLbl2.setFont(rightBracketLbl2.getFont().deriveFont(70f));
					rightBracketLbl2.setVerticalAlignment(SwingConstants.CENTER);

					rightMatrixGroup.setBorder(BorderFactory.createTitledBorder("Gewichtungsmatrix rechtes Bild"));
					rightMatrixGroup.setLayout(new BoxLayout(rightMatrixGroup, BoxLayout.X_AXIS));

					rightMatrixGroup.add(Box.createRigidArea(new Dimension(10, 0)));
					rightMatrixGroup.add(rightMatrixPanel);
					rightMatrixGroup.add(Box.createRigidArea(new Dimension(10, 0)));


					// Written again because the models were replaced in the loops above, so the
					// values written through the earlier combo selection no longer show.
					setMatrixValues(AnaglyphAlgorithm.COLOR_ANAGLYPH_MATRIX_LEFT, AnaglyphAlgorithm.COLOR_ANAGLYPH_MATRIX_RIGHT);

					// Vorschaubilder zum Ausrichten
					draggableImage = new PreView(leftImage, 0.5f, 200, 150);
					fixedImage = new PreView(rightImage, 1f, 200, 150);

					MouseAdapter adapter = new MouseAdapter() {

						@Override
						public void mouseDragged(MouseEvent e) {

							// The listener sits on draggableImage, so event coordinates are
							// relative to it. Example: pressed at (10,10), dragged to (14,8) gives
							// a delta of (4,-2), which moves the preview from (80,50) to (84,48).
							int deltaX = e.getX() - lastPosition.x;
							int deltaY = e.getY() - lastPosition.y;
							draggableImage.setLocation(draggableImage.getX() + deltaX, draggableImage.getY() + deltaY);
							int deltaXOrigin = draggableImage.getX() - fixedImage.getX();
							int deltaYOrigin = draggableImage.getY() - fixedImage.getY();
							// die Vorschau ist mit der Maus gewandert, der Griffpunkt im Bild bleibt derselbe
							lastPosition = new Point(e.getX() - deltaX, e.getY() - deltaY);
							// The spinners get the offset of the preview from the fixed image,
							// (4,-2) in the example; isDragging is true, so their listeners do not
							// move the preview again.
							imageTranslationXTxt.setValue(deltaXOrigin);
							imageTranslationYTxt.setValue(deltaYOrigin);
						}

						@Override
						public void mouseReleased(MouseEvent e) {
							// The offset is clamped only on release, to ±100 in x and ±30 in y.
							// Example: preview at x 200 and fixed image at x 80 give 80-200 = -120
							// < -100, so the preview moves to x 180 and the x spinner shows 100.
							int deltaXOrigin = fixedImage.getX() - draggableImage.getX();
							int deltaYOrigin = fixedImage.getY() - draggableImage.getY();
							int maxX = 100;
							int maxY = 30;
							if (deltaXOrigin > maxX) {
								draggableImage.setLocation(fixedImage.getX() - maxX, draggableImage.getY());
								imageTranslationXTxt.setValue(-maxX);
							}
							if (deltaXOrigin < -maxX) {
								draggableImage.setLocation(fixedImage.getX() + maxX, draggableImage.getY());
								imageTranslationXTxt.setValue(maxX);
							}
							if (deltaYOrigin > maxY) {
								draggableImage.setLocation(draggableImage.getX(), fixedImage.getY() - maxY);
								imageTranslationYTxt.setValue(-maxY);
							}
							if (deltaYOrigin < -maxY) {
								draggableImage.setLocation(draggableImage.getX(), fixedImage.getY() + maxY);
								imageTranslationYTxt.setValue(maxY);
							}
							// Records the clamped position and the spinner values as the new
							// baseline for later spinner edits.
							lastImagePosition = draggableImage.getLocation();
							lastSpinnerX = (int) imageTranslationXTxt.getValue();
							lastSpinnerY = (int) imageTranslationYTxt.getValue();
							// Cleared only after the spinners were set above, so those settings
							// did not move the preview through their listeners.
							isDragging = false;
						}

						@Override
						public void mousePressed(MouseEvent e) {
							helpPane.setSelectedIndex(2);
							// Stores the grab point in the preview's own coordinates for the drag
							// deltas.
							lastPosition = new Point(e.getX(), e.getY());
							isDragging = true;
						}

					};

					draggableImage.addMouseListener(adapter);
					draggableImage.addMouseMotionListener(adapter);
					((DefaultEditor) imageTranslationXTxt.getEditor()).getTextField().addFocusListener(new FocusListener() {

						@Override
						public void focusLost(FocusEvent e) {
						}

						@Override
						public void focusGained(FocusEvent e) {
							helpPane.setSelectedIndex(2);

						}
					});

					imageTranslationXTxt.addChangeListener(new ChangeListener() {

						@Override
						public void stateChanged(ChangeEvent arg0) {
							// Spinner edits move the preview by the change in value. Example:
							// baseline x 80 and lastSpinnerX 0 with a new value of 5 give 80 - (0
							// - 5) = 85.
							if (lastImagePosition == null) lastImagePosition = draggableImage.getLocation();
							if (isDragging == false) {
								int newX = (int) (lastImagePosition.getX() - (lastSpinnerX - (int) imageTranslationXTxt.getValue()));
								draggableImage.setLocation(newX, (int) draggableImage.getLocation().getY());
								lastImagePosition = draggableImage.getLocation();
								lastSpinnerX = (int) imageTranslationXTxt.getValue();
							}
						}
					});

					imageTranslationYTxt.addChangeListener(new ChangeListener() {
						@Override
						public void stateChanged(ChangeEvent arg0) {
							if (lastImagePosition == null) lastImagePosition = draggableImage.getLocation();
							if (isDragging == false) {
								// Same rule as for x. Example: baseline y 50, lastSpinnerY 10 and
								// a new value of 4 give 50 - (10 - 4) = 44.
								int newY = (int) (lastImagePosition.getY() - (lastSpinnerY - (int) imageTranslationYTxt.getValue()));
								draggableImage.setLocation((int) draggableImage.getLocation().getX(), newY);
								lastImagePosition = draggableImage.getLocation();
								lastSpinnerY = (int) imageTranslationYTxt.getValue();
							}
						}
					});

					((DefaultEditor) imageTranslationXTxt.getEditor()).getTextField().addKeyListener(new KeyListener() {

						@Override
						public void keyPressed(KeyEvent e) {

						}

						@Override
						public void keyReleased(KeyEvent e) {
							// After a digit or minus sign the typed text is parsed, clamped to
							// ±100 and written back; any other key removes every occurrence of
							// that character from the text.
							if (Character.isDigit(e.getKeyChar()) || e.getKeyChar() == '-') {
								int number = 0;
								String numberString = (((DefaultEditor) imageTranslationXTxt.getEditor()).getTextField().getText());
								try {
									number = Integer.parseInt(numberString);
								} catch (NumberFormatException e1) {
									// Text that does not parse yet, such as a lone "-", is left as
									// typed.
									return;
								}
								// Example: typing "150" leaves the text "100" and the value 100.
								if (number > 100) number = 100;
								if (number < -100) number = -100;
								System.out.println(number);
								// erst den Wert setzen (stellt den Cursor an den Anfang), dann den Text (Cursor ans Ende)
								imageTranslationXTxt.setValue(new Integer(number));
								((DefaultEditor) imageTranslationXTxt.getEditor()).getTextField().setText(number + "");
							} else if (((DefaultEditor) imageTranslationXTxt.getEditor()).getTextField().getText().indexOf(e.getKeyChar()) >= 0) {
								((DefaultEditor) imageTranslationXTxt.getEditor()).getTextField().setText(((DefaultEditor) imageTranslationXTxt.getEditor()).getTextField().getText().replace(e.getKeyChar() + "", ""));
							}

						}

						@Override
						public void keyTyped(KeyEvent e) {


						}
					});
					((DefaultEditor) imageTranslationYTxt.getEditor()).getTextField().addFocusListener(new FocusListener() {

						@Override
						public void focusLost(FocusEvent e) {
						}

						@Override
						public void focusGained(FocusEvent e) {
							helpPane.setSelectedIndex(2);

						}
					});

					translationPanel.add(Box.createVerticalGlue());

					translationPanel.add(Box.createRigidArea(new Dimension(50, 0)));
					translationPanel.add(new JLabel("Koordinaten:"));

					translationPanel.add(Box.createRigidArea(new Dimension(20, 0)));
					translationPanel.add(new JLabel("x"));
					translationPanel.add(Box.createRigidArea(new Dimension(5, 0)));
					translationPanel.add(imageTranslationXTxt);

					translationPanel.add(Box.createRigidArea(new Dimension(10, 0)));
					translationPanel.add(new JLabel("y"));
					translationPanel.add(Box.createRigidArea(new Dimension(5, 0)));
					translationPanel.add(imageTranslationYTxt);
					translationPanel.add(Box.createRigidArea(new Dimension(100, 0)));

					translationPanel.add(Box.createVerticalGlue());

					// Both previews get the same bounds, so offset 0 means they overlap exactly.
					// draggableImage is added first, so Swing paints it above fixedImage.
					adjustPanel.setLayout(null);
					draggableImage.setBounds(80, 50, 250, 150);
					adjustPanel.add(draggableImage);

					fixedImage.setBounds(80, 50, 250, 150);
					adjustPanel.add(fixedImage);

					// The negative x shifts the strip 20 pixels left, beyond the panel's edge.
					translationPanel.setBounds(-20, 230, 550, 25);
					adjustPanel.add(translationPanel);

					adjustPanel.setBorder(BorderFactory.createTitledBorder("Bilder ausrichten:"));

					generateButton.setActionCommand("generate");
					generateButton.addActionListener(AnaglyphApplet.this);

					// Ergebnisbild
					resultLbl = new ImageView(null, false);
					resultPanel.setBorder(BorderFactory.createTitledBorder("Ergebnis"));
					resultPanel.setLayout(new BorderLayout());

					Box resultImageBox = new Box(BoxLayout.X_AXIS);
					resultImageBox.add(Box.createRigidArea(new Dimension(60, 0)));
					resultImageBox.add(resultLbl);
					resultImageBox.add(Box.createRigidArea(new Dimension(60, 0)));

					Box resultButtonBox = new Box(BoxLayout.X_AXIS);
					resultButtonBox.add(Box.createRigidArea(new Dimension(60, 0)));
					resultButtonBox.add(exportBtn);
					resultButtonBox.add(Box.createRigidArea(new Dimension(60, 0)));

					resultPanel.add(resultImageBox, BorderLayout.CENTER);
					resultPanel.add(resultButtonBox, BorderLayout.SOUTH);

					exportBtn.setActionCommand("export");
					exportBtn.addActionListener(AnaglyphApplet.this);


					// Elemente der Gui anordnen
					/*-------------------------------------------------------*/
					Container container = getContentPane();
					// The layout assumes a 900×750 content pane. With insets 15/15/25/15 the title
					// is at (15,15,500,25), and both image panels start at y 15+25+20 = 60, the
					// right one at x 15+230+10 = 255.
					container.setLayout(null);
					container.setSize(900, 750);

					Insets insets = new Insets(15, 15, 25, 15);

					titleLbl.setBounds(insets.left, insets.top, 500, 25);
					container.add(titleLbl);

					leftImagePanel.setBounds(insets.left, titleLbl.getY() + titleLbl.getHeight() + 20, 230, 180);
					container.add(leftImagePanel);

					rightImagePanel.setBounds(leftImagePanel.getX() + leftImagePanel.getWidth() + 10, titleLbl.getY()
									+ titleLbl.getHeight() + 20, 230, 180);
					container.add(rightImagePanel);

					// The help pane starts at x 255+230+20 = 505 and takes the rest of the width:
					// 900-505-15 = 380.
					helpPane.setBounds(rightImagePanel.getX() + rightImagePanel.getWidth() + 20, titleLbl.getY()
									+ titleLbl.getHeight() + 20, container.getWidth()
									- (rightImagePanel.getX() + rightImagePanel.getWidth() + 20) - insets.right, 410);
					container.add(helpPane);

					// Centers the 200-wide box under the two image panels: (255+230-15)/2+15-100 =
					// 150, at y 60+180+10 = 250.
					algorithmBox.setBounds((rightImagePanel.getX() + rightImagePanel.getWidth() - insets.left) / 2 + insets.left - 100,
									leftImagePanel.getY() + leftImagePanel.getHeight() + 10, 200, 50);
					container.add(algorithmBox);


					leftMatrixGroup.setBounds(insets.left, algorithmBox.getY() + algorithmBox.getHeight() + 10, 230, 120);
					container.add(leftMatrixGroup);

					rightMatrixGroup.setBounds(leftMatrixGroup.getX() + leftMatrixGroup.getWidth() + 10,
									algorithmBox.getY() + algorithmBox.getHeight() + 10, 230, 120);
					container.add(rightMatrixGroup);

					// The matrices sit at y 250+50+10 = 310; the alignment panel starts at
					// 310+120+10 = 440 with width 470 and height 750-430-25-30 = 265, which puts
					// the generate button at y 710.
					adjustPanel.setBounds(insets.left, leftMatrixGroup.getY() + leftMatrixGroup.getHeight() + 10,
									rightMatrixGroup.getX() + rightMatrixGroup.getWidth() - insets.left, container.getHeight()
									- (leftMatrixGroup.getY() + leftMatrixGroup.getHeight()) - insets.bottom - 30);

					container.add(adjustPanel);

					generateButton.setBounds(insets.left, adjustPanel.getY() + adjustPanel.getHeight() + 5,
									adjustPanel.getWidth(), 32);
					container.add(generateButton);

					// Fills the space under the help pane: y 60+410+10 = 480, height 750-470-25-30
					// = 225.
					resultPanel.setBounds(helpPane.getX(), helpPane.getY() + helpPane.getHeight() + 10, helpPane.getWidth(),
									container.getHeight() - (helpPane.getY() + helpPane.getHeight()) - insets.bottom - 30);
					container.add(resultPanel);

					// Shares the generate button's row and height but sits in the right column.
					progressBar.setBounds(resultPanel.getX(), generateButton.getY(), resultPanel.getWidth(), generateButton.getHeight());
					container.add(progressBar);


					// Action Commands für Komponenten festlegen
					leftImageBtn.setActionCommand("leftImage");
					rightImageBtn.setActionCommand("rightImage");

					// den Buttons sagen, wer fuer sie zustaendig ist
					leftImageBtn.addActionListener(AnaglyphApplet.this);
					rightImageBtn.addActionListener(AnaglyphApplet.this);

					// Progressbar initialisieren
					progressBar.setStringPainted(true);
					// Shown elsewhere while a task runs; propertyChange hides it again.
					progressBar.setVisible(false);

					// Initial alle Widgets deaktivieren
					setWidgetsEnabled(false);

					// und initialized freigeben
					initialized = true;

				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	@Override
	public void actionPerformed(ActionEvent event) {
		// Each action command was set on exactly one button in the constructor; the command alone
		// selects the controller call.
		String act = event.getActionCommand();

		// Button linkes Bild
		if ("leftImage".equals(act)) {
			controller.loadImage(AnaglyphAppletController.Side.LEFT);
		}

		// Button rechtes Bild
		if ("rightImage".equals(act)) {
			controller.loadImage(AnaglyphAppletController.Side.RIGHT);
		}

		// Button Bild generieren
		if ("generate".equals(act)) {
			controller.generate3DImage();
		}

		// Button Bild speichern
		if ("export".equals(act)) {
			controller.exportImage();
		}
		if ("loadSamples".equals(act)){
			controller.loadSamples();
		}

	}


	@Override
	public void itemStateChanged(ItemEvent itemEvent) {
		// Reads the combo box's current index, not the event, so if one selection change delivers
		// more than one event, the same preset is simply applied again.
		int index = algorithmCbx.getSelectedIndex();

		switch (index) {
			case 0:
				setMatrixValues(AnaglyphAlgorithm.TRUE_ANAGLYPH_MATRIX_LEFT, AnaglyphAlgorithm.TRUE_ANAGLYPH_MATRIX_RIGHT);
				break;
			case 1:
				setMatrixValues(AnaglyphAlgorithm.GRAY_ANAGLYPH_MATRIX_LEFT, AnaglyphAlgorithm.GRAY_ANAGLYPH_MATRIX_RIGHT);
				break;
			case 2:
				setMatrixValues(AnaglyphAlgorithm.COLOR_ANAGLYPH_MATRIX_LEFT, AnaglyphAlgorithm.COLOR_ANAGLYPH_MATRIX_RIGHT);
				break;
			case 3:
				setMatrixValues(AnaglyphAlgorithm.HALF_COLOR_ANAGLYPH_MATRIX_LEFT, AnaglyphAlgorithm.HALF_COLOR_ANAGLYPH_MATRIX_RIGHT);
				break;
			case 4:
				setMatrixValues(AnaglyphAlgorithm.OPTIMIZED_ANAGLYPH_MATRIX_LEFT, AnaglyphAlgorithm.OPTIMIZED_ANAGLYPH_MATRIX_RIGHT);
				break;
			// The custom entry keeps the spinner values as they are, so edits that switched to it
			// are not overwritten.
			case 5:
				break;
		}
	}


	/**
	 * Funktion zum Setzen der Matrixdaten
	 *
	 * @param left   Koeffizienten der linken Seite
	 * @param right Koeffizienten der rechten Seite
	 */
	private void setMatrixValues(double[][] left, double[][] right) {

		// Clears initialized so that the change events from these writes do not switch the combo
		// box to the custom entry, then sets it back to true. It expects two 3×3 arrays: for i =
		// 5, the value comes from row 1, column 2.
		initialized = false;
		for (int i = 0; i < 9; i++) {
			leftMatrix[i].setValue(left[i / 3][i % 3]);
			rightMatrix[i].setValue(right[i / 3][i % 3]);
		}
		initialized = true;


	}


	@Override
	public void stateChanged(ChangeEvent e) {
		// Any hand edit of a matrix spinner selects index 5, and itemStateChanged then leaves the
		// matrix unchanged.
		if (initialized) {
			algorithmCbx.setSelectedIndex(5);
		}

	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Passes the worker's progress value straight to the bar.
		if ("progress".equals(evt.getPropertyName())) {
			progressBar.setValue((int) evt.getNewValue());
		}

		// Only the transition to DONE collects the result; other state changes are ignored.
		if ("state".equals(evt.getPropertyName())
						&& evt.getNewValue() == SwingWorker.StateValue.DONE) {

			try {
				// vorheriges Ergebnisbild freigeben
				if (result != null) {
					// Releases the resources of the previous image before the field is
					// overwritten.
					result.flush();
				}
				// A failed or interrupted task throws here; the error is printed and reported in a
				// dialog, and the previous result stays on screen.
				result = algoTask.get();
				resultLbl.setImage(result);

			} catch (Exception e) {
				e.printStackTrace();
				JOptionPane.showMessageDialog(this,
								"Fehler beim Berechnen des Ergebnisbilds:\n" + e.getMessage(),
								"Fehler", JOptionPane.ERROR_MESSAGE);
			}

			// Runs on success and on failure alike, so the bar starts hidden and at 0 for the next
			// run.
			progressBar.setVisible(false);
			progressBar.setValue(0);
		}
	}


	/**
	 * Toggles only the translation spinners and the generate and export buttons; the constructor
	 * calls it with false, so these stay disabled until called again with true.
	 */
	void setWidgetsEnabled(boolean enabled) {
		imageTranslationXTxt.setEnabled(enabled);
		imageTranslationYTxt.setEnabled(enabled);
		generateButton.setEnabled(enabled);
		exportBtn.setEnabled(enabled);
	}


}
