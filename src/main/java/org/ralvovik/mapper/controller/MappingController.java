package org.ralvovik.mapper.controller;

import java.net.MalformedURLException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;
import java.util.regex.Pattern;

import org.ralvovik.mapper.mapping.Attribute;
import org.ralvovik.mapper.mapping.Column;
import org.ralvovik.mapper.mapping.Connection;
import org.ralvovik.mapper.mapping.GeneralMappingItem;
import org.ralvovik.mapper.mapping.Mapping;
import org.ralvovik.mapper.mapping.Table;

/**
 * Holds the mapping, reads the schema of its source database and finds the columns its attributes
 * use.
 */
public class MappingController {

	public enum MESSAGELEVEL {
		ERROR
	}

	private final Mapping mapping;

	private final SourceConnector sourceConnector = new SourceConnector(this);

	public MappingController(Mapping mapping) {
		this.mapping = mapping;
	}

	public Mapping getMapping() {
		return mapping;
	}

	/**
	 * Reports a message to the user on standard error.
	 */
	public void message(MESSAGELEVEL level, String text) {
		System.err.println(level + ": " + text);
	}

	public static boolean isEmptyString(String string) {
		return string == null || string.trim().length() == 0;
	}

	/**
	 * Makes the connection's tables those that the database has now, with their columns. Tables
	 * and columns already known keep their objects, so a graph drawn from them can be updated.
	 */
	public void parseConnection(Connection connection, boolean suppresErrorMessages)
			throws ClassNotFoundException, SQLException, MalformedURLException, InstantiationException,
			IllegalAccessException {
		sourceConnector.parseConnection(connection, suppresErrorMessages);
		try {
			Set<String> tableNames = new TreeSet<String>(sourceConnector.tablesInSource());
			connection.getTables().removeIf(table -> tableNames.contains(table.getName()) == false);
			for (String tableName : tableNames) {
				Table table = findTable(connection, tableName);
				if (table == null) {
					table = new Table(tableName);
					connection.getTables().add(table);
				}
				Set<String> columnNames = new TreeSet<String>(sourceConnector.getAllColumnsForTable(tableName));
				table.getColumns().removeIf(column -> columnNames.contains(column.getName()) == false);
				for (String columnName : columnNames) {
					if (findColumn(table, columnName) == null) {
						Column column = new Column(columnName);
						column.setTable(table);
						table.getColumns().add(column);
					}
				}
			}
		} finally {
			sourceConnector.closeConnection();
		}
	}

	private Table findTable(Connection connection, String name) {
		for (Table table : connection.getTables()) {
			if (table.getName().equals(name)) {
				return table;
			}
		}
		return null;
	}

	private Column findColumn(Table table, String name) {
		for (Column column : table.getColumns()) {
			if (column.getName().equals(name)) {
				return column;
			}
		}
		return null;
	}

	/**
	 * Gives, for each attribute of the item, the columns of the connection's tables that its value
	 * names as table.column, in any case. Each link is recorded on the column and the attribute, and
	 * links no longer named are dropped.
	 */
	public HashMap<Attribute, HashSet<Column>> getColumnsUsed(GeneralMappingItem item) {
		HashMap<Attribute, HashSet<Column>> columnsUsed = new HashMap<Attribute, HashSet<Column>>();
		for (Attribute attribute : item.getItemAttributes()) {
			HashSet<Column> columns = new HashSet<Column>();
			for (Table table : mapping.getConnection().getTables()) {
				for (Column column : table.getColumns()) {
					// The name must stand whole: no word character may touch it on either side.
					Pattern name = Pattern.compile("(?<!\\w)" + Pattern.quote(table.getName() + "." + column.getName())
							+ "(?!\\w)", Pattern.CASE_INSENSITIVE);
					if (name.matcher(attribute.getValue()).find()) {
						columns.add(column);
						column.addAttributeItem(attribute);
					}
				}
			}
			for (Column column : new Vector<Column>(attribute.getColumns())) {
				if (columns.contains(column) == false) {
					column.removeAttributeItem(attribute);
				}
			}
			columnsUsed.put(attribute, columns);
		}
		return columnsUsed;
	}

}
