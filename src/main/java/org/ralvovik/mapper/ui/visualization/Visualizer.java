package org.ralvovik.mapper.ui.visualization;

import com.jgraph.layout.JGraphFacade;
import com.jgraph.layout.JGraphModelFacade;
import com.jgraph.layout.hierarchical.JGraphHierarchicalLayout;

import java.awt.Color;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.jgraph.JGraph;
import org.jgraph.graph.AttributeMap;
import org.jgraph.graph.DefaultCellViewFactory;
import org.jgraph.graph.DefaultEdge;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.DefaultGraphModel;
import org.jgraph.graph.DefaultPort;
import org.jgraph.graph.GraphCell;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.GraphLayoutCache;
import org.jgraph.graph.GraphModel;
import org.ralvovik.mapper.controller.MappingController;
import org.ralvovik.mapper.mapping.Attribute;
import org.ralvovik.mapper.mapping.Column;
import org.ralvovik.mapper.mapping.Event;
import org.ralvovik.mapper.mapping.GeneralMappingItem;
import org.ralvovik.mapper.mapping.Log;
import org.ralvovik.mapper.mapping.Table;
import org.ralvovik.mapper.mapping.Trace;

/**
 * Panel showing the mapping as a graph: the Log, its Trace and Events with their attributes, and
 * edges from attributes to the database columns they use, drawn inside table cells.
 */
public class Visualizer extends JPanel {

	private MappingController controller;
	private JGraph graph;

	public Visualizer(MappingController controller){
		this.controller = controller;
		this.initializeGraph();
		this.updateModel();
	}
	
	private void initializeGraph(){
		GraphModel model = new DefaultGraphModel();
		GraphLayoutCache view = new GraphLayoutCache(model, new DefaultCellViewFactory());
		graph = new JGraph(model,view);
		
		// This replaces the view factory given to the layout cache above, so views are created
		// through the factory set here.
		this.graph.getGraphLayoutCache().setFactory(new myCellViewFactory());
	}
	
	/**
	 * Removes all item-usages from the graph and then calls updateModel() to redraw the graph
	 */
	public void rebuildModel(){
		//remove old things...
		GraphModel model = this.graph.getGraphLayoutCache().getModel();
		Vector<DefaultGraphCell> removeList = new Vector<DefaultGraphCell>();
		// All roots are collected first and removed in one call, so the index loop is not shifted
		// by removals.
		for(int i = 0; i<model.getRootCount(); i++){
			removeList.add((DefaultGraphCell) model.getRootAt(i));
		}
		model.remove(removeList.toArray());
		this.updateModel();
	}
	
	/**
	 * Updates the Tables/Column view with new elements found in the database, and adds elements to the GeneralMappingItem view (Log, Trace, Event, Attribute)
	 * Then runs a hierarchical layout to place the elements in a nice partial order
	 */ 
	public void updateModel() {
		GraphModel model = this.graph.getModel();

		//Create parameters.
		this.graph.setEditable(false);
		this.graph.setConnectable(false);
		this.graph.setDisconnectable(false);
		this.graph.setAutoResizeGraph(true);
		
		//Build model.
		this.addMappingItemToGraph(this.controller.getMapping().getLog());

		// When called from the constructor the panel has not been laid out yet, so getHeight() is
		// 0 and this stores 0.
		AttributeMap logAttributes = controller.getMapping().getLog().getAttributes();
		logAttributes.applyValue("absoluteY", this.graph.getHeight()/2);
		controller.getMapping().getLog().setAttributes(logAttributes);

		
		//the following block automatically places the Log Mapping Item at the left of the screen, and all underlying items/cols/tables in the right place
		JGraphHierarchicalLayout layout = new JGraphHierarchicalLayout();
		// The Log is the only layout root, so the hierarchy is ranked from it; with WEST
		// orientation it sits at the left.
		Object[] rootlist = { this.controller.getMapping().getLog() };
		JGraphFacade facade = new JGraphModelFacade(model, rootlist, true, false, false, true); 
		
		layout.setOrientation(SwingConstants.WEST);
		layout.setCompactLayout(true);
		layout.setFineTuning(true);
		layout.setInterHierarchySpacing(40);
		layout.setInterRankCellSpacing(30);
		
		layout.run(facade);
		// The layout only changes positions held in the facade; nothing moves until the nested map
		// is applied to the model.
		Map nested = facade.createNestedMap(true, true);
		model.edit(nested, null, null, null);

		//finishing touch: add the graph to the panel and redraw
		this.add(this.graph);
		this.repaint();
	}
	
