/*
 * Stand-in for the Oracle database, which cannot be had here: a JDBC driver for URLs
 * jdbc:standin:postgresql://... that opens PostgreSQL and hands back statements and result sets
 * implementing the ojdbc interfaces the program casts to. It translates only what the program's
 * SQL uses: :name placeholders, "BEGIN pkg.proc(?,..); END;" blocks run as
 * "SELECT pkg.proc(<IN parameters>)" whose value is the OUT parameter, and two-dimensional array
 * results handed back as an Array of Arrays. Oracle's one-argument TO_NUMBER comes from
 * oracle-standin.sql beside this file.
 */
package standin;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Array;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.TreeMap;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.jdbc.OracleResultSet;
import oracle.jdbc.internal.OracleCallableStatement;

public class OracleStandIn implements Driver {
	private static final String PREFIX = "jdbc:standin:";
	private static final Pattern BLOCK = Pattern.compile("(?is)\\s*BEGIN\\s+([\\w.]+)\\s*\\((.*)\\)\\s*;\\s*END\\s*;\\s*");
	private static final Pattern NAME = Pattern.compile("(?<!:):([A-Za-z]\\w*)");

	static {
		try {
			DriverManager.registerDriver(new OracleStandIn());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) return null;
		final Connection pg = DriverManager.getConnection("jdbc:" + url.substring(PREFIX.length()), info);
		return proxy(Connection.class, (p, m, a) -> m.getName().startsWith("prepare") && a.length == 1
				? proxy(OracleCallableStatement.class, new Call(pg, (String) a[0]))
				: call(pg, Connection.class, m, a));
	}

	/** One statement: binds are kept until it runs, then replayed on PostgreSQL's own statement. */
	private static class Call implements InvocationHandler {
		final Connection pg;
		final String sql, procedure;
		final List<String> names = new ArrayList<String>();
		final TreeMap<Integer, Object[]> binds = new TreeMap<Integer, Object[]>();
		Object out;
		PreparedStatement statement;

		Call(Connection pg, String sql) {
			this.pg = pg;
			Matcher block = BLOCK.matcher(sql);
			if (block.matches()) {
				procedure = block.group(1);
				this.sql = sql;
			} else {
				procedure = null;
				Matcher name = NAME.matcher(sql);
				while (name.find()) names.add(name.group(1));
				this.sql = name.replaceAll("?");
			}
		}

		public Object invoke(Object proxy, Method m, Object[] a) throws Throwable {
			String method = m.getName();
			if (method.startsWith("set") && method.endsWith("AtName")) {
				for (int i = 0; i < names.size(); i++)
					if (names.get(i).equalsIgnoreCase((String) a[0])) bind(i + 1, method.substring(0, method.length() - 6), a);
				return null;
			}
			if (method.startsWith("set") && a != null && a.length >= 2 && a[0] instanceof Integer) {
				bind((Integer) a[0], method, a);
				return null;
			}
			switch (method) {
			// OUT registrations are ignored here; the value is the function's result, whereas
			// Oracle binds the registered type to that position.
			case "registerOutParameter":
				return null;
			// Any index or type map is ignored and the last procedure result is given, unlike
			// Oracle, which returns the named parameter.
			case "getArray":
				return out;
			case "close":
				if (statement != null) statement.close();
				return null;
			case "execute":
			case "executeQuery":
			case "executeUpdate":
				return run(method);
			default:
				throw new SQLException("Not supported by the Oracle stand-in: " + method);
			}
		}

		private void bind(int index, String setter, Object[] a) {
			Object[] bind = a.clone();
			bind[0] = setter;
			binds.put(index, bind);
		}

		private Object run(String method) throws Throwable {
			if (statement != null) statement.close();
			if (procedure != null) {
				statement = prepare("SELECT " + procedure + "(" + String.join(",", Collections.nCopies(binds.size(), "?")) + ")");
				ResultSet rs = statement.executeQuery();
				rs.next();
				out = array(rs.getArray(1).getArray());
				return false;
			}
			statement = prepare(sql);
			Object result = call(statement, PreparedStatement.class, PreparedStatement.class.getMethod(method), null);
			return result instanceof ResultSet ? proxy(OracleResultSet.class, (p, m, a) -> call(result, ResultSet.class, m, a)) : result;
		}

		private PreparedStatement prepare(String sql) throws Exception {
			PreparedStatement statement = pg.prepareStatement(sql);
			int position = 0;
			for (Object[] bind : binds.values()) {
				Object[] args = bind.clone();
				args[0] = ++position;
				for (Method setter : PreparedStatement.class.getMethods())
					if (setter.getName().equals(bind[0]) && setter.getParameterCount() == args.length) {
						setter.invoke(statement, args);
						break;
					}
			}
			return statement;
		}
	}

	/** A two-dimensional array becomes an array whose elements are Arrays, as Oracle gives it. */
	private static Array array(Object value) {
		if (value instanceof Object[][]) {
			Object[] rows = new Object[((Object[]) value).length];
			for (int i = 0; i < rows.length; i++) rows[i] = array(((Object[]) value)[i]);
			value = rows;
		}
		final Object content = value;
		// Every Array method but getArray gives null here, unlike Oracle's arrays.
		return proxy(Array.class, (p, m, a) -> m.getName().equals("getArray") ? content : null);
	}

	/** Calls the method of the same name and parameters of the JDBC interface on the PostgreSQL object. */
	private static Object call(Object target, Class<?> type, Method m, Object[] a) throws Throwable {
		try {
			return type.getMethod(m.getName(), m.getParameterTypes()).invoke(target, a);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}

	@SuppressWarnings("unchecked")
	private static <T> T proxy(Class<T> type, InvocationHandler handler) {
		return (T) Proxy.newProxyInstance(OracleStandIn.class.getClassLoader(), new Class<?>[] { type }, handler);
	}

	public boolean acceptsURL(String url) {
		return url.startsWith(PREFIX);
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion() {
		return 1;
	}

	public int getMinorVersion() {
		return 0;
	}

	public boolean jdbcCompliant() {
		return false;
	}

	public Logger getParentLogger() {
		return Logger.getGlobal();
	}
}
