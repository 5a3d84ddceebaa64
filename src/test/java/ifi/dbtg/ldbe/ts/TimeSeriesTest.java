/*
 * Tests TimeSeries on database set 1 and on a temporary set built inside one test. It checks a
 * sample series' length, granularity, gap indexes and gap block starts, and that the base fills
 * are stored once and fill every gap. It also covers the bits of the alignment code, the ranking
 * by correlation, both forms of Pearson's coefficient, the deletion of gap points, and linear
 * interpolation. A gap index divided by the granularity of 5 gives its slot, so index 205 is slot
 * 41.
 */
package ifi.dbtg.ldbe.ts;

import static ifi.dbtg.ldbe.ts.AlignmentMethod.*;
import static org.junit.jupiter.api.Assertions.*;

import ifi.dbtg.ldbe.db.DBConnection;
import ifi.dbtg.ldbe.misc.InterpolationException;

import java.sql.Statement;
import java.util.List;

import org.jfree.data.xy.XYSeries;
import org.junit.jupiter.api.Test;

class TimeSeriesTest {

	@Test
	void sampleSeriesReportsItsLengthGranularityAndGaps() throws Exception {
		TimeSeries ts = new TimeSeries(1001, new TSSet(1));
		assertEquals(300, ts.getLength());
		assertEquals(5, ts.getGranularity());
		// Indexes step by the granularity of 5, and a block keeps the first index of each run of
		// consecutive gaps, so 500 and 505 give 500, and 1050 to 1070 give 1050.
		assertArrayEquals(new Integer[] { 200, 500, 505, 800, 805, 810, 1050, 1055, 1060, 1065, 1070 }, ts.getMVindexes());
		assertArrayEquals(new Integer[] { 200, 500, 800, 1050 }, ts.getMVBlocks());
	}

	@Test
	void baseFillsAreStoredOnceAndFillEveryGap() throws Exception {
		TimeSeries ts = new TimeSeries(1002, new TSSet(1));
		// Called twice to check that the second call adds no duplicate fills.
		ts.addMVBase4Methods();
		ts.addMVBase4Methods();
		// A fresh object reads back code 30, the bits 2, 4, 8 and 16 of the four base methods.
		assertEquals(30, new TimeSeries(1002, new TSSet(1)).getAlignmentCode());

		XYSeries original = ts.getXYSeriesOriginal(0);
		double[] d = new double[original.getItemCount()];
		double min = Double.MAX_VALUE, sum = 0;
		int observed = 0;
		// Minimum, sum and count cover observed slots only, and d keeps 0 at each gap.
		for (int i = 0; i < d.length; i++) {
			if (original.getY(i) == null) continue;
			d[i] = original.getY(i).doubleValue();
			min = Math.min(min, d[i]);
			sum += d[i];
			observed++;
		}
		Double[] mins = ts.getFullData(0, MIN_EVENTS), means = ts.getFullData(0, MEAN_EVENTS);
		Double[] nn = ts.getFullData(0, NN1_EVENTS), lin = ts.getFullData(0, LIN_INTERP_EVENTS);
		for (int i = 0; i < d.length; i++) {
			assertNotNull(mins[i]);
			assertNotNull(means[i]);
			assertNotNull(nn[i]);
			assertNotNull(lin[i]);
		}
		for (Integer gap : ts.getMVindexes()) {
			// gap / 5 turns a gap index into its slot.
			assertEquals(min, mins[gap / 5], 1e-9);
			assertEquals(sum / observed, means[gap / 5], 1e-9);
		}
		// gap of one slot: 41
		assertEquals(Math.min(d[40], d[42]), nn[41], 1e-9);
		// The linear fill of a one-slot gap is the mean of its two neighbours.
		assertEquals((d[40] + d[42]) / 2, lin[41], 1e-9);
		// gap of two slots: 101 and 102
		assertEquals(d[100], nn[101], 1e-9);
		assertEquals(d[103], nn[102], 1e-9);
		// The first slot of a two-slot gap lies one third of the way from d[100] to d[103].
		assertEquals(d[100] + (d[103] - d[100]) / 3, lin[101], 1e-9);
		// gap of three slots: 161 to 163
		assertEquals(d[160], nn[161], 1e-9);
		// The middle slot is equally far from both ends, so it takes the smaller neighbour.
		assertEquals(Math.min(d[160], d[164]), nn[162], 1e-9);
		assertEquals(d[164], nn[163], 1e-9);
		assertEquals((d[160] + d[164]) / 2, lin[162], 1e-9);
	}

	@Test
	void alignmentCodeHoldsOneBitPerMethod() throws Exception {
		assertEquals(30, getDeterminator(MIN_EVENTS) + getDeterminator(MEAN_EVENTS) + getDeterminator(NN1_EVENTS)
				+ getDeterminator(LIN_INTERP_EVENTS));
		// Adding SVD's bit 32 gives 62.
		assertEquals(62, 30 + getDeterminator(SVD));
		TimeSeries ts = new TimeSeries(1003, new TSSet(1));
		ts.setAlignmentCode(30);
		assertTrue(ts.isAligned(MIN_EVENTS));
		// Code 30 lacks bit 32, so SVD counts as not aligned.
		assertFalse(ts.isAligned(SVD));
		ts.setAlignmentCode(62);
		assertTrue(ts.isAligned(SVD));
	}

