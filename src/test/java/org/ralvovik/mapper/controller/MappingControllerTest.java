/*
 * Checks MappingController against the example database, which Example.mapping gives a fresh
 * in-memory H2 instance on each call, so each test starts from the script's tables. One test
 * parses again after changing the schema and checks that known Table and Column objects survive;
 * the other checks which columns an attribute's value links.
 */
package org.ralvovik.mapper.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.ralvovik.mapper.Example;
import org.ralvovik.mapper.mapping.Attribute;
import org.ralvovik.mapper.mapping.Column;
import org.ralvovik.mapper.mapping.Connection;
import org.ralvovik.mapper.mapping.Event;
import org.ralvovik.mapper.mapping.Mapping;
import org.ralvovik.mapper.mapping.Table;

class MappingControllerTest {

	private static Table table(Connection connection, String name) {
		return connection.getTables().stream().filter(table -> table.getName().equals(name)).findFirst().get();
	}

	private static Column column(Table table, String name) {
		return table.getColumns().stream().filter(column -> column.getName().equals(name)).findFirst().get();
	}

	@Test
	void parseConnectionKeepsKnownTablesAndColumnsAndFollowsTheDatabase() throws Exception {
		Mapping mapping = Example.mapping();
		MappingController controller = new MappingController(mapping);
		Connection connection = mapping.getConnection();
		// Made before the first parse so that the second has a known table to drop.
		Example.execute(mapping, "CREATE TABLE returns (id INT)");
		controller.parseConnection(connection, false);
		Table orders = table(connection, "ORDERS");
		Column id = column(orders, "ID");

		// H2 upper-cases these unquoted names, hence REFUNDS and NOTE below.
		Example.execute(mapping, "DROP TABLE returns; CREATE TABLE refunds (id INT); "
				+ "ALTER TABLE orders ADD COLUMN note VARCHAR(50)");
		controller.parseConnection(connection, false);

		assertEquals(Set.of("CUSTOMERS", "DELIVERIES", "ORDERS", "REFUNDS"),
				Set.of(connection.getTables().stream().map(Table::getName).toArray()));
		assertSame(orders, table(connection, "ORDERS"));
		assertSame(id, column(orders, "ID"));
		assertSame(orders, column(orders, "NOTE").getTable());
		// The four columns ORDERS had, ID, CUSTOMER_ID, PLACED_AT and STATUS, plus the new NOTE.
		assertEquals(5, orders.getColumns().size());
	}

	@Test
	void getColumnsUsedLinksWholeColumnNamesInAnyCase() throws Exception {
		Mapping mapping = Example.mapping();
		MappingController controller = new MappingController(mapping);
		controller.parseConnection(mapping.getConnection(), false);
		Table orders = table(mapping.getConnection(), "ORDERS");
		Event event = new Event();
		Attribute attribute = new Attribute();
		// getColumnsUsed walks the item's attributes, so the attribute must be attached to the
		// event.
		event.getItemAttributes().add(attribute);

		// orders.customer only starts the name of ORDERS.CUSTOMER_ID, so it names no column.
		attribute.setValue("Orders.Status || orders.customer");
		// Orders.Status matches ORDERS.STATUS despite the mixed case.
		assertEquals(Set.of(column(orders, "STATUS")), controller.getColumnsUsed(event).get(attribute));
		assertEquals(List.of(attribute), column(orders, "STATUS").getAttributeItems());

		// Running again with a new value must drop the STATUS link and record ID on both sides.
		attribute.setValue("orders.id");
		assertEquals(Set.of(column(orders, "ID")), controller.getColumnsUsed(event).get(attribute));
		assertEquals(List.of(column(orders, "ID")), attribute.getColumns());
		assertEquals(List.of(), column(orders, "STATUS").getAttributeItems());
	}

}
