/*
 * Checks that a link between a column and an attribute is mirrored on both sides, whichever side
 * makes or removes it.
 */
package org.ralvovik.mapper.mapping;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class ColumnTest {

	@Test
	void aLinkMadeOrRemovedFromEitherSideShowsOnBoth() {
		Column column = new Column("ID");
		Attribute fromColumn = new Attribute();
		Attribute fromAttribute = new Attribute();

		column.addAttributeItem(fromColumn);
		fromAttribute.addColumn(column);
		// The column lists its attributes in the order they were linked.
		assertEquals(List.of(fromColumn, fromAttribute), column.getAttributeItems());
		assertEquals(List.of(column), fromColumn.getColumns());
		assertEquals(List.of(column), fromAttribute.getColumns());

		// Each link is removed from the side opposite the one that made it.
		fromColumn.removeColumn(column);
		column.removeAttributeItem(fromAttribute);
		assertEquals(List.of(), column.getAttributeItems());
		assertEquals(List.of(), fromColumn.getColumns());
		assertEquals(List.of(), fromAttribute.getColumns());
	}

}
