package org.ralvovik.mapper;

import java.awt.Component;
import java.awt.Container;
import java.beans.XMLDecoder;
import java.io.FileInputStream;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

import org.jgraph.JGraph;
import org.jgraph.graph.DefaultEdge;
import org.jgraph.graph.DefaultPort;
import org.jgraph.graph.GraphModel;
import org.ralvovik.mapper.mapping.Attribute;
import org.ralvovik.mapper.mapping.Column;
import org.ralvovik.mapper.mapping.Mapping;

/**
 * The example mapping for the tests, and what they read off the program.
 */
public class Example {

	/**
	 * The edges from attributes to columns that the example's graph must hold.
	 */
	public static final List<String> COLUMN_EDGES = List.of("concept:name->ORDERS.ID",
			"customer:id->ORDERS.CUSTOMER_ID", "delivery:duration->DELIVERIES.DELIVERED_AT",
			"delivery:duration->ORDERS.PLACED_AT", "org:resource->CUSTOMERS.CITY", "org:resource->CUSTOMERS.NAME",
			"time:timestamp->DELIVERIES.DELIVERED_AT", "time:timestamp->ORDERS.PLACED_AT");

	/**
	 * The example mapping, over a fresh database in memory with the example's tables.
	 */
	public static Mapping mapping() throws Exception {
		try (XMLDecoder decoder = new XMLDecoder(new FileInputStream("example/mapping.xml"))) {
			Mapping mapping = (Mapping) decoder.readObject();
			mapping.getConnection().setURL("jdbc:h2:mem:" + UUID.randomUUID()
					+ ";DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'example/example.sql'");
			return mapping;
		}
	}

	public static void execute(Mapping mapping, String sql) throws Exception {
		try (java.sql.Connection connection = DriverManager.getConnection(mapping.getConnection().getURL(), "sa", "")) {
			connection.createStatement().execute(sql);
		}
	}

	/**
	 * Each edge of the graph from an attribute to a column, as "attribute->TABLE.COLUMN", sorted.
	 */
	public static List<String> columnEdges(JGraph graph) {
		GraphModel model = graph.getModel();
		List<String> edges = new ArrayList<String>();
		for (int i = 0; i < model.getRootCount(); i++) {
			if (model.getRootAt(i) instanceof DefaultEdge edge && edge.getTarget() instanceof Column column) {
				Attribute attribute = (Attribute) ((DefaultPort) edge.getSource()).getParent();
				edges.add(attribute.getName() + "->" + column.getTable().getName() + "." + column.getName());
			}
		}
		Collections.sort(edges);
		return edges;
	}

	/**
	 * The first component of the type under root that passes the test, or null.
	 */
	public static <T> T find(Component root, Class<T> type, Predicate<T> test) {
		if (type.isInstance(root) && test.test(type.cast(root))) {
			return type.cast(root);
		}
		if (root instanceof Container container) {
			for (Component child : container.getComponents()) {
				T found = find(child, type, test);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

}
