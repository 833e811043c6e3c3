package org.ralvovik.mapper;

import java.beans.XMLDecoder;
import java.io.File;
import java.io.FileInputStream;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.ralvovik.mapper.controller.MappingController;
import org.ralvovik.mapper.mapping.Mapping;
import org.ralvovik.mapper.ui.Configuration;
import org.ralvovik.mapper.ui.UIController;
import org.ralvovik.mapper.ui.browsers.MappingVisualizationBrowser;

/**
 * Starts the program: reads the mapping from the file named on the command line and opens the
 * visualization browser on it.
 */
public class Main {

	public static void main(String[] args) {
		if (args.length != 1) {
			System.err.println("Usage: Main <mapping file>");
			System.exit(1);
		}
		Mapping mapping = null;
		try (XMLDecoder decoder = new XMLDecoder(new FileInputStream(args[0]))) {
			// Any problem in the file ends the reading instead of being skipped.
			decoder.setExceptionListener(e -> {
				throw new IllegalArgumentException(e);
			});
			mapping = (Mapping) decoder.readObject();
		} catch (Exception e) {
			System.err.println("The mapping could not be read from " + args[0] + ": " + e);
			System.exit(1);
		}
		Configuration configuration = new Configuration(new File(System.getProperty("user.home"), ".mapper.properties"));
		UIController controller = new UIController(new MappingController(mapping), configuration);
		SwingUtilities.invokeLater(() -> {
			JFrame frame = new JFrame("Mapping visualization");
			frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			frame.add(new MappingVisualizationBrowser(controller));
			frame.setSize(1000, 700);
			frame.setVisible(true);
		});
	}

}
