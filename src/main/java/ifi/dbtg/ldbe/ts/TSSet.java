/*
 * Reads set metadata from the database through the shared DBConnection. The constructor loads one
 * set's label, granularity, normalization and member count. getSets builds one TSSet per row of
 * the sets table in id order, and getTSList creates a TimeSeries for each member series on its
 * first call. The member list is then cached, so later changes to sets_series are not seen by the
 * same object.
 */
package ifi.dbtg.ldbe.ts;

import ifi.dbtg.ldbe.db.DBConnection;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * A set of time series, as the sets table lists it.
 */
public class TSSet {
	private static final String SQLQuerySets = "SELECT id FROM sets ORDER BY id";

	/**
	 * The size column counts the set's rows in sets_series with a correlated subquery, so the
	 * count is known without calling getTSList.
	 */
	private static final String SQLQuerySetInfo = "SELECT label, granul, norm, "
			+ "(SELECT COUNT(*) FROM sets_series WHERE src_set=sets.id) size FROM sets WHERE id=?";

	private static final String SQLQuerySetSeries = "SELECT src_series FROM sets_series WHERE src_set=? ORDER BY src_series";

	private final Integer id;
	private String label;
	private Integer granularity, size;
	private NormalizationMethod normalization;
	private List<TimeSeries> tsList;

	public TSSet(int id) throws SQLException {
		this.id = id;
		PreparedStatement SQLStmt = DBConnection.getConnection().prepareStatement(SQLQuerySetInfo);
		SQLStmt.setInt(1, id);
		ResultSet rs = SQLStmt.executeQuery();
		// An unknown id throws here, before label, granularity, normalization and size are set.
		if (!rs.next()) throw new SQLException("No set " + id);
		label = rs.getString("label");
		granularity = rs.getInt("granul");
		// The norm code is used as an index into NormalizationMethod's values, so any code other
		// than 0 or 1 throws ArrayIndexOutOfBoundsException.
		normalization = NormalizationMethod.getNormalization(rs.getInt("norm"));
		size = rs.getInt("size");
		SQLStmt.close();
	}

	public static List<TSSet> getSets() throws SQLException {
		List<TSSet> sets = new ArrayList<TSSet>();
		PreparedStatement SQLStmt = DBConnection.getConnection().prepareStatement(SQLQuerySets);
		ResultSet rs = SQLStmt.executeQuery();
		while (rs.next()) sets.add(new TSSet(rs.getInt("id")));
		SQLStmt.close();
		return sets;
	}

	/**
	 * The series of this set by ID, loaded on first use.
	 */
	public List<TimeSeries> getTSList() throws SQLException {
		// Only the first call queries; later calls return the same list object.
		if (tsList == null) {
			tsList = new ArrayList<TimeSeries>();
			PreparedStatement SQLStmt = DBConnection.getConnection().prepareStatement(SQLQuerySetSeries);
			SQLStmt.setInt(1, id);
			ResultSet rs = SQLStmt.executeQuery();
			while (rs.next()) tsList.add(new TimeSeries(rs.getInt("src_series"), this));
			SQLStmt.close();
		}
		return tsList;
	}

	public Integer getId() {
		return id;
	}

	public String getLabel() {
		return label;
	}

	public Integer getGranularity() {
		return granularity;
	}

	public NormalizationMethod getNormalization() {
		return normalization;
	}

	public Integer getSize() {
		return size;
	}

	/**
	 * One table row with columns id, label, granularity, normalization name and size; set 1 gives
	 * 1, Temperature, 5, NONE, 6.
	 */
	public String[] toStringArray() {
		return new String[] { id.toString(), label, granularity.toString(), normalization.toString(), size.toString() };
	}
}
