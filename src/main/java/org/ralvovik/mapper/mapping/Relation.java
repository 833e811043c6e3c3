package org.ralvovik.mapper.mapping;

/**
 * A relation between 2 tables is set up using a key from one table the fact the
 * values in the key should be taken from another column and the column (called
 * identifier) to which the values are compared in the other table.
 */
public class Relation {

	/**
	 * identifier is the compared column in the other table. foreignKey holds the values that must
	 * match it.
	 */
	private Column identifier;
	private Column foreignKey;

	public Column getIdentifier() {
		return identifier;
	}

	public void setIdentifier(Column identifier) {
		this.identifier = identifier;
	}

	public Column getForeignKey() {
		return foreignKey;
	}

	public void setForeignKey(Column foreignKey) {
		this.foreignKey = foreignKey;
	}

}