	/**
	 * The method addMappingItemToGraph inserts a GeneralMappingItem into the graph view.
	 * We cast the mapping's item to this item. If needed we recursively call the method for its child.
	 * For each item, its attributes are added as well; also a GraphEdge is added between that item and the new attribute 
	 * @param item the GeneralMappingItem that needs to be added
	 */
	private void addMappingItemToGraph(GeneralMappingItem item){
		//define a port to accept parent edges
		DefaultPort itemPort = new DefaultPort();
		// The port must be added before insertion, so it is inserted with the item. Edges always
		// attach to getChildAt(0), so this first port is the endpoint.
		item.add(itemPort);
		itemPort.setParent(item);
		this.insertRootItem(item);
	
		if(item instanceof Trace){
			Trace trace = (Trace)item;
			Log log = trace.getLog();
			DefaultEdge edge = new DefaultEdge();
			// The Log's port already exists here because a Trace is only reached through the Log's
			// recursion below.
			edge.setSource(log.getChildAt(0));
			edge.setTarget(trace.getChildAt(0));
			this.insertRootItem(edge);
		}
		if(item instanceof Event){
			Event event = (Event)item;
			Trace trace = event.getTrace();
			DefaultEdge edge = new DefaultEdge();
			edge.setSource(trace.getChildAt(0));
			edge.setTarget(event.getChildAt(0));
			this.insertRootItem(edge);
		}
					
		for(Attribute attribute:item.getItemAttributes()){

			
			DefaultPort attPort = new DefaultPort();
			attribute.add(attPort);
			attPort.setParent(attribute);
			this.insertRootItem(attribute);
			
			DefaultEdge edge = new DefaultEdge();
			edge.setSource(item.getChildAt(0));
			edge.setTarget(attribute.getChildAt(0));
			this.insertRootItem(edge);
			// Only attributes with nested attributes recurse; the call adds a second port, but
			// edges keep using the first one added above.
			if(attribute.getItemAttributes().size()>0){
				this.addMappingItemToGraph(attribute);
			}
			
		}

		if(item instanceof Log){
			Log log = (Log) item;
			this.addMappingItemToGraph(log.getTrace());
		}
		if(item instanceof Trace){
			Trace trace = (Trace) item;
			for(Event event:trace.getEvents()){
				this.addMappingItemToGraph(event);
			}
		}
		//Find columns that are used in the mapping
		try{
			// This runs for every item in the recursion. An SQLException is reported and the graph
			// built so far stays.
			this.connectToColumnsUsed(item);
		}
		catch(SQLException e){
			this.controller.message(MappingController.MESSAGELEVEL.ERROR, "We could not connect the attributes to the tables and columns used. We're really sorry. The error we encountered is: "+e.getLocalizedMessage());
		}
	}
	
	private void insertRootItem(Object item){
		
		// The contains check prevents inserting an item twice, and an edge is not inserted where its
		// ports are already joined; the styling below is applied either way.
		if(!this.graph.getGraphLayoutCache().getModel().contains(item) && !this.isDrawn(item))
			this.graph.getGraphLayoutCache().insert(item);
		
		if(item instanceof GraphCell){
			GraphCell cell = (GraphCell) item;
			GraphConstants.setAutoSize(cell.getAttributes(), true);
		}
		
		if(item instanceof Log || item instanceof Trace || item instanceof Event){
			GraphCell cell = (GraphCell) item;
			GraphConstants.setBorderColor(cell.getAttributes(), Color.lightGray);
		}
		
		
	}
	
	private boolean isDrawn(Object item){
		if(item instanceof DefaultEdge){
			DefaultEdge edge = (DefaultEdge) item;
			for(Object drawn:((DefaultPort) edge.getSource()).getEdges()){
				if(((DefaultEdge) drawn).getTarget() == edge.getTarget())
					return true;
			}
		}
		return false;
	}
	
