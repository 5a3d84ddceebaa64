package ifi.dbtg.ldbe.svd;

import ifi.dbtg.ldbe.db.DBConnection;
import ifi.dbtg.ldbe.misc.InterpolationException;
import ifi.dbtg.ldbe.ts.AlignmentMethod;
import ifi.dbtg.ldbe.ts.TSSet;
import ifi.dbtg.ldbe.ts.TimeSeries;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleResultSet;
import oracle.jdbc.internal.OraclePreparedStatement;

import org.apache.log4j.Logger;

/**
 * Fills missing values of one series by iterating a truncated SVD of the matrix made from the
 * series and its most correlated series, then writes them to the missing_value table.
 */
public class SVDNew {

	class SVandIndex implements Comparable {
		int index;
		Double value;

		SVandIndex(int index, double value) {
			this.index = index;
			this.value = value;
		}

		public String toString() {
			return (index + ": " + this.value);
		}

		public int compareTo(Object arg0) {
			return value.compareTo(((SVandIndex) arg0).value);
		}
	}

	static final Logger logger = Logger.getLogger(SVDNew.class);

	/**
	 * Named parameters are bound through the Oracle statement's setXxxAtName calls in save().
	 */
	private static final String SQLQueryUpdSVD = "UPDATE missing_value SET val05=:val,info05_01=:info1,info05_02=:info2 WHERE series_id=:id AND ts=:ts AND norm=:norm";

	/**
	 * Loop stops once the Frobenius change of the rank-reduced matrix, relative to its previous
	 * norm, is at or below this value.
	 */
	private static final double threshold = 0.0001;

	/**
	 * With the condition !(k > max_iter), the loop can run up to 101 times, since it exits only
	 * once k reaches 101.
	 */
	private static final double max_iter = 100;

	private TimeSeries ts;

	private List<TimeSeries> mostCorrelated;

	private Object[] objects;

	private Matrix X;

	private Integer[] ts_mvIndexes;

	/**
	 * Set by process0 or process1 before save() stores it; save() would fail on null if neither
	 * had run.
	 */
	Integer NO_OF_DIM_KEPT;

	/**
	 * Creates the matrixes for the global process
	 * 
	 * @throws SQLException
	 * @throws IndexOutOfMatrixBoundariesException
	 * @throws NotMatchingSizeException
	 * @throws IterationError
	 * @throws InterpolationException
	 */

	private void createMatrix0() throws SQLException, InterpolationException,
			IterationError, NotMatchingSizeException,
			IndexOutOfMatrixBoundariesException {
		// create the first column
		Double[] ts_data = ts.getFullData(0l, AlignmentMethod.SVD);
		// store the MV indexes
		ts_mvIndexes = ts.getMVindexes();
		// create the data for the most correlated
		Double mostCorrelatedData[][] = new Double[mostCorrelated.size()][];
		for (int i = 0; i < mostCorrelatedData.length; i++)
			mostCorrelatedData[i] = mostCorrelated.get(i).getFullData(0l,
					AlignmentMethod.LIN_INTERP_EVENTS);

		// create an empty matrix
		X = new Matrix(ts.getLength().intValue(), mostCorrelated.size() + 1);

		for (int i = 0; i < ts_data.length; i++) {
			X.setEntry(i, 0, ts_data[i]);
			for (int j = 0; j < mostCorrelated.size(); j++) {
				X.setEntry(i, 1 + j, mostCorrelatedData[j][i]);
			}
		}
	}

	/**
	 * Creates the matrixes for the local process
	 * 
	 * @throws SQLException
	 * @throws IndexOutOfMatrixBoundariesException
	 * @throws NotMatchingSizeException
	 * @throws IterationError
	 * @throws InterpolationException
	 */

	private void createMatrix1() throws SQLException, InterpolationException,
			IterationError, NotMatchingSizeException,
			IndexOutOfMatrixBoundariesException {
		// create the first column
		Double[] ts_data = ts.getFullData(0l, AlignmentMethod.SVD);
		// store the MV indexes
		ts_mvIndexes = ts.getMVindexes();
		// create the data for the most correlated
		Double mostCorrelatedData[][] = new Double[1][];
		// getCat02() is taken as a 1-based position in mostCorrelated, so it must lie between 1
		// and the list size.
		mostCorrelatedData[0] = mostCorrelated.get(ts.getCat02() - 1)
				.getFullData(0l, AlignmentMethod.LIN_INTERP_EVENTS);

		// create an empty matrix
		X = new Matrix(ts.getLength().intValue(), mostCorrelated.size() + 1);

		for (int i = 0; i < ts_data.length; i++) {
			X.setEntry(i, 0, ts_data[i]);
			for (int j = 0; j < mostCorrelatedData.length; j++) {
				X.setEntry(i, 1 + j, mostCorrelatedData[j][i]);
			}
		}
	}

	/**
	 * 
	 * @param ts time series for which missing values should be computed
	 * @throws SQLException
	 * @throws IndexOutOfMatrixBoundariesException
	 * @throws NotMatchingSizeException
	 * @throws IterationError
	 * @throws InterpolationException
	 */

