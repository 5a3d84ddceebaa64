/*
 * Lays out a chart panel above a row that holds a previous-block button, a horizontal scroll bar
 * and a next-block button, and wires all three to the chart's plot. The plot is handed the scroll
 * bar. Each change of the bar goes first to this plot and then to the plot of every side frame, so
 * all the charts scroll together. The two buttons call the plot's block-stepping methods.
 */
package ifi.dbtg.ldbe.charts;

import java.awt.BorderLayout;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.sql.SQLException;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollBar;

import org.jfree.chart.ChartFrame;
import org.jfree.chart.ChartPanel;

/**
 * The chart above a horizontal scroll bar that scrolls it together with the side frames' charts,
 * and two buttons stepping to the previous and the next missing-value block.
 */
public class ScrollableChartPane extends JPanel {

	private static final long serialVersionUID = 1L;

	public ScrollableChartPane(ChartPanel chartPanel, final List<ChartFrame> charts) throws SQLException {
		super(new BorderLayout());
		// The cast throws ClassCastException unless the chart was built with a ScrollableXYPlot.
		final ScrollableXYPlot plot = (ScrollableXYPlot) chartPanel.getChart().getPlot();
		JScrollBar scrollBar = new JScrollBar(JScrollBar.HORIZONTAL);
		plot.setScrollBar(scrollBar);
		scrollBar.addAdjustmentListener(new AdjustmentListener() {
			public void adjustmentValueChanged(AdjustmentEvent e) {
				plot.scrollBarValueChanged(e);
				// The plot of every side frame must implement ScrollablePlot, or the cast in this
				// loop fails on the first scroll.
				for (ChartFrame frame : charts)
					((ScrollablePlot) frame.getChartPanel().getChart().getPlot()).scrollBarValueChanged(e);
			}
		});

		JButton prev = new JButton("<< Previous block");
		prev.addActionListener(e -> plot.gotoPrevMVBlock());
		JButton next = new JButton("Next block >>");
		next.addActionListener(e -> plot.gotoNextMVBlock());

		JPanel controls = new JPanel(new BorderLayout());
		controls.add(prev, BorderLayout.WEST);
		controls.add(scrollBar, BorderLayout.CENTER);
		controls.add(next, BorderLayout.EAST);
		add(chartPanel, BorderLayout.CENTER);
		add(controls, BorderLayout.SOUTH);
	}
}
