package org.ralvovik.mapper.mapping;

import java.util.AbstractMap;
import java.util.Vector;

/**
 * The source database of a mapping: its JDBC driver, URL and connection properties, and the tables
 * found in it.
 */
public class Connection {

	private String driver;
	private String URL;
	// The path of the jar holding the driver, or empty when the driver is on the classpath.
	private String driverLocation;
	private Vector<AbstractMap.SimpleEntry<String, String>> properties;
	private Vector<Table> tables;

	public String getDriver() {
		return driver;
	}

	public void setDriver(String driver) {
		this.driver = driver;
	}

	public String getURL() {
		return URL;
	}

	public void setURL(String URL) {
		this.URL = URL;
	}

	public String getDriverLocation() {
		return driverLocation;
	}

	public void setDriverLocation(String driverLocation) {
		this.driverLocation = driverLocation;
	}

	public Vector<AbstractMap.SimpleEntry<String, String>> getProperties() {
		if (properties == null) {
			properties = new Vector<AbstractMap.SimpleEntry<String, String>>();
		}
		return properties;
	}

	public Vector<Table> getTables() {
		if (tables == null) {
			tables = new Vector<Table>();
		}
		return tables;
	}

}
