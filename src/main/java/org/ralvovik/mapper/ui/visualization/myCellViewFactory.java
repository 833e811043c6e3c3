/*
 * All geometry here comes from ROW_HEIGHT and rowTop, so the rows the renderer draws, the bounds
 * of the column views and the points where edges end agree with one another. A Table vertex gets a
 * view whose renderer is one TableRenderer shared by every table. getRendererComponent must be
 * called with a table's view before getPreferredSize or paint, since both read the table it
 * stores. Column ports get a ColumnView that places itself over its row of the parent table's
 * bounds.
 */
package org.ralvovik.mapper.ui.visualization;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.swing.BorderFactory;

import org.jgraph.JGraph;
import org.jgraph.graph.CellView;
import org.jgraph.graph.CellViewRenderer;
import org.jgraph.graph.DefaultCellViewFactory;
import org.jgraph.graph.EdgeView;
import org.jgraph.graph.PortView;
import org.jgraph.graph.VertexRenderer;
import org.jgraph.graph.VertexView;
import org.ralvovik.mapper.mapping.Column;
import org.ralvovik.mapper.mapping.Table;

/**
 * Creates the views of the Visualizer's graph. A Table is drawn as a box with its name on the first
 * row and one labelled row for each of its columns. A Column's view is its row, and an edge to the
 * column ends at the row's left side.
 */
public class myCellViewFactory extends DefaultCellViewFactory {

	private static final long serialVersionUID = 1L;

	private static final int ROW_HEIGHT = 20;

	private static final TableRenderer tableRenderer = new TableRenderer();

	@Override
	protected VertexView createVertexView(Object cell) {
		if (cell instanceof Table) {
			return new VertexView(cell) {

				private static final long serialVersionUID = 1L;

				@Override
				public CellViewRenderer getRenderer() {
					return tableRenderer;
				}
			};
		}
		return super.createVertexView(cell);
	}

	@Override
	protected PortView createPortView(Object cell) {
		if (cell instanceof Column) {
			return new ColumnView(cell);
		}
		return super.createPortView(cell);
	}

	/**
	 * The top of a column's row, relative to the top of its table. Row 0 holds the table's name.
	 */
	private static int rowTop(Column column) {
		// Example: the third column, at index 2, has its row top at 20 × 3 = 60.
		return ROW_HEIGHT * (column.getTable().getColumns().indexOf(column) + 1);
	}

	private static class ColumnView extends PortView {

		private static final long serialVersionUID = 1L;

		public ColumnView(Object cell) {
			super(cell);
		}

		@Override
		public Rectangle2D getBounds() {
			CellView table = getParentView();
			if (table == null) {
				// Without a parent view there is no table to place the row in, so PortView's own
				// bounds are used.
				return super.getBounds();
			}
			Rectangle2D tableBounds = table.getBounds();
			// Example: in a table at (100, 50), the second column's row spans y 90 to 110 across
			// the table's full width.
			return new Rectangle2D.Double(tableBounds.getX(), tableBounds.getY() + rowTop((Column) getCell()),
					tableBounds.getWidth(), ROW_HEIGHT);
		}

		@Override
		public Point2D getLocation(EdgeView edge, Point2D nearest) {
			if (getParentView() == null) {
				return super.getLocation(edge, nearest);
			}
			Rectangle2D row = getBounds();
			// Edges meet the row's left side at mid-height, so for the row above the point is
			// (100, 100).
			return new Point2D.Double(row.getX(), row.getCenterY());
		}
	}

	private static class TableRenderer extends VertexRenderer {

		private static final long serialVersionUID = 1L;

		private Table table;

		@Override
		public Component getRendererComponent(JGraph graph, CellView view, boolean sel, boolean focus,
				boolean preview) {
			super.getRendererComponent(graph, view, sel, focus, preview);
			table = (Table) view.getCell();
			// Keeps the name at the top, in row 0, instead of centred in the tall box.
			setVerticalAlignment(TOP);
			setBorder(BorderFactory.createLineBorder(Color.black));
			return this;
		}

		@Override
		public Dimension getPreferredSize() {
			Dimension size = super.getPreferredSize();
			for (Column column : table.getColumns()) {
				// Widens the box to fit the longest column name plus 10, leaving the 5-pixel left
				// margin used by paint and as much on the right.
				size.width = Math.max(size.width, getFontMetrics(getFont()).stringWidth(column.getName()) + 10);
			}
			// The height covers the name row and one row per column: two columns give 60.
			size.height = ROW_HEIGHT * (table.getColumns().size() + 1);
			return size;
		}

		@Override
		public void paint(Graphics g) {
			super.paint(g);
			g.setColor(Color.black);
			for (Column column : table.getColumns()) {
				int top = rowTop(column);
				g.drawLine(0, top, getWidth(), top);
				// The baseline sits 6 pixels above the row's bottom, so 14 below the line drawn at
				// its top.
				g.drawString(column.getName(), 5, top + ROW_HEIGHT - 6);
			}
		}
	}

}
