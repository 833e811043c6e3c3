package org.ralvovik.mapper.mapping;

import java.util.Vector;

/**
 * An attribute of a mapping item. Its value is the SQL expression it is computed from, such as
 * orders.customer; the columns it names are linked to it. Attributes can have attributes of their own.
 */
public class Attribute extends GeneralMappingItem {

	private String value;

	// Columns this attribute is linked to.
	private Vector<Column> columns;

	/**
	 * Never null: an unset value is the empty string.
	 */
	public String getValue() {
		if (value == null) {
			value = "";
		}
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public Vector<Column> getColumns() {
		if (columns == null) {
			columns = new Vector<Column>();
		}
		return columns;
	}

	/**
	 * Mirrors Column.addAttributeItem, so the link is kept on both sides.
	 */
	public void addColumn(Column column) {
		if (getColumns().contains(column) == false) {
			getColumns().add(column);
			column.addAttributeItem(this);
		}
	}

	/**
	 * Mirrors Column.removeAttributeItem.
	 */
	public void removeColumn(Column column) {
		if (getColumns().contains(column)) {
			getColumns().remove(column);
			column.removeAttributeItem(this);
		}
	}

}
