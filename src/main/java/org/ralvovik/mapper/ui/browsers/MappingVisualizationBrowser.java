/*
 * A Swing panel that shows the mapping as a graph from a Visualizer inside a scroll pane, with
 * buttons to rebuild, update and export it. Each part is built lazily by its getter, and the
 * visualizer field is nulled whenever a fresh graph is needed, so the next getVisualizer call
 * creates one from the controller's handler. Export asks for a file, picks SVG or raster output
 * from the chooser's active filter, and writes the result. It records the file URI in the
 * configuration under "locationVisualization".
 */
package org.ralvovik.mapper.ui.browsers;

import com.jgraph.io.svg.SVGGraphWriter;
import com.jgraph.io.svg.SVGVertexRenderer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.deckfour.uitopia.ui.components.ImageLozengeButton;
import org.deckfour.uitopia.ui.util.ImageLoader;
import org.jgraph.JGraph;
import org.jgraph.graph.VertexRenderer;
import org.jgraph.graph.VertexView;
import org.ralvovik.mapper.controller.MappingController;
import org.ralvovik.mapper.ui.UIController;
import org.ralvovik.mapper.ui.visualization.Visualizer;

/**
 * Browser panel showing a visualization of the mapping definition.
 */
public class MappingVisualizationBrowser extends JPanel {

	/**
	 * This contains a class id. It is used for serialization in Java.
	 */
	private static final long serialVersionUID = -2668672328472241725L;

	/*
	 * Used to access the elements of the mapping.
	 */
	private final UIController controller;
	/*
	 * Panel holding the visualization.
	 */
	private JPanel visualizationPanel = null;
	/*
	 * Buttons for visualization panel.
	 */
	private JPanel visualizationButtonPanel;
	private JScrollPane visualizationScrollPane;
	// This is the file chooser used for saving the mapping visualization
	private JFileChooser visualizationFileChooser;

	private JButton visualizationRebuildButton;
	private JButton visualizationExportButton;
	private JButton visualizationUpdateButton;

	/**
	 * Replaced on every rebuild, so code must reach it through getVisualizer and not keep an
	 * earlier reference.
	 */
	private Visualizer visualizer;

	/**
	 * Creates the browser and builds the visualization.
	 */
	public MappingVisualizationBrowser(UIController controller) {
		super();
		this.controller = controller;
		// gets the user interface components
		setupUI();
		// ensure that the data is up-to-date.
		updateData();
	}

	/**
	 * Get the UI component part of the superclass, and a header panel.
	 */
	private void setupUI() {
		// setupUI already creates a Visualizer through the scroll pane, and updateData in the
		// constructor then swaps it for a fresh one.
		setOpaque(true);
		setBackground(UIController.BACKGROUND);
		setBorder(BorderFactory.createEmptyBorder());

		// setup the browser frame
		JPanel browser = controller.setupBrowser();

		// Adds the top panel with the instructions for the user.
		browser.add(controller.setupTopPanel("Review your mapping definition using this visual representation. "),
				BorderLayout.NORTH);
		// Add the main panels.
		browser.add(getVisualizationPanel(), BorderLayout.CENTER);
		// The BorderLayout must be set before adding, because a JPanel's default FlowLayout
		// ignores the CENTER constraint.
		setLayout(new BorderLayout());
		add(browser, BorderLayout.CENTER);
	}

	/**
	 * Rebuilds the visualization from scratch.
	 */
	public void updateData() {

		// Nulling the field forces a new Visualizer. It is installed as the viewport view before
		// rebuildModel, so the rebuilt graph is the one on screen.
		visualizer = null;
		getVisualizationScrollPane().setViewportView(getVisualizer());
		getVisualizer().rebuildModel();

	}

	private JPanel getVisualizationPanel() {
		if (visualizationPanel == null) {
			visualizationPanel = new JPanel();
			UIController.makeup(visualizationPanel);

			visualizationPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
			visualizationPanel.setLayout(new BorderLayout());
			visualizationPanel.add(getVisualizationButtonPanel(), BorderLayout.NORTH);
			visualizationPanel.add(getVisualizationScrollPane(), BorderLayout.CENTER);
			JLabel visualizationWarningLabel = new JLabel(
					"NOTE: Visualization is still in an experimental phase. Therefore results might be not optimal.");
			visualizationPanel.add(visualizationWarningLabel, BorderLayout.SOUTH);

		}
		return visualizationPanel;
	}

