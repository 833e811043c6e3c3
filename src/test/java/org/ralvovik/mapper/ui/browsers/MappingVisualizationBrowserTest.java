/*
 * Drives a MappingVisualizationBrowser built on the Swing thread over a fresh example mapping,
 * finding its Visualizer and buttons by walking the component tree. Rebuild and update are checked
 * through the graph they leave, and export through the file written and the location stored in a
 * settings file in a temporary directory.
 */
package org.ralvovik.mapper.ui.browsers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Objects;
import java.util.Properties;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.ralvovik.mapper.Example;
import org.ralvovik.mapper.controller.MappingController;
import org.ralvovik.mapper.mapping.Mapping;
import org.ralvovik.mapper.mapping.Table;
import org.ralvovik.mapper.ui.Configuration;
import org.ralvovik.mapper.ui.UIController;
import org.ralvovik.mapper.ui.visualization.Visualizer;

class MappingVisualizationBrowserTest {

	@TempDir
	Path dir;

	private Mapping mapping;
	private MappingVisualizationBrowser browser;

	@BeforeEach
	void open() throws Exception {
		mapping = Example.mapping();
		// A settings file in the test's own directory, so export can read back what the browser
		// stored there.
		Configuration configuration = new Configuration(dir.resolve("settings.properties").toFile());
		// Built on the Swing thread and waited for, so browser is set before any test runs.
		SwingUtilities.invokeAndWait(() -> browser = new MappingVisualizationBrowser(
				new UIController(new MappingController(mapping), configuration)));
	}

	private Visualizer visualizer() {
		return Example.find(browser, Visualizer.class, found -> true);
	}

	private JButton button(String text) {
		// find returns null when no button has this text, so a renamed button fails at doClick.
		return Example.find(browser, JButton.class, found -> found.getText().equals(text));
	}

	/**
	 * Clicks Export and saves under the filter whose description holds filter, with the file name
	 * given; returns the location recorded in the configuration file.
	 */
	private String export(String filter, String name) throws Exception {
		// Queued rather than waited for, so this thread stays free to find and approve the chooser
		// the click opens.
		SwingUtilities.invokeLater(() -> button("Export Visualization").doClick());
		JFileChooser chooser = null;
		// Polls up to 200 times, 50 ms apart, about 10 seconds in all, until a showing window
		// holds a file chooser.
		for (int i = 0; chooser == null && i < 200; i++) {
			Thread.sleep(50);
			chooser = Arrays.stream(Window.getWindows()).filter(Window::isShowing)
					.map(window -> Example.find(window, JFileChooser.class, found -> true)).filter(Objects::nonNull)
					.findFirst().orElse(null);
		}
		assertNotNull(chooser);
		JFileChooser shown = chooser;
		SwingUtilities.invokeAndWait(() -> {
			// Picks the first filter whose description contains the given text; get fails if none
			// does.
			shown.setFileFilter(Arrays.stream(shown.getChoosableFileFilters())
					.filter(found -> found.getDescription().contains(filter)).findFirst().get());
			shown.setSelectedFile(new File(dir.toFile(), name));
			shown.approveSelection();
		});
		// The export runs once the dialog has closed.
		SwingUtilities.invokeAndWait(() -> {
		});
		Properties settings = new Properties();
		try (FileInputStream in = new FileInputStream(dir.resolve("settings.properties").toFile())) {
			settings.load(in);
		}
		return settings.getProperty("locationVisualization");
	}

	@Test
	void rebuildDrawsAFreshGraph() throws Exception {
		Visualizer before = visualizer();
		SwingUtilities.invokeAndWait(() -> button("Clear and Rebuild Visualization").doClick());
		// Rebuild replaces the Visualizer yet must draw the same edges.
		assertNotSame(before, visualizer());
		assertEquals(Example.COLUMN_EDGES, Example.columnEdges(visualizer().getGraph()));
	}

	@Test
	void updatePicksUpATableAddedToTheDatabase() throws Exception {
		Visualizer before = visualizer();
		// The table is added straight to the database after the browser was built, so only the
		// update can bring it in.
		Example.execute(mapping, "CREATE TABLE returns (id INT, order_id INT)");
		SwingUtilities.invokeAndWait(() -> button("Update Visualization").doClick());
		// Update keeps the same Visualizer and adds the new table's cell to its model.
		assertSame(before, visualizer());
		Table returns = mapping.getConnection().getTables().stream().filter(table -> table.getName().equals("RETURNS"))
				.findFirst().get();
		assertTrue(before.getGraph().getModel().contains(returns));
		// Sized to its name and two column rows, though no attribute uses it.
		assertEquals(60, before.getGraph().getGraphLayoutCache().getMapping(returns, false).getBounds().getHeight());
	}

	@Test
	void exportsSvgAddingTheExtension() throws Exception {
		File file = dir.resolve("map.svg").toFile();
		// Saved as map under the SVG filter, the file becomes map.svg and its URI is the stored
		// location.
		assertEquals(file.toURI().toString(), export("SVG", "map"));
		assertTrue(Files.readString(file.toPath()).contains("<svg"));
	}

	@Test
	void exportsAnImage() throws Exception {
		File file = dir.resolve("map.png").toFile();
		assertEquals(file.toURI().toString(), export("PNG", "map.png"));
		assertNotNull(ImageIO.read(file));
	}

	@Test
	void takesTheImageTypeFromTheFilterWhenTheNameHasNoExtension() throws Exception {
		File file = dir.resolve("map.jpg").toFile();
		// The file is checked to really hold JPEG data, not just to carry the name.
		assertEquals(file.toURI().toString(), export("JPG", "map"));
		assertEquals("JPEG", ImageIO.getImageReaders(ImageIO.createImageInputStream(file)).next().getFormatName());
	}

	@Test
	void leavesNoFileAndKeepsTheLocationWhenNoImageWriterFits() throws Exception {
		String location = export("PNG", "map.png");
		// Under the All filter no image writer fits, so the second export must leave no map. file
		// and keep the location stored by the first.
		assertEquals(location, export("All", "map"));
		assertFalse(dir.resolve("map.").toFile().exists());
	}

}