	/**
	 * The method connectToColumnsUsed finds all columns that are used in an attribute for one item.
	 * It then draws a link from each attribute to those columns.
	 * @param item The GeneralMappingItem whose attributes are connected
	 * @throws SQLException if the columns used could not be determined. 
	 */
	private void connectToColumnsUsed(GeneralMappingItem item) throws SQLException{
		//Collect the current information about the Tables and Columns in the database.
		try{
			// Any failure here returns with no column edges added or removed for this item.
			this.controller.parseConnection(this.controller.getMapping().getConnection(), true);
		}
		catch(Exception e){
			//Errors while parsing the connection are silently ignored.
			return;
		}
		
		//Find out for every link which column is used in an attribute.
		HashMap<Attribute,HashSet<Column>> attributeColumns = this.controller.getColumnsUsed(item);
		
		//Connecting tables and columns with the displayed attributes.
		
		//First find the tables and columns found in the database and add these to the graph view.
		for(Table table:this.controller.getMapping().getConnection().getTables()){
			
			//Attach all the columns to their respective tables.		
			for(Column column:table.getColumns()){
				// Columns become children of their table so they are drawn inside it; they get no
				// port, so edges target the Column itself.
				table.add(column);
				column.setParent(table);
			}
			
			
			if(!this.graph.getModel().contains(table)){ 
				this.graph.getGraphLayoutCache().insert(table);
				GraphConstants.setAutoSize(table.getAttributes(),true);
			}
			
		}
	
		//Then draw edges from attributes to the columns used.
		for(Iterator<Attribute> iterator = attributeColumns.keySet().iterator(); iterator.hasNext(); ){
			Attribute attribute = iterator.next();
			//Edges that already exist for this attribute are compared with the columns used:
			//obsolete ones are removed, missing ones are added.
			
			HashSet<Column> columnsUsed = attributeColumns.get(attribute);
			
			//Getting a list of all edges of interest		
			List<Object> attChildren = attribute.getChildren();
			// Edges are gathered from every port of the attribute, not only the first.
			HashSet<DefaultEdge> attEdges = new HashSet<DefaultEdge>();
			HashSet<Column> columnsConnected = new HashSet<Column>();
			
			for(Object object:attChildren){
				if(object instanceof DefaultPort){
					DefaultPort attPort = (DefaultPort) object;
					attEdges.addAll(attPort.getEdges());
					
					for(Object edgeObj:attPort.getEdges()){
						if(edgeObj instanceof DefaultEdge){
							DefaultEdge edge = (DefaultEdge) edgeObj;
							Object targetObj = edge.getTarget();
							if(targetObj instanceof Column ){
								Column target = (Column) targetObj;
								columnsConnected.add(target);
							}
						}
					}
				}				
			}
			
			
			//now removing unreferred edges
			HashSet<Column> unreferredColumns = (HashSet<Column>)columnsConnected.clone();
			// Connected {A,B} and used {B,C}: the edge to A is removed, the edge to C is added,
			// and B is left alone. Cloning keeps the sets in the map unchanged.
			unreferredColumns.removeAll(columnsUsed);
			for(Column unrefColumn:unreferredColumns){
				for(DefaultEdge attEdge:attEdges){
					if(attEdge.getTarget().equals(unrefColumn))
						this.graph.getModel().remove(new Object[]{attEdge});
				}
			}
			
			//now adding unconnected edges
			HashSet<Column> unconnectedColumns = (HashSet<Column>)columnsUsed.clone();
			unconnectedColumns.removeAll(columnsConnected);
			for(Column unconnectedColumn:unconnectedColumns){
				
				DefaultEdge edge = new DefaultEdge();
				// New edges start at the attribute's first port, matching the edge from its
				// parent.
				edge.setSource(attribute.getChildAt(0));
				edge.setTarget(unconnectedColumn);
				this.insertRootItem(edge);
			}
			
		}
		
	}
	
	
	/**
	 * Return the graph of the visualizer.
	 * @return the graph
	 */
	public JGraph getGraph(){
		return this.graph;
	}
	
}
