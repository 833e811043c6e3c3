/*
 * Loads a JDBC driver, either from the classpath or from one jar through a private URLClassLoader,
 * opens connections with the configured URL and properties, and reads table and column names from
 * the database metadata. testConnection opens a connection and closes it at once. parseConnection
 * keeps its connection in the connection field. tablesInSource, getAllColumnsForTable and runQuery
 * all read that field, so calling them before parseConnection throws NullPointerException. Several
 * failures are reported through the controller's message before being rethrown.
 */
package org.ralvovik.mapper.controller;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.AbstractMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

import org.ralvovik.mapper.controller.MappingController.MESSAGELEVEL;

/**
 * Manages a connection to a source database. Allows to test the connection and
 * reverse engineer the databases schema.
 */
public class SourceConnector {

	/**
	 * Set only by parseConnection and null until then, which is why closeConnection checks it
	 * before closing.
	 */
	private Connection connection;

	private MappingController controller;

	public SourceConnector(MappingController controller) {
		this.controller = controller;
	}

	public void testConnection(org.ralvovik.mapper.mapping.Connection connection)
			throws ClassNotFoundException, SQLException, MalformedURLException, InstantiationException,
			IllegalAccessException {

		// Exceptions from getDriver pass straight to the caller. getDriver has already reported
		// them through the controller, except for a class missing from a driver jar.
		Driver driver = null;
		try {
			driver = getDriver(connection);
		} catch (ClassNotFoundException e) {
			throw e;
		} catch (MalformedURLException e) {
			throw e;
		} catch (InstantiationException e) {
			throw e;
		} catch (IllegalAccessException e) {
			throw e;
		}

		Properties properties = buildProperties(connection);

		// This connection only proves that the URL and properties are accepted. It is closed at
		// once, and the stored connection field is left as it was.
		Connection con = driver.connect(connection.getURL(), properties);
		con.close();
	}

	public Set<String> tablesInSource() throws SQLException {
		HashSet<String> databaseTables = new HashSet<String>();
		try {
			DatabaseMetaData databaseMeta = connection.getMetaData();
			// Null catalog, schema and name patterns mean no filtering, while the type array keeps
			// only plain tables, so views and system tables are left out.
			ResultSet tablesRes = databaseMeta.getTables(null, null, null, new String[] { "TABLE" });
			while (tablesRes.next()) {
				// The set merges equal table names from different schemas into one entry.
				databaseTables.add(tablesRes.getString("TABLE_NAME"));
			}
			tablesRes.close();
		} catch (SQLException e) {
			controller.message(MESSAGELEVEL.ERROR, "We could not get a list of tables in the data source. ");
			throw e;
		}
		return databaseTables;
	}

	public HashSet<String> getAllColumnsForTable(String table) throws SQLException {
		HashSet<String> columns = new HashSet<String>();
		try {
			DatabaseMetaData tableMetaData = connection.getMetaData();
			// JDBC treats the table argument as a name pattern, so '_' and '%' in it act as
			// wildcards. Columns of same-named tables in different schemas land in one set.
			ResultSet columnRes = tableMetaData.getColumns(null, null, table, null);
			while (columnRes.next()) {
				columns.add(columnRes.getString("COLUMN_NAME"));
			}
			columnRes.close();
		} catch (SQLException e) {
			controller.message(MESSAGELEVEL.ERROR,
					"There was an error while we tried to retrieve the columns for the table " + table
							+ ". We encountered the following error: " + e.getLocalizedMessage());
			throw e;
		}
		return columns;
	}

	/**
	 * Stores the opened connection for later queries. When suppresErrorMessages is true,
	 * driver-loading exceptions are not rethrown and the connect failure is not reported; without a
	 * driver the connect fails. A SQLException from connecting is always rethrown.
	 */
	public void parseConnection(org.ralvovik.mapper.mapping.Connection connection, boolean suppresErrorMessages)
			throws ClassNotFoundException, SQLException, MalformedURLException, InstantiationException,
			IllegalAccessException {
		Driver driver = null;
		try {
			driver = getDriver(connection);
		} catch (ClassNotFoundException e) {
			if (suppresErrorMessages == false) {
				throw e;
			}

		} catch (MalformedURLException e) {
			if (suppresErrorMessages == false) {
				throw e;
			}
		} catch (InstantiationException e) {
			if (suppresErrorMessages == false) {
				throw e;
			}
		} catch (IllegalAccessException e) {
			if (suppresErrorMessages == false) {
				throw e;
			}
		}

		try {
			// With suppressed errors a failed load leaves driver null. Raising a SQLException here
			// keeps the caller's failure path the same, and its message names the driver class.
			if (driver == null) {
				throw new SQLException("The JDBC driver " + connection.getDriver() + " could not be loaded.");
			}
			Properties prop = buildProperties(connection);
			// tablesInSource, getAllColumnsForTable and runQuery later work on the connection kept
			// here.
			this.connection = driver.connect(connection.getURL(), prop);
		} catch (SQLException e) {
			if (suppresErrorMessages == false) {
				this.controller.message(MESSAGELEVEL.ERROR,
						"We could not connect to the data source, we encountered the following error: "
								+ e.getLocalizedMessage());
			}
			throw e;
		}
	}

