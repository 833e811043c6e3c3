package org.ralvovik.mapper.ui.visualization;

import java.awt.Color;

import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.GraphConstants;

/**
 * Objects of this class are visualized as vertices in the graph
 *
 */
public class GeneralMappingItemVertex extends DefaultGraphCell {

	private static final long serialVersionUID = 1660250396116383850L;

	/**
	 * Styling goes into this cell's own attribute map, so every vertex starts auto-sized with a
	 * black border and a blue background.
	 */
	public GeneralMappingItemVertex(){
		GraphConstants.setAutoSize(getAttributes(), true);
		GraphConstants.setBorderColor(getAttributes(), Color.black);
		GraphConstants.setBackground(getAttributes(), Color.blue);
		
	}
	
}