	public SVDNew(TimeSeries ts) throws SQLException, InterpolationException,
			IterationError, NotMatchingSizeException,
			IndexOutOfMatrixBoundariesException {

		// storing the series
		this.ts = ts;

		// retrieve the most correlated series
		mostCorrelated = ts.getMostCorrel(4, AlignmentMethod.SVD,
				AlignmentMethod.LIN_INTERP_EVENTS);

		// Cat04 picks the policy: 0 uses all correlated series, 1 uses the single one chosen by
		// cat02; any other value writes nothing.
		if (ts.getCat04() == 0) {
			// fill the matrix with data
			createMatrix0();
			// process to get the missing values
			process0();
			// save them all in the database
			save();
		}

		if (ts.getCat04() == 1) {
			// fill the matrix with data
			createMatrix1();
			// process to get the missing values
			process1();
			// save them all in the database
			save();
		}
	}

	/**
	 * Saves the determined values for missing places in the database
	 * 
	 * @throws SQLException
	 */

	private void save() throws SQLException {
		// generate the aux var parameter
		String aux = "";
		// Records the ids of all correlated series, space separated, even for the local policy
		// that uses only one of them.
		for (TimeSeries ts : mostCorrelated)
			aux += ts.getId() + " ";

		// connect to database
		Connection conn = DBConnection.getConnection();
		// change to false
		conn.setAutoCommit(false);
		// create statement
		OraclePreparedStatement SQLStmt = (OraclePreparedStatement) conn
				.prepareStatement(SQLQueryUpdSVD);
		SQLStmt.setIntAtName("id", ts.getId());
		SQLStmt.setIntAtName("norm", ts.getNormMthd().ordinal());
		SQLStmt.setStringAtName("info1", aux);
		SQLStmt.setStringAtName("info2", NO_OF_DIM_KEPT.toString());
		// loop over the missing values of the first column of X
		for (int i = 0; i < ts_mvIndexes.length; i++) {
			SQLStmt.setIntAtName("ts", ts_mvIndexes[i]);
			SQLStmt
					.setDoubleAtName("val", X.getEntry(ts_mvIndexes[i]
							/ ts.getGranularity(), 0));
			SQLStmt.executeUpdate();
		}
		// free the statement
		SQLStmt.close();

		// update the alignment code
		if (!ts.isAligned(AlignmentMethod.SVD)) {
			// Appends the SVD marker to the alignment code only once, so a repeated run does not
			// add it again.
			ts.setAlignmentCode(ts.getAlignmentCode()
					+ AlignmentMethod.getDeterminator(AlignmentMethod.SVD));
			ts.updateAlign(conn, ts.getAlignmentCode());
		}
		

		// commit changes
		conn.commit();
		
		// back to auto commit
		conn.setAutoCommit(true);
		
	}

	/**
	 * Process computes the missing places in the database using the SVD
	 * decomposition global
	 * 
	 * policy
	 * 
	 * @throws NotMatchingSizeException
	 * @throws IterationError
	 * @throws IndexOutOfMatrixBoundariesException
	 */
	@SuppressWarnings("unchecked")
	private void process0() throws IterationError, NotMatchingSizeException,
			IndexOutOfMatrixBoundariesException {

		// how many dimensions should be kept
		NO_OF_DIM_KEPT = (mostCorrelated.size() > 2) ? ts.getCat02() : 1;

		// compute the SVD
		SingularValueDecomposition svd = new SingularValueDecomposition(X);

		// get the singular values
		List<SVandIndex> svs = new ArrayList<SVandIndex>();
		for (int i = 0; i < svd.getS().colNum(); i++)
			svs.add(new SVandIndex(i, svd.getS().getEntry(i, i)));

		// sort them in decreasing order
		Comparator comp = Collections.reverseOrder();

		Collections.sort(svs, comp);

		// construct the processing dimension
		Matrix M = new Matrix(X.rowNum(), X.colNum());
		// Adds the NO_OF_DIM_KEPT largest singular components, which needs NO_OF_DIM_KEPT no
		// larger than the number of singular values.
		for (int i = 0; i < NO_OF_DIM_KEPT; i++)
			M = M.add(svd.getDimensionMatrix(svs.get(i).index));
		// compute the Frobenius norm
		double frobM = M.getFrobeniusNorm();
		// start the delta big
		double frobDelta = Double.MAX_VALUE;
		// how many iterations we already have done
		int k = 0;
		// Seeded so the first pass divides by the norm of the first approximation.
		double frobM1 = frobM;
		do {
			// copy the previous Frobenius norm
			frobM = frobM1;
			// loop over the missing values of the first column of X
			for (int i = 0; i < ts_mvIndexes.length; i++) {
				// Only missing cells of column 0 are overwritten; observed values and the other
				// columns are kept as they are on every pass.
				X.setEntry(ts_mvIndexes[i] / ts.getGranularity(), 0, M
						.getEntry(ts_mvIndexes[i] / ts.getGranularity(), 0));
			}
			// compute the new svd
			svd = new SingularValueDecomposition(X);

			// get the singular values
			svs = new ArrayList<SVandIndex>();
			for (int i = 0; i < svd.getS().colNum(); i++)
				svs.add(new SVandIndex(i, svd.getS().getEntry(i, i)));
			// sort them
			Collections.sort(svs, comp);

			// generate the update matrix
			Matrix M1 = new Matrix(X.rowNum(), X.colNum());
			for (int i = 0; i < NO_OF_DIM_KEPT; i++)
				M1 = M1.add(svd.getDimensionMatrix(svs.get(i).index));
			// compute the Frobenius norm
			frobM1 = M1.getFrobeniusNorm();

			// compute the specific delta
			frobDelta = M.subtract(M1).getFrobeniusNorm();

			// increment the k counter
			k++;

			// update M
			M = M1;

			// output some status
			logger.debug(k);
		} while (!(k > max_iter) && ((frobDelta / frobM) > threshold));
	}

