/*
 * Opens the SWT chart windows on database test data and inspects the widgets they create. The
 * recovery test builds a ChartsManagerSWT for one series of set 99999 with six methods. It reads
 * each chart's dataset by title and checks the filled values, the deletion result, and that the
 * scroll and block sliders move every chart's axis. The display test draws two series of set 1 in
 * one chart. The last test presses the push buttons of both panels with nothing chosen. All shells
 * are closed after each test.
 */
package ifi.dbtg.ldbe.swt;

import static ifi.dbtg.ldbe.ts.AlignmentMethod.*;
import static org.junit.jupiter.api.Assertions.*;

import ifi.dbtg.ldbe.ts.AlignmentMethod;
import ifi.dbtg.ldbe.ts.TSSet;
import ifi.dbtg.ldbe.ts.TimeSeries;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Slider;
import org.jfree.data.xy.XYDataset;
import org.jfree.experimental.chart.swt.ChartComposite;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ChartWindowsTest {

	@AfterEach
	void close() throws InterruptedException {
		Widgets.closeShells();
	}

	@Test
	void recoverOpensAFilledChartPerMethodAndABrowseWindowScrollingThemAll() throws Exception {
		// The tenth series of set 99999, in series id order.
		TimeSeries ts = new TSSet(99999).getTSList().get(9);
		List<AlignmentMethod> methods = Arrays.asList(MIN_EVENTS, NN1_EVENTS, MEAN_EVENTS, LIN_INTERP_EVENTS, DELETE_EVENTS, SVD);
		new ChartsManagerSWT(ts, methods, true);
		Widgets.dispatch();

		List<ChartComposite> charts = Widgets.findInShells(ChartComposite.class);
		Map<String, XYDataset> data = new HashMap<String, XYDataset>();
		for (ChartComposite chart : charts) data.put(chart.getChart().getTitle().getText(), chart.getChart().getXYPlot().getDataset());
		// Seven charts: the original plus one per method, keyed by title.
		assertEquals(7, data.size());
		int length = ts.getLength();
		List<Integer> gaps = Arrays.asList(ts.getMVindexes());
		// Each filling method must give a value at all length slots; DELETE_EVENTS is checked
		// separately because it drops points.
		for (AlignmentMethod filled : Arrays.asList(MIN_EVENTS, NN1_EVENTS, MEAN_EVENTS, LIN_INTERP_EVENTS, SVD)) {
			assertEquals(length, data.get(filled.name()).getItemCount(0));
			for (int i = 0; i < length; i++) assertNotNull(data.get(filled.name()).getY(0, i), filled + " at " + i);
		}
		// The minimum over observed slots only, which MIN_EVENTS must place in every gap.
		double min = Double.MAX_VALUE;
		for (int i = 0; i < length; i++)
			if (!gaps.contains(i)) min = Math.min(min, data.get("Original").getYValue(0, i));
		// The stored SVD values, read back to compare with the chart.
		Double[] svd = ts.getFullData(0, SVD);
		for (int gap : gaps) {
			assertNull(data.get("Original").getY(0, gap));
			assertEquals(min, data.get("MIN_EVENTS").getYValue(0, gap), 1e-9);
			assertEquals(svd[gap], data.get("SVD").getYValue(0, gap), 1e-9);
		}
		assertTrue(ts.isAligned(SVD));
		assertEquals(5, data.get("SVD").getSeriesCount());
		XYDataset deleted = data.get("DELETE_EVENTS");
		// Deletion keeps length minus the number of gaps points, and no kept point lies at a gap's
		// x.
		assertEquals(length - gaps.size(), deleted.getItemCount(0));
		for (int i = 0; i < deleted.getItemCount(0); i++) assertFalse(gaps.contains((int) deleted.getXValue(0, i)));

		Slider scroll = null, blocks = null;
		// The slider inside a Group chooses the block; the other one scrolls.
		for (Slider slider : Widgets.findInShells(Slider.class))
			if (slider.getParent() instanceof Group) blocks = slider; else scroll = slider;
		scroll.setSelection(100);
		// setSelection fires no event, so the Selection listeners are called by hand.
		scroll.notifyListeners(SWT.Selection, new Event());
		Widgets.dispatch();
		// A scroll value of 100 puts every axis's lower bound at 98, two before the value.
		for (ChartComposite chart : charts) assertEquals(98, chart.getChart().getXYPlot().getDomainAxis().getLowerBound());
		blocks.setSelection(2);
		blocks.notifyListeners(SWT.Selection, new Event());
		Widgets.dispatch();
		int block = ts.getMVBlocks()[2];
		// Choosing block 2 moves the scroll slider to that block's start and every axis to two
		// before it.
		assertEquals(block, scroll.getSelection());
		for (ChartComposite chart : charts) assertEquals(block - 2, chart.getChart().getXYPlot().getDomainAxis().getLowerBound());
	}

	@Test
	void displayDrawsTheChosenSeriesInOneChart() throws Exception {
		List<TimeSeries> set = new TSSet(1).getTSList();
		new DisplayManagerSWT(new TimeSeries[] { set.get(0), set.get(1) });
		Widgets.dispatch();
		List<ChartComposite> charts = Widgets.findInShells(ChartComposite.class);
		assertEquals(1, charts.size());
		XYDataset data = charts.get(0).getChart().getXYPlot().getDataset();
		assertEquals(2, data.getSeriesCount());
		// Each series has 300 points; series 0 has a gap at 40 and a value at 41, and series 1 has
		// a gap at 41.
		assertEquals(300, data.getItemCount(0));
		assertEquals(300, data.getItemCount(1));
		assertNull(data.getY(0, 40));
		assertNotNull(data.getY(0, 41));
		assertNull(data.getY(1, 41));
	}

	@Test
	void recoverOrDisplayWithNothingChosenAsksForASeries() throws Exception {
		// Both panels are checked the same way, each on a fresh shell.
		for (Composite panel : new Composite[] { new RecoveryComposite(Widgets.shell(), SWT.NONE), new DisplayComposite(Widgets.shell(), SWT.NONE) }) {
			for (Button button : Widgets.find(panel, Button.class))
				if ((button.getStyle() & SWT.PUSH) != 0) button.notifyListeners(SWT.MouseDown, new Event());
			Label message = Widgets.find(panel, Label.class).stream()
					.filter(label -> label.getText().equals("Choose the Set and the Time Series")).findFirst().get();
			assertTrue(message.getVisible());
			// The prompt must be visible and shown in pure red.
			assertEquals(new RGB(255, 0, 0), message.getForeground().getRGB());
		}
	}
}
