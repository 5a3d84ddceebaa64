/*
 * Tests the svd package against database set 99999 and on matrices in memory. The batch repair run
 * by SVDNew.main must mark series 100001 to 100004 as SVD-aligned and write, for every gap, a
 * repaired value, a four-word info05_01 and the number of kept dimensions, while 100005 stays
 * unaligned. The report printed by SVDExtra.main is checked by counting its page breaks and
 * arrays. The remaining tests check that the decomposition and the sum of its components rebuild
 * the matrix, and that Matrix rejects mismatched sizes and out-of-range columns.
 */
package ifi.dbtg.ldbe.svd;

import static org.junit.jupiter.api.Assertions.*;

import ifi.dbtg.ldbe.db.DBConnection;
import ifi.dbtg.ldbe.ts.AlignmentMethod;
import ifi.dbtg.ldbe.ts.TSSet;
import ifi.dbtg.ldbe.ts.TimeSeries;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.jupiter.api.Test;

class SVDTest {

	@Test
	void batchRepairFillsTheGapsOfEachCategorisedSeriesByItsPolicy() throws Exception {
		// The batch writes its results to the database, which the loop below reads back.
		SVDNew.main(new String[0]);
		// 100001 and 100003 take the global policy keeping 2 dimensions, 100002 and 100004 the local one
		int[][] expected = { { 100001, 2 }, { 100002, 1 }, { 100003, 2 }, { 100004, 1 } };
		for (int[] series : expected) {
			TimeSeries ts = new TimeSeries(series[0], new TSSet(99999));
			// The SVD bit of the series' alignment code must be set.
			assertTrue(ts.isAligned(AlignmentMethod.SVD));
			PreparedStatement query = DBConnection.getConnection().prepareStatement(
					"SELECT val04, val05, info05_01, info05_02 FROM missing_value WHERE series_id=?");
			query.setInt(1, series[0]);
			ResultSet rows = query.executeQuery();
			// stored counts the gap rows; moved records whether any SVD value in val05 differs
			// from the interpolation in val04 by more than 1e-6.
			int stored = 0;
			boolean moved = false;
			while (rows.next()) {
				stored++;
				// the SVD starts from the linear interpolation and iterates away from it
				moved |= Math.abs(rows.getDouble("val05") - rows.getDouble("val04")) > 1e-6;
				assertEquals(4, rows.getString("info05_01").trim().split(" ").length);
				assertEquals(String.valueOf(series[1]), rows.getString("info05_02"));
			}
			query.close();
			// There must be exactly one missing_value row per gap index.
			assertEquals(ts.getMVindexes().length, stored);
			assertTrue(moved);
		}
		// A series outside the repair keeps its SVD bit clear.
		assertFalse(new TimeSeries(100005, new TSSet(99999)).isAligned(AlignmentMethod.SVD));
	}

	@Test
	void reportPrintsFiftyTwoPasses() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream report = new ByteArrayOutputStream();
		// System.out is swapped for a buffer and is restored in finally even if main throws.
		System.setOut(new PrintStream(report));
		try {
			SVDExtra.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		// split with limit -1 keeps trailing empty pieces, so the number of pieces minus one is
		// the number of \newpage markers, one per pass.
		assertEquals(52, report.toString().split("\\\\newpage", -1).length - 1);
		assertTrue(report.toString().contains("V_{100001} & V_{[1000"));
		// each pass opens five arrays: the names, X, U, S and V^T
		assertEquals(52 * 5, report.toString().split("\\\\begin\\{array\\}", -1).length - 1);
	}

	@Test
	void decompositionAndItsComponentsGiveTheMatrixBack() throws Exception {
		// A 4 by 3 matrix, so U has 4 rows and V^T has 3 columns.
		Matrix X = new Matrix(new double[][] { { 3, 7, 8 }, { 1, 2, 3 }, { 6, 3, 5 }, { 2, 0, 1 } });
		SingularValueDecomposition svd = new SingularValueDecomposition(X);
		// U S V^T must equal X within 1e-9 in the Frobenius norm.
		assertEquals(0, X.subtract(svd.getU().multiply(svd.getS()).multiply(svd.getVT())).getFrobeniusNorm(), 1e-9);
		Matrix sum = new Matrix(4, 3);
		// Adding the component of each diagonal entry of S must also rebuild X.
		for (int i = 0; i < svd.getS().colNum(); i++) sum = sum.add(svd.getDimensionMatrix(i));
		assertEquals(0, X.subtract(sum).getFrobeniusNorm(), 1e-9);
	}

	@Test
	void matrixOperationsRejectMismatchedSizesAndBadColumns() {
		Matrix wide = new Matrix(2, 3), tall = new Matrix(3, 2);
		assertThrows(NotMatchingSizeException.class, () -> wide.add(tall));
		assertThrows(NotMatchingSizeException.class, () -> wide.subtract(tall));
		// A 2 by 3 matrix cannot multiply itself because 3 columns meet 2 rows; 2 by 3 times 3 by
		// 2 gives 2 columns.
		assertThrows(NotMatchingSizeException.class, () -> wide.multiply(wide));
		assertDoesNotThrow(() -> assertEquals(2, wide.multiply(tall).colNum()));
		// Only columns 0 to 2 exist, and a column of length 3 does not fit 2 rows.
		assertThrows(IndexOutOfMatrixBoundariesException.class, () -> wide.getColumn(3));
		assertThrows(IndexOutOfMatrixBoundariesException.class, () -> wide.getColumn(-1));
		assertThrows(IndexOutOfMatrixBoundariesException.class, () -> wide.setColumn(3, new double[2]));
		assertThrows(NotMatchingSizeException.class, () -> wide.setColumn(0, new double[3]));
	}

	@Test
	void normIsTheLargestColumnSumAndTinyMatricesAreSeen() {
		Matrix m = new Matrix(new double[][] { { 1, -3 }, { 2, 4 } });
		// The absolute column sums are 1 + 2 = 3 and 3 + 4 = 7, so the norm is 7.
		assertEquals(7, m.norm());
		assertFalse(m.isTiny());
		// A diagonal entry of 1e-12 counts as tiny, and a non-square 2 by 3 matrix throws.
		assertTrue(new Matrix(new double[][] { { 1, 0 }, { 0, 1e-12 } }).isTiny());
		assertThrows(RuntimeException.class, () -> new Matrix(2, 3).isTiny());
	}
}
