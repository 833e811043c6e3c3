/*
 * Checks that a Visualizer built from the example mapping puts each mapping item and table into
 * the graph once, with one edge from each attribute to each column it names, and that updateModel
 * and rebuildModel keep this true. Cells are compared as sorted strings, so the order of graph
 * roots does not matter.
 */
package org.ralvovik.mapper.ui.visualization;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jgraph.graph.GraphModel;
import org.junit.jupiter.api.Test;
import org.ralvovik.mapper.Example;
import org.ralvovik.mapper.controller.MappingController;
import org.ralvovik.mapper.mapping.Attribute;
import org.ralvovik.mapper.mapping.GeneralMappingItem;
import org.ralvovik.mapper.mapping.Mapping;
import org.ralvovik.mapper.mapping.Table;

class VisualizerTest {

	/**
	 * Keeps only roots that are mapping items or tables, labelled by simple class name and
	 * toString; other roots are skipped.
	 */
	private static List<String> cells(GraphModel model) {
		List<String> cells = new ArrayList<String>();
		for (int i = 0; i < model.getRootCount(); i++) {
			Object root = model.getRootAt(i);
			if (root instanceof GeneralMappingItem || root instanceof Table) {
				cells.add(root.getClass().getSimpleName() + " " + root);
			}
		}
		// A null comparator sorts by natural String order, matching the already sorted CELLS, with
		// duplicates side by side.
		cells.sort(null);
		return cells;
	}

	private static final List<String> CELLS = List.of("Attribute concept:name", "Attribute concept:name",
			"Attribute customer:id", "Attribute delivery:duration", "Attribute org:resource",
			"Attribute time:timestamp", "Attribute time:timestamp", "Event Order delivered", "Event Order placed",
			"Log Orders", "Table CUSTOMERS", "Table DELIVERIES", "Table ORDERS", "Trace Order");

	@Test
	void drawsTheMappingTheTablesAndAnEdgeFromEachAttributeToEachColumnItNames() throws Exception {
		Visualizer visualizer = new Visualizer(new MappingController(Example.mapping()));
		assertEquals(CELLS, cells(visualizer.getGraph().getModel()));
		assertEquals(Example.COLUMN_EDGES, Example.columnEdges(visualizer.getGraph()));
	}

	@Test
	void updateModelFollowsAChangedAttributeValue() throws Exception {
		Mapping mapping = Example.mapping();
		Visualizer visualizer = new Visualizer(new MappingController(mapping));
		// Taken as the trace's concept:name attribute, whose edge to ORDERS.ID the test expects to
		// move.
		Attribute traceName = mapping.getLog().getTrace().getItemAttributes().get(0);
		int roots = visualizer.getGraph().getModel().getRootCount();

		traceName.setValue("customers.id");
		visualizer.updateModel();

		// One edge replaced, none drawn twice.
		assertEquals(roots, visualizer.getGraph().getModel().getRootCount());
		// Compared as sets, because after an update the edge order need not match COLUMN_EDGES.
		Set<String> expected = new HashSet<String>(Example.COLUMN_EDGES);
		expected.remove("concept:name->ORDERS.ID");
		expected.add("concept:name->CUSTOMERS.ID");
		assertEquals(expected, new HashSet<String>(Example.columnEdges(visualizer.getGraph())));
	}

	@Test
	void rebuildModelLeavesOneCopyOfEachCellAndDrawsEveryEdge() throws Exception {
		Visualizer visualizer = new Visualizer(new MappingController(Example.mapping()));

		// Rebuilding a model the constructor already drew must not leave a second copy of any
		// cell.
		visualizer.rebuildModel();

		assertEquals(CELLS, cells(visualizer.getGraph().getModel()));
		assertEquals(Example.COLUMN_EDGES, Example.columnEdges(visualizer.getGraph()));
	}

}
