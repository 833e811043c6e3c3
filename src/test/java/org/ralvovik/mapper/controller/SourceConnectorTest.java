/*
 * Exercises SourceConnector on an in-memory H2 database built from the example script, with a
 * MappingController subclass that records the level of each message instead of printing it. Tests
 * check both what is thrown and which messages were reported; each test gets its own connector and
 * message list.
 */
package org.ralvovik.mapper.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.ralvovik.mapper.mapping.Connection;
import org.ralvovik.mapper.mapping.Mapping;

class SourceConnectorTest {

	/**
	 * DB_CLOSE_DELAY=-1 keeps the named database alive after its connections close, and INIT runs
	 * the script when a connection opens.
	 */
	private static final String URL = "jdbc:h2:mem:source;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'example/example.sql'";

	private final List<String> messages = new ArrayList<String>();

	private final SourceConnector connector = new SourceConnector(new MappingController(new Mapping()) {
		@Override
		public void message(MESSAGELEVEL level, String text) {
			// Only the level name is kept, so a reported error shows up as ERROR.
			messages.add(level.name());
		}
	});

	private static Connection h2(String url, String driver) {
		Connection connection = new Connection();
		connection.setDriver(driver);
		connection.setURL(url);
		connection.setDriverLocation("");
		return connection;
	}

	@Test
	void testConnectionPassesOnAGoodUrlAndReportsAnUnknownDriver() throws Exception {
		connector.testConnection(h2(URL, "org.h2.Driver"));
		assertEquals(List.of(), messages);

		// An unknown driver class both throws and reports one error.
		assertThrows(ClassNotFoundException.class, () -> connector.testConnection(h2(URL, "no.such.Driver")));
		assertEquals(List.of("ERROR"), messages);
	}

	@Test
	void parseConnectionThenListsTheTablesAndColumns() throws Exception {
		connector.parseConnection(h2(URL, "org.h2.Driver"), false);
		assertEquals(Set.of("CUSTOMERS", "ORDERS", "DELIVERIES"), connector.tablesInSource());
		assertEquals(Set.of("ID", "ORDER_ID", "DELIVERED_AT"), connector.getAllColumnsForTable("DELIVERIES"));
	}

	@Test
	void runQueryKeepsToMaxRows() throws Exception {
		connector.parseConnection(h2(URL, "org.h2.Driver"), false);
		// SYSTEM_RANGE(1, 10) yields ten rows; a limit of 3 must cut that to 3.
		ResultSet result = connector.runQuery("SELECT * FROM SYSTEM_RANGE(1, 10)", 3);
		int rows = 0;
		while (result.next()) {
			rows++;
		}
		assertEquals(3, rows);
	}

	@Test
	void loadsTheDriverFromTheJarNamedAsItsLocation() throws Exception {
		Connection connection = h2(URL, "org.h2.Driver");
		// Points the location at the jar or directory that H2's Driver class was loaded from.
		connection.setDriverLocation(
				new File(org.h2.Driver.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath());
		connector.parseConnection(connection, false);
		assertEquals(3, connector.tablesInSource().size());

		connection.setDriverLocation("no-such-driver.jar");
		assertThrows(ClassNotFoundException.class, () -> connector.parseConnection(connection, false));
	}

	@Test
	void suppressedConnectFailureReportsNothingButStillThrows() {
		// The unknown setting makes the connect fail; with suppression on, it still throws but
		// reports nothing.
		assertThrows(SQLException.class,
				() -> connector.parseConnection(h2("jdbc:h2:mem:;NO_SUCH_SETTING=1", "org.h2.Driver"), true));
		assertEquals(List.of(), messages);

		// The same failure without suppression reports one error.
		assertThrows(SQLException.class,
				() -> connector.parseConnection(h2("jdbc:h2:mem:;NO_SUCH_SETTING=1", "org.h2.Driver"), false));
		assertEquals(List.of("ERROR"), messages);

		// A driver that cannot be loaded fails the connect as well.
		assertThrows(SQLException.class, () -> connector.parseConnection(h2(URL, "no.such.Driver"), true));
	}

}
