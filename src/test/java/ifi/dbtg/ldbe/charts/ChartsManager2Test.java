/*
 * Drives a ChartsManager2 window for series 1004 with two alignment methods, using the database
 * test data. It collects the main chart's plot and the plots of every displayable ChartFrame, then
 * checks that moving the scroll bar shifts all their domain axes. It then clicks the next and
 * previous buttons to check that they step through the gap blocks and wrap at both ends. The
 * window is disposed in finally, so a failure leaves no frame open.
 */
package ifi.dbtg.ldbe.charts;

import static ifi.dbtg.ldbe.ts.AlignmentMethod.*;
import static org.junit.jupiter.api.Assertions.*;

import ifi.dbtg.ldbe.swt.Widgets;
import ifi.dbtg.ldbe.ts.TSSet;
import ifi.dbtg.ldbe.ts.TimeSeries;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JScrollBar;

import org.jfree.chart.ChartFrame;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.plot.XYPlot;
import org.junit.jupiter.api.Test;

class ChartsManager2Test {

	@Test
	void scrollBarMovesEveryChartAndButtonsStepThroughTheGapBlocks() throws Exception {
		TimeSeries ts = new TimeSeries(1004, new TSSet(1));
		ChartsManager2 window = new ChartsManager2(ts, Arrays.asList(MIN_EVENTS, LIN_INTERP_EVENTS));
		try {
			List<XYPlot> plots = new ArrayList<XYPlot>();
			plots.add(Widgets.find(window.getContentPane(), ChartPanel.class).get(0).getChart().getXYPlot());
			for (Frame frame : Frame.getFrames())
				if (frame instanceof ChartFrame && frame.isDisplayable()) plots.add(((ChartFrame) frame).getChartPanel().getChart().getXYPlot());
			// One main chart plus, by this count, one side frame for each of the two methods.
			assertEquals(3, plots.size());
			JScrollBar bar = Widgets.find(window.getContentPane(), JScrollBar.class).get(0);
			bar.setValue(100);
			for (XYPlot plot : plots) assertEquals(100, plot.getDomainAxis().getLowerBound());

			JButton previous = null, next = null;
			for (JButton button : Widgets.find(window.getContentPane(), JButton.class))
				if ("<< Previous block".equals(button.getText())) previous = button;
				else if ("Next block >>".equals(button.getText())) next = button;
			Integer[] blocks = ts.getMVBlocks();
			for (int block : blocks) {
				next.doClick();
				// Each click moves the bar to two slots before the block start, so a block at 200
				// gives 198.
				assertEquals(block - 2, bar.getValue());
			}
			// One click past the last block wraps to the first.
			next.doClick();
			assertEquals(blocks[0] - 2, bar.getValue());
			// From the first block, previous wraps to the last block, and every plot follows the
			// bar.
			previous.doClick();
			assertEquals(blocks[blocks.length - 1] - 2, bar.getValue());
			for (XYPlot plot : plots) assertEquals(blocks[blocks.length - 1] - 2, plot.getDomainAxis().getLowerBound());
		} finally {
			window.dispose();
		}
	}
}
