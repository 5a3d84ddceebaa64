/*
 * Builds a matrix for one target series and prints its singular value decomposition as LaTeX to
 * standard output. Column 0 of X holds the target's SVD-aligned data and each further column holds
 * one correlated series' data, aligned by linear interpolation between events. The constructor
 * runs 52 passes; each pass fetches four correlated series for pass index i, rebuilds X with
 * createMatrix, then process decomposes X, sorts the singular values and prints X = U S VT.
 * createMatrix must run before process, since process reads both X and mostCorrelated.
 */
package ifi.dbtg.ldbe.svd;

import ifi.dbtg.ldbe.misc.InterpolationException;
import ifi.dbtg.ldbe.ts.AlignmentMethod;
import ifi.dbtg.ldbe.ts.TSSet;
import ifi.dbtg.ldbe.ts.TimeSeries;

import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.log4j.Logger;

public class SVDExtra {
	public static String decimalFormat = "#0.000";

	/**
	 * Pairs a singular value with its position on the diagonal of S; compareTo orders by value,
	 * and toString formats with decimalFormat, so 1.23456 prints as "1.235".
	 */
	class SVandIndex implements Comparable {
		int index;
		Double value;

		SVandIndex(int index, double value) {
			this.index = index;
			this.value = value;
		}

		public String toString() {
			return (new DecimalFormat(decimalFormat).format(this.value));
		}

		public int compareTo(Object arg0) {
			return value.compareTo(((SVandIndex) arg0).value);
		}
	}

	static final Logger logger = Logger.getLogger(SVDExtra.class);

	private static String SQLQueryUpdSVD = "UPDATE missing_value SET val05=:val,info05=:info WHERE series_id=:id AND ts=:ts AND norm=:norm";

	private TimeSeries ts;

	private List<TimeSeries> mostCorrelated;

	private Object[] objects;

	private Matrix X;

	private Integer[] ts_mvIndexes;

	private void createMatrix() throws SQLException, InterpolationException,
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

	public SVDExtra(TimeSeries ts) throws SQLException, InterpolationException,
			IterationError, NotMatchingSizeException,
			IndexOutOfMatrixBoundariesException {

		this.ts = ts;
		// Each pass overwrites mostCorrelated and X, so after the loop only the last pass's data
		// remains; the printed output covers all 52 passes.
		for (int i = 0; i < 52; i++) {
			mostCorrelated = ts.getMostCorrel(4, AlignmentMethod.SVD,
					AlignmentMethod.LIN_INTERP_EVENTS, i);

			createMatrix();
			process();
		}

	}

	private void process() throws IterationError, NotMatchingSizeException,
			IndexOutOfMatrixBoundariesException {

		// compute the SVD
		SingularValueDecomposition svd = new SingularValueDecomposition(X);

		// get the singular values
		List<SVandIndex> svs = new ArrayList<SVandIndex>();
		for (int i = 0; i < svd.getS().colNum(); i++)
			svs.add(new SVandIndex(i, svd.getS().getEntry(i, i)));

		// sort them in decreasing order
		Comparator comp = Collections.reverseOrder();

		// Collections.reverseOrder on these Comparable pairs sorts descending, so values 3.1, 0.2,
		// 5.0 end up as 5.0, 3.1, 0.2.
		Collections.sort(svs, comp);

		// Reads entries 0 to 3 of mostCorrelated, so fewer than four series throws; those series
		// print through their toString.
		System.out.println("\\newpage" + "$\\left[ \\begin{array}{rrrrr}"
				+ "V_{100001} & V_{" + mostCorrelated.get(0) + "} & V_{"
				+ mostCorrelated.get(1) + "} & V_{" + mostCorrelated.get(2)
				+ "} & V_{" + mostCorrelated.get(3) + "}"
				+ "\\end{array} \\right]=" + "\\left[ \\begin{array}{rrrrr}"
				+ X.toString(true) + " \\end{array} \\right]=$" + "\\\\[2mm]$"
				+ "\\left[ \\begin{array}{rrrrr}"
				+ svd.getU().toString(true) + " \\end{array} \\right]"
				+ "\\left[ \\begin{array}{rrrrr}"
				+ svd.getS().toString(true) + " \\end{array} \\right]"
				+ "\\left[ \\begin{array}{rrrrr}"
				+ svd.getVT().toString(true) + " \\end{array} \\right]" + ".$" + "\n\n");
	}

	public static void main(String[] args) throws SQLException, IterationError,
			NotMatchingSizeException, InterpolationException,
			IndexOutOfMatrixBoundariesException {
		TimeSeries ts = new TimeSeries(100001, new TSSet(99999));
		new SVDExtra(ts);
	}

}
