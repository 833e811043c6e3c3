/*
 * A JGraph port standing for one table column, linked to its table, to the relations it takes part
 * in and to the attributes mapped onto it. Getters fill absent values with defaults, so the name
 * is never null and the primary-key flag reads false until it is set.
 */
package org.ralvovik.mapper.mapping;

import java.util.Vector;

import org.jgraph.graph.DefaultPort;

/**
 * Models a single column in a database.
 * 
 */
public class Column extends DefaultPort {

	private Table table;
	private Vector<Relation> referredTo;
	private Relation refersTo;
	private Boolean isPrimaryKey;
	private String name;

	// Attributes this column is linked to.
	private Vector<Attribute> attributes;

	public Column(String nodeName) {
		super();
		setName(nodeName);
	}

	public Table getTable() {
		return table;
	}

	public void setTable(Table table) {
		this.table = table;
	}

	public Vector<Relation> getReferredTo() {
		return referredTo;
	}

	public void setReferredTo(Vector<Relation> referredTo) {
		this.referredTo = referredTo;
	}

	public Relation getRefersTo() {
		return refersTo;
	}

	public void setRefersTo(Relation refersTo) {
		this.refersTo = refersTo;
	}

	public Boolean getIsPrimaryKey() {
		if (isPrimaryKey == null) {
			isPrimaryKey = false;
		}
		return isPrimaryKey;
	}

	public void setIsPrimaryKey(Boolean isPrimaryKey) {
		this.isPrimaryKey = isPrimaryKey;
	}

	public String getName() {
		if (name == null) {
			name = "";
		}
		return name;
	}

	public void setName(String name) {
		if (name == null) {
			name = "";
		}
		this.name = name;
	}

	/**
	 * Created on first access, so callers can add to the returned vector without a null check.
	 */
	public Vector<Attribute> getAttributeItems() {
		if (attributes == null) {
			attributes = new Vector<Attribute>();
		}
		return attributes;
	}

	public void setAttributeItems(Vector<Attribute> attributes) {
		this.attributes = attributes;
	}

	public void addAttributeItem(Attribute attribute) {
		// The contains check makes a repeated add a no-op. If attribute.addColumn calls back into
		// this method, the check also stops the two sides from looping.
		if (getAttributeItems().contains(attribute) == false) {
			getAttributeItems().add(attribute);
			attribute.addColumn(this);
		}
	}

	/**
	 * Mirrors addAttributeItem: the link is dropped on both sides only when this column currently
	 * holds the attribute.
	 */
	public void removeAttributeItem(Attribute attribute) {
		if (getAttributeItems().contains(attribute)) {
			getAttributeItems().remove(attribute);
			attribute.removeColumn(this);
		}
	}

	@Override
	public String toString() {
		return name;
	}

}
