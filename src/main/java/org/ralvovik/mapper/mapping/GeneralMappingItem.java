package org.ralvovik.mapper.mapping;

import java.util.Vector;

import org.ralvovik.mapper.ui.visualization.GeneralMappingItemVertex;

/**
 * The base of the items of the event-log structure: the Log, its Trace, the Events and their
 * Attributes. Each is drawn as a vertex labelled with its name.
 */
public abstract class GeneralMappingItem extends GeneralMappingItemVertex {

	private Vector<Attribute> itemAttributes;

	/**
	 * The name is the cell's user object, so it is the label the graph shows.
	 */
	public String getName() {
		return (String) getUserObject();
	}

	public void setName(String name) {
		setUserObject(name);
	}

	public Vector<Attribute> getItemAttributes() {
		if (itemAttributes == null) {
			itemAttributes = new Vector<Attribute>();
		}
		return itemAttributes;
	}

}
