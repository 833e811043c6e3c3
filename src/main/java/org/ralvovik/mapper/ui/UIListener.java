package org.ralvovik.mapper.ui;

import java.util.EventListener;

import org.deckfour.uitopia.ui.main.Overlayable;

/**
 * Listener bound to an overlayable UI element.
 */
public class UIListener implements EventListener {

	/*
	 * The overlayable UI element this listener belongs to.
	 */
	private final Overlayable overlayable;

	/**
	 * Creates a listener for the given overlayable.
	 */
	public UIListener(final Overlayable overlayable) {
		super();

		// The overlayable is fixed at construction and cannot be replaced afterwards.
		this.overlayable = overlayable;
	}

}