	/**
	 * Custom class loader which can load classes from the driver jar files it
	 * is given.
	 */
	private class DriversClassLoader extends URLClassLoader {

		public DriversClassLoader(URL[] urlList) {
			super(urlList);
		}

		/**
		 * Made public so getDriver can call findClass directly. That searches only the given jar
		 * URLs and skips parent-first delegation, so the driver class must be inside the jar
		 * itself.
		 */
		public Class<?> findClass(String className) throws ClassNotFoundException {
			return super.findClass(className);
		}
	}

	private Driver getDriver(org.ralvovik.mapper.mapping.Connection connection)
			throws ClassNotFoundException, MalformedURLException, InstantiationException, IllegalAccessException {
		Class<?> driverClass = null;
		// An empty driver location means the class must be on the classpath for Class.forName.
		// Otherwise the location is a file path, turned into a file: URL for the loader.
		if (MappingController.isEmptyString(connection.getDriverLocation())) {
			try {
				driverClass = Class.forName(connection.getDriver());
			} catch (ClassNotFoundException e) {
				controller.message(MESSAGELEVEL.ERROR,
						"We could not find the JDBC driver class you specified. Are you sure that the driver is located in the classpath? The exact error we got is: "
								+ e.getLocalizedMessage());
				throw e;
			}
		} else {
			File jarFile = new File(connection.getDriverLocation());
			URL url = null;
			try {
				url = jarFile.toURI().toURL();
			} catch (MalformedURLException e) {
				controller.message(MESSAGELEVEL.ERROR,
						"The specified URL does not have a valid format. Please check for typing errors. The exact error message is: "
								+ e.getLocalizedMessage());
				throw e;
			}
			DriversClassLoader loader = new DriversClassLoader(new URL[] { url });
			// A ClassNotFoundException from the jar propagates without a controller message.
			driverClass = loader.findClass(connection.getDriver());
		}

		Object driverObject = null;
		try {
			// The class needs an accessible no-argument constructor. The cast at the return throws
			// ClassCastException if the class does not implement java.sql.Driver.
			driverObject = driverClass.newInstance();
		} catch (InstantiationException e) {
			controller.message(MESSAGELEVEL.ERROR,
					"We could not instantiate the driver class. The exact error message is: "
							+ e.getLocalizedMessage());
			throw e;
		} catch (IllegalAccessException e) {
			controller.message(MESSAGELEVEL.ERROR,
					"We could not access the driver class (probably some rights are wrong???). The exact error message is: "
							+ e.getLocalizedMessage());
			throw e;
		}
		return (Driver) driverObject;
	}

	public ResultSet runQuery(String query, int maxRows) throws SQLException {
		// Forward-only and read-only, so callers can read each row once, in order, and cannot
		// update through the result.
		Statement stmt = connection.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
		try {
			// Under JDBC a maxRows of 0 means no limit. A negative value makes setMaxRows throw,
			// and since that is swallowed the query then runs without a limit.
			stmt.setMaxRows(maxRows);
		}
		catch (Exception e) {
			// the row limit is applied on a best-effort basis
		}
		try {
			// On success the statement stays open alongside the returned ResultSet, so whoever
			// reads the result owns closing both. Only a failed query closes the statement here.
			return stmt.executeQuery(query);
		} catch (SQLException e) {
			stmt.close();
			throw e;
		}
	}

	
	private Properties buildProperties(org.ralvovik.mapper.mapping.Connection connection) {
		Properties prop = new Properties();
		// Each element must be an AbstractMap.SimpleEntry of strings, or the cast throws
		// ClassCastException. A null key or value makes Properties.put throw NullPointerException,
		// and for duplicate keys the last value wins.
		for (Iterator<?> iterator = connection.getProperties().iterator(); iterator.hasNext();) {
			AbstractMap.SimpleEntry<String, String> entry = (AbstractMap.SimpleEntry<String, String>) iterator.next();
			prop.put(entry.getKey(), entry.getValue());
		}
		return prop;
	}

	public void closeConnection() throws SQLException{
		// A no-op when parseConnection never stored a connection.
		if (connection != null)
		{
			connection.close();
		}
	}

}
