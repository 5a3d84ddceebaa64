package ifi.dbtg.ldbe.db;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

/**
 * The one connection to the database shared by the whole program, opened on first use from the
 * settings file db.properties (driver, url, user, password).
 */
public class DBConnection {

	private static Connection connection;

	/**
	 * Synchronized so that two first calls at once still open one connection; after that, every
	 * call returns the same object.
	 */
	public static synchronized Connection getConnection() throws SQLException {
		if (connection == null) {
			Properties settings = new Properties();
			try (InputStream in = DBConnection.class.getResourceAsStream("/db.properties")) {
				settings.load(in);
				Class.forName(settings.getProperty("driver"));
			} catch (IOException | ClassNotFoundException e) {
				// Failures reading the file or loading the driver surface as SQLException, the one
				// checked exception callers already handle.
				throw new SQLException("Cannot read the database settings", e);
			}
			connection = DriverManager.getConnection(settings.getProperty("url"), settings.getProperty("user"), settings.getProperty("password"));
		}
		return connection;
	}
}