	private JScrollPane getVisualizationScrollPane() {
		if (visualizationScrollPane == null) {
			// The first view is whatever getVisualizer returns now. Later rebuilds replace it
			// through setViewportView instead of recreating the scroll pane.
			visualizationScrollPane = new JScrollPane(getVisualizer());
			UIController.makeup(visualizationScrollPane);
		}
		return visualizationScrollPane;
	}

	private Visualizer getVisualizer() {
		if (visualizer == null) {
			visualizer = new Visualizer(controller.getHandler());
			UIController.makeup(visualizer);
		}
		return visualizer;
	}

	/*
	 * The panel combining all the visualization buttons.
	 */
	private JPanel getVisualizationButtonPanel() {
		if (visualizationButtonPanel == null) {
			visualizationButtonPanel = new JPanel();
			UIController.makeup(visualizationButtonPanel);
			visualizationButtonPanel.setLayout(new FlowLayout());
			visualizationButtonPanel.add(getVisualizationRebuildButton());
			visualizationButtonPanel.add(getVisualizationUpdateButton());
			visualizationButtonPanel.add(getVisualizationExportButton());
		}
		return visualizationButtonPanel;
	}

	/*
	 * Initializes the rebuilding the visualization button.
	 */
	private JButton getVisualizationRebuildButton() {
		if (visualizationRebuildButton == null) {
			visualizationRebuildButton = new ImageLozengeButton(ImageLoader.load("empty.png"),
					"Clear and Rebuild Visualization");
			visualizationRebuildButton.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					// Same steps as updateData: a brand-new Visualizer replaces the old one, which
					// discards its layout.
					visualizer = null;
					getVisualizationScrollPane().setViewportView(getVisualizer());
					getVisualizer().rebuildModel();
				}

			});
		}
		return visualizationRebuildButton;
	}

	private JButton getVisualizationUpdateButton() {
		if (visualizationUpdateButton == null) {
			visualizationUpdateButton = new ImageLozengeButton(ImageLoader.load("empty.png"), "Update Visualization");
			visualizationUpdateButton.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					// Unlike rebuild, this keeps the current Visualizer and its graph and only
					// asks it to update its model.
					getVisualizer().updateModel();
				}

			});
		}
		return visualizationUpdateButton;
	}

	/*
	 * The button for exporting the visualization.
	 */
	private JButton getVisualizationExportButton() {
		if (visualizationExportButton == null) {
			visualizationExportButton = new ImageLozengeButton(ImageLoader.load("empty.png"), "Export Visualization");
			visualizationExportButton.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					int returnValue = getVisualizationFileChooser().showSaveDialog(getVisualizer());
					if (returnValue == JFileChooser.APPROVE_OPTION) {
						FileFilter activeFilter = getVisualizationFileChooser().getFileFilter();
						// The output format follows the active filter's description, not the typed
						// extension. Choosing the SVG filter with a file named map.png still
						// writes SVG into map.png.
						if (activeFilter.getDescription().contains("SVG")) {
							// VertexView.renderer is static and shared by every graph view. It is
							// swapped for the SVG renderer only while writing and restored
							// afterwards, whether or not the write failed.
							VertexRenderer oldRenderer = VertexView.renderer;

							JGraph graph = getVisualizer().getGraph();
							OutputStream out = null;

							try {
								File file = getVisualizationFileChooser().getSelectedFile();
								String filename = file.getName();
								String ext = "";
								try {
									// lastIndex > 0 keeps a leading dot from counting as an
									// extension. For "map.svg" lastIndex is 3 and ext becomes
									// "svg", while ".hidden" gets no extension and is saved as
									// ".hidden.svg".
									int lastIndex = filename.lastIndexOf('.');
									if (lastIndex > 0) {
										ext = filename.substring(lastIndex + 1, filename.length());
									}
								} catch (Exception e1) {
									ext = "";
								}
								if ((ext == null) || (ext.length() == 0)) {
									ext = "svg";
									file = new File(file.getPath() + "." + ext);
								}
								// The location is stored before any byte is written, so it is kept
								// even when the write below fails.
								controller.getConfiguration().set("locationVisualization", file.toURI().toString());
								out = new BufferedOutputStream(new FileOutputStream(file));
								// Creates the SVG figure of the graph
								VertexView.renderer = new SVGVertexRenderer();
								SVGGraphWriter writer = new SVGGraphWriter();
								writer.write(new BufferedOutputStream(out), null, graph.getGraphLayoutCache(), 35);
								out.flush();
								out.close();
							} catch (Exception ex1) {
								try {
									if (out != null) {
										out.close();
									}
								} catch (IOException e2) {
								}
								// Failures in this branch go to a dialog over the graph rather
								// than to the controller's message area.
								JOptionPane.showMessageDialog(graph, ex1.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
							}

							VertexView.renderer = oldRenderer;
						} else {
							JGraph graph = getVisualizer().getGraph();
							File file = getVisualizationFileChooser().getSelectedFile();
							String filename = file.getName();
							String ext = "";
							try {
								int lastIndex = filename.lastIndexOf('.');
								if (lastIndex > 0) {
									ext = filename.substring(lastIndex + 1, filename.length());
								}
							} catch (Exception e2) {
								ext = "";
							}
							if ((ext == null) || (ext.length() == 0)) {
								// An extension is added only when none was typed, picked from the
								// filter. If no filter matches, ext stays empty and a name like
								// "diagram" becomes "diagram."; ImageIO then finds no writer for
								// an empty format.
								if (activeFilter.getDescription().contains("PNG")) {
									ext = "png";
								} else if (activeFilter.getDescription().contains("BMP")) {
									ext = "bmp";
								} else if (activeFilter.getDescription().contains("JPG")) {
									ext = "jpg";
								}
								file = new File(file.getPath() + "." + ext);
							}
							OutputStream out = null;
							try {
								// FileNotFoundException is an IOException, so a missing directory
								// or a read-only target ends the export here with a message.
								out = new FileOutputStream(file);
							} catch (IOException e1) {
								controller.getHandler().message(
										MappingController.MESSAGELEVEL.ERROR,
										"We encountered the following error while trying to create the file to write the image to: "
												+ e1.getLocalizedMessage());
								return;
							}

							// PNG is given a null background instead of the graph's colour, so no
							// background is painted. JPG and BMP keep the graph's background.
							Color bg = graph.getBackground();
							if (activeFilter.getDescription().contains("PNG")) {
								bg = null;
							}
							// An inset of 0 crops the image tightly around the graph cells.
							BufferedImage img = graph.getImage(bg, 0);
							try {
								// ext doubles as the ImageIO format name. ImageIO.write returns
								// false when no writer exists for it: the empty file is removed
								// and the location is not recorded.
								boolean written = ImageIO.write(img, ext, out);
								out.flush();
								out.close();
								if (written == false) {
									file.delete();
									controller.getHandler().message(MappingController.MESSAGELEVEL.ERROR,
											"No image writer fits " + file.getName() + ": please choose one of the listed file types.");
									return;
								}
							} catch (IOException e1) {
								// Closing again after a failed write releases the file handle. Any
								// second failure is ignored because the write error is already
								// being reported.
								try {
									out.close();
								} catch (IOException e3) {
								}
								controller.getHandler().message(MappingController.MESSAGELEVEL.ERROR,
										"We encountered the following error while writing the image: " + e1.getLocalizedMessage());
							}
							// A write that threw an IOException still reaches this line, since
							// that catch does not return. Only the missing-writer case skips
							// recording the location.
							controller.getConfiguration().set("locationVisualization", file.toURI().toString());
						}

					}

				}

			});

		}
		return visualizationExportButton;
	}

	/**
	 * Creates the file chooser with a filter for each supported export format.
	 */
	private JFileChooser getVisualizationFileChooser() {
		if (visualizationFileChooser == null) {
			// Built once and reused, so the chosen directory and filter carry over between
			// exports.
			visualizationFileChooser = new JFileChooser();
			UIController.makeup(visualizationFileChooser);
			// A relative path, so the starting folder is the process's working directory.
			visualizationFileChooser.setCurrentDirectory(new File("./"));

			FileFilter SVGfilter = new FileNameExtensionFilter("Scaled Vector Graphic (.SVG)", "svg");
			FileFilter JPEGfilter = new FileNameExtensionFilter("JPEG (.JPG)", "jpg");
			FileFilter BMPfilter = new FileNameExtensionFilter("Bitmap (.BMP)", "bmp");
			FileFilter PNGfilter = new FileNameExtensionFilter("Portable Network Graphics (.PNG)", "png");

			// These filters are added next to the chooser's default accept-all filter. If that one
			// is active, the export takes the raster branch with no format picked from a filter.
			visualizationFileChooser.addChoosableFileFilter(SVGfilter);
			visualizationFileChooser.addChoosableFileFilter(JPEGfilter);
			visualizationFileChooser.addChoosableFileFilter(BMPfilter);
			visualizationFileChooser.addChoosableFileFilter(PNGfilter);
		}
		return visualizationFileChooser;
	}
}