	/**
	 * Process computes the missing places in the database using the SVD
	 * decomposition local
	 * 
	 * policy
	 * 
	 * @throws NotMatchingSizeException
	 * @throws IterationError
	 * @throws IndexOutOfMatrixBoundariesException
	 */
	@SuppressWarnings("unchecked")
	private void process1() throws IterationError, NotMatchingSizeException,
			IndexOutOfMatrixBoundariesException {

		// how many dimensions should be kept
		NO_OF_DIM_KEPT = 1;

		// compute the SVD
		SingularValueDecomposition svd = new SingularValueDecomposition(X);

		// get the singular values
		List<SVandIndex> svs = new ArrayList<SVandIndex>();
		for (int i = 0; i < svd.getS().colNum(); i++)
			svs.add(new SVandIndex(i, svd.getS().getEntry(i, i)));

		// sort them in decreasing order
		Comparator comp = Collections.reverseOrder();

		Collections.sort(svs, comp);

		// construct the processing dimension
		Matrix M = new Matrix(X.rowNum(), X.colNum());
		// The local policy always uses the single largest singular component.
		for (int i = 0; i < NO_OF_DIM_KEPT; i++)
			M = M.add(svd.getDimensionMatrix(svs.get(i).index));
		// compute the Frobenius norm
		double frobM = M.getFrobeniusNorm();
		// start the delta big
		double frobDelta = Double.MAX_VALUE;
		// how many iterations we already have done
		int k = 0;
		double frobM1 = frobM;
		do {
			// copy the previous Frobenius norm
			frobM = frobM1;
			// loop over the missing values of the first column of X
			for (int i = 0; i < ts_mvIndexes.length; i++) {
				X.setEntry(ts_mvIndexes[i] / ts.getGranularity(), 0, M
						.getEntry(ts_mvIndexes[i] / ts.getGranularity(), 0));
			}
			// compute the new svd
			svd = new SingularValueDecomposition(X);

			// get the singular values
			svs = new ArrayList<SVandIndex>();
			for (int i = 0; i < svd.getS().colNum(); i++)
				svs.add(new SVandIndex(i, svd.getS().getEntry(i, i)));
			// sort them
			Collections.sort(svs, comp);

			// generate the update matrix
			Matrix M1 = new Matrix(X.rowNum(), X.colNum());
			for (int i = 0; i < NO_OF_DIM_KEPT; i++)
				M1 = M1.add(svd.getDimensionMatrix(svs.get(i).index));
			// compute the Frobenius norm
			frobM1 = M1.getFrobeniusNorm();

			// compute the specific delta
			frobDelta = M.subtract(M1).getFrobeniusNorm();

			// increment the k counter
			k++;

			// update M
			M = M1;

			// output some status
			logger.debug(k);
		} while (!(k > max_iter) && ((frobDelta / frobM) > threshold));
	}

	/**
	 * Test routine to do the repair for all time series from a test set
	 * 
	 * @throws NotMatchingSizeException
	 * @throws IterationError
	 * @throws IndexOutOfMatrixBoundariesException
	 * @throws InterpolationException
	 * @throws SQLException
	 */

	public static void experiment11() throws SQLException, IterationError,
			NotMatchingSizeException, InterpolationException,
			IndexOutOfMatrixBoundariesException {
		// Picks categorized series whose alignment code is below 62, in id order, and repairs each
		// one; every SVDNew commits on its own.
		String query = "SELECT id,src_set,cat01,cat02 FROM series JOIN sets_series ON (src_series=id) WHERE cat01 IS NOT NULL and align < 62 ORDER BY id";
		OracleCallableStatement SQLStmt = (OracleCallableStatement) DBConnection
				.getConnection().prepareCall(query);
		OracleResultSet rs = (OracleResultSet) SQLStmt.executeQuery();
		while (rs.next()) {
			int series_id = rs.getInt("id");
			int set_id = rs.getInt("src_set");
			TimeSeries ts = new TimeSeries(series_id, new TSSet(set_id));
			logger.info(ts);
			new SVDNew(ts);
		}
		SQLStmt.close();
	}

	public static void main(String[] args) throws IterationError,
			NotMatchingSizeException, SQLException, InterpolationException,
			IndexOutOfMatrixBoundariesException {
		experiment11();
	}

}
