package org.ralvovik.mapper.mapping;

/**
 * A mapping of a source database onto an event log: the Log and the source Connection.
 */
public class Mapping {

	private final Log log = new Log();
	private final Connection connection = new Connection();

	public Log getLog() {
		return log;
	}

	public Connection getConnection() {
		return connection;
	}

}
