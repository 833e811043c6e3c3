package org.ralvovik.mapper.mapping;

import java.util.Vector;

import org.jgraph.graph.DefaultGraphCell;

/**
 * Models a table in a database: a graph cell labelled with its name, holding its columns.
 */
public class Table extends DefaultGraphCell {

	private Vector<Column> columns;

	public Table(String name) {
		super(name);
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
