/*
 * Runs main twice: in this JVM on the example mapping, checking the graph in the frame it opens,
 * and in a child JVM on a missing file, checking the exit status and the error text.
 */
package org.ralvovik.mapper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;
import java.nio.file.Path;
import java.util.Arrays;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.ralvovik.mapper.ui.visualization.Visualizer;

class MainTest {

	@Test
	void opensTheBrowserOnTheMappingFile() throws Exception {
		Main.main(new String[] { "example/mapping.xml" });
		// The empty task runs only after the frame-building task that main queued, so the frame is
		// showing afterwards.
		SwingUtilities.invokeAndWait(() -> {
		});
		Frame frame = Arrays.stream(Frame.getFrames()).filter(Frame::isShowing).findFirst().get();
		try {
			Visualizer visualizer = Example.find(frame, Visualizer.class, found -> true);
			assertEquals(Example.COLUMN_EDGES, Example.columnEdges(visualizer.getGraph()));
		} finally {
			frame.dispose();
		}
	}

	@Test
	void aFileThatCannotBeReadEndsTheProgramWithAnError() throws Exception {
		// A separate JVM on the same classpath, since main's System.exit would end the test run.
		Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
				System.getProperty("java.class.path"), Main.class.getName(), "no-such-mapping.xml").start();
		String errors = new String(process.getErrorStream().readAllBytes());
		assertEquals(1, process.waitFor());
		assertTrue(errors.contains("no-such-mapping.xml"), errors);
	}

}
