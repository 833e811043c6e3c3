// Stand-in for the UITopia widget library, which no registry serves: only what this project calls.
package org.deckfour.uitopia.ui.main;

/**
 * A UI element that other elements can be laid over.
 */
public interface Overlayable {
}
