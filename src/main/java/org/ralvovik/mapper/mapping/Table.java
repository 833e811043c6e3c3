package org.ralvovik.mapper.mapping;

import java.awt.geom.Rectangle2D;
import java.util.Vector;

import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.VertexView;

/**
 * Models a table in a database: a graph cell labelled with its name, holding its columns.
 */
public class Table extends DefaultGraphCell {

	private Vector<Column> columns;

	/**
	 * A table starts auto-sized at JGraph's default place. The layout moves only the tables that
	 * attributes use; the others keep that place and are still sized to their rows.
	 */
	public Table(String name) {
		super(name);
		GraphConstants.setBounds(getAttributes(), (Rectangle2D) VertexView.defaultBounds.clone());
		GraphConstants.setAutoSize(getAttributes(), true);
	}

	public String getName() {
		return (String) getUserObject();
	}

	public Vector<Column> getColumns() {
		if (columns == null) {
			columns = new Vector<Column>();
		}
		return columns;
	}

}
