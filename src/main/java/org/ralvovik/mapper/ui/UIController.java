package org.ralvovik.mapper.ui;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.ralvovik.mapper.controller.MappingController;

/**
 * Gives the browsers the mapping's controller, the configuration, and the parts and look they
 * share.
 */
public class UIController {

	public static final Color BACKGROUND = new Color(180, 180, 180);

	private final MappingController handler;
	private final Configuration configuration;

	public UIController(MappingController handler, Configuration configuration) {
		this.handler = handler;
		this.configuration = configuration;
	}

	public MappingController getHandler() {
		return handler;
	}

	public Configuration getConfiguration() {
		return configuration;
	}

	/**
	 * The frame of a browser: a panel with a BorderLayout for the browser to fill.
	 */
	public JPanel setupBrowser() {
		JPanel browser = new JPanel(new BorderLayout());
		makeup(browser);
		return browser;
	}

	/**
	 * A panel showing the instructions for the user.
	 */
	public JPanel setupTopPanel(String text) {
		JPanel topPanel = new JPanel(new BorderLayout());
		makeup(topPanel);
		topPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		topPanel.add(new JLabel(text), BorderLayout.CENTER);
		return topPanel;
	}

	/**
	 * Gives a component the program's common look.
	 */
	public static void makeup(JComponent component) {
		component.setBackground(BACKGROUND);
	}

}