	@Test
	void mostCorrelatedAreRankedByPearsonAfterTheShift() throws Exception {
		TimeSeries ts = new TSSet(1).getTSList().get(0);
		// The top ten are asked of set 1's six series; five come back, and the series itself is
		// left out.
		List<TimeSeries> ranking = ts.getMostCorrel(10, LIN_INTERP_EVENTS, LIN_INTERP_EVENTS);
		assertEquals(5, ranking.size());
		assertFalse(ranking.contains(ts));
		// The ranking must be strictly decreasing by pearsonOPT.
		for (int i = 1; i < ranking.size(); i++)
			assertTrue(TimeSeries.pearsonOPT(ts, ranking.get(i - 1), LIN_INTERP_EVENTS, LIN_INTERP_EVENTS)
					> TimeSeries.pearsonOPT(ts, ranking.get(i), LIN_INTERP_EVENTS, LIN_INTERP_EVENTS));
		// The last argument skips that many ranks: 2 gives ranks 2 and 3, and 4 gives only rank 4
		// because just five exist.
		assertEquals(ranking.subList(2, 4), ts.getMostCorrel(2, LIN_INTERP_EVENTS, LIN_INTERP_EVENTS, 2));
		assertEquals(ranking.subList(4, 5), ts.getMostCorrel(2, LIN_INTERP_EVENTS, LIN_INTERP_EVENTS, 4));
	}

	@Test
	void bothPearsonFormsGiveTheCoefficient() throws Exception {
		List<TimeSeries> set = new TSSet(1).getTSList();
		TimeSeries a = set.get(0), b = set.get(1);
		// A series paired with itself gives 1 in both forms.
		assertEquals(1, TimeSeries.pearson(a, a, LIN_INTERP_EVENTS), 1e-9);
		assertEquals(1, TimeSeries.pearsonOPT(a, a, LIN_INTERP_EVENTS, LIN_INTERP_EVENTS), 1e-9);
		double r = TimeSeries.pearson(a, b, LIN_INTERP_EVENTS);
		assertTrue(Math.abs(r) < 1);
		assertEquals(r, TimeSeries.pearsonOPT(a, b, LIN_INTERP_EVENTS, LIN_INTERP_EVENTS), 1e-9);
	}

	@Test
	void deletionDropsTheGapPointsOfAShiftedSeries() throws Exception {
		TimeSeries ts = new TimeSeries(1005, new TSSet(1));
		// Series 1005 with a shift of 5 and deletion keeps only observed points.
		XYSeries deleted = ts.getXYSeries(5, DELETE_EVENTS);
		assertEquals(ts.getLength() - ts.getMVindexes().length, deleted.getItemCount());
		for (int i = 0; i < deleted.getItemCount(); i++) assertNotNull(deleted.getY(i));
	}

	@Test
	void correlationLeavesOutAConstantSeriesAndReadsALongerOneOverTheSameSpan() throws Exception {
		Statement sql = DBConnection.getConnection().createStatement();
		// set 4242: series 1006, a constant series 4201 and 4202, which is 1006 followed by 100 more slots
		sql.execute("INSERT INTO sets VALUES (4242, 'Check', 5, 0);"
				+ "INSERT INTO series (id, granul, norm, dt_fst, dt_lst, label01, cat02, cat04) SELECT k, 5, 0, timestamp '2010-01-01',"
				+ " timestamp '2010-01-01' + (CASE k WHEN 4201 THEN 299 ELSE 399 END) * 5 * interval '1 minute', 'Check', 2, 0 FROM generate_series(4201, 4202) k;"
				+ "INSERT INTO sets_series VALUES (4242, 1006), (4242, 4201), (4242, 4202);"
				+ "INSERT INTO observation SELECT 4201, i * 5, 0 FROM generate_series(0, 299) i;"
				+ "INSERT INTO observation SELECT 4202, ts, val FROM observation WHERE series_id = 1006;"
				+ "INSERT INTO observation SELECT 4202, i * 5, 50 + i FROM generate_series(300, 399) i");
		// finally deletes the rows from missing_value first and the sets row last, so nothing of
		// set 4242 is left even on failure.
		try {
			TimeSeries ts = new TimeSeries(1006, new TSSet(4242));
			// Only 4202 ranks: the constant series 4201 has no deviation and is left out, and
			// 4202's extra 100 slots are not read, so its coefficient is exactly 1.
			List<TimeSeries> ranking = ts.getMostCorrel(2, LIN_INTERP_EVENTS, LIN_INTERP_EVENTS);
			assertEquals(List.of(4202), ranking.stream().map(TimeSeries::getId).toList());
			// An offset of 0 gives the same list.
			assertEquals(ranking, ts.getMostCorrel(2, LIN_INTERP_EVENTS, LIN_INTERP_EVENTS, 0));
			assertEquals(1, TimeSeries.pearson(ts, ranking.get(0), LIN_INTERP_EVENTS), 1e-9);
		} finally {
			sql.execute("DELETE FROM missing_value WHERE series_id > 4200 AND series_id < 4203;"
					+ "DELETE FROM observation WHERE series_id > 4200 AND series_id < 4203;"
					+ "DELETE FROM sets_series WHERE src_set = 4242;"
					+ "DELETE FROM series WHERE id > 4200 AND id < 4203;"
					+ "DELETE FROM sets WHERE id = 4242");
			sql.close();
		}
	}

	@Test
	void interpolationFollowsTheLineAndFailsOnAVerticalOne() {
		// The line through (0, 2) and (20, 6) at x 10 gives 2 + 4 * 10 / 20 = 4.
		assertDoesNotThrow(() -> assertEquals(4, TimeSeries.getInterp(0, 2, 20, 6, 10), 1e-12));
		// Both points at x 5 make a vertical line, so InterpolationException is thrown.
		assertThrows(InterpolationException.class, () -> TimeSeries.getInterp(5, 1, 5, 3, 7));
	}
}
