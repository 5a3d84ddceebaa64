/*
 * Shows a time series in several Swing windows: a scrollable main chart of the original values,
 * plus one side chart per alignment method. The constructor builds the main plot, then calls
 * newChart for each method, and each side frame is added to the shared charts list. That list goes
 * to ScrollableChartPane together with the main panel, so the side frames must all exist before
 * the main frame is built. dispose closes every side frame with the main one, and closing the main
 * window triggers that dispose.
 */
package ifi.dbtg.ldbe.charts;

import ifi.dbtg.ldbe.misc.InterpolationException;
import ifi.dbtg.ldbe.svd.IndexOutOfMatrixBoundariesException;
import ifi.dbtg.ldbe.svd.IterationError;
import ifi.dbtg.ldbe.svd.NotMatchingSizeException;
import ifi.dbtg.ldbe.svd.SVDNew;
import ifi.dbtg.ldbe.ts.AlignmentMethod;
import ifi.dbtg.ldbe.ts.TimeSeries;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFrame;

import org.apache.log4j.Logger;
import org.jfree.chart.ChartFrame;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.NumberAxis3D;
import org.jfree.chart.axis.TickUnitSource;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYSeriesCollection;

public class ChartsManager2 extends JFrame {

	static final Logger logger = Logger.getLogger(ChartsManager2.class);
	
	private static final long serialVersionUID = 1L;

	private List<ChartFrame> charts = new ArrayList<ChartFrame>();

	static int sideWindowsSizeWidth = 400;
	static int sideWindowsSizeHeight = 300;

	/**
	 * opens a side window with the chart of the series aligned by the given method
	 * @throws IndexOutOfMatrixBoundariesException 
	 * @throws InterpolationException 
	 * @throws NotMatchingSizeException 
	 * @throws IterationError 
	 */
	private void newChart(AlignmentMethod mthd,TimeSeries ts) throws SQLException, IterationError, NotMatchingSizeException, InterpolationException, IndexOutOfMatrixBoundariesException{
		NumberAxis yAxis = new NumberAxis3D("Value");
		NumberAxis xAxis = new NumberAxis3D("Relative timestamp");
		TickUnitSource units = NumberAxis.createIntegerTickUnits();
		xAxis.setStandardTickUnits(units);

		XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(true, false);

		// For SVD, an SVDNew is built from the series first when the series is not yet aligned by
		// that method; the instance is not kept.
		if (mthd == AlignmentMethod.SVD && !ts.isAligned(mthd)){
			new SVDNew(ts);
		}
		XYSeriesCollection dataset = getXYSeriesCollection(ts,mthd);
		// The last timestamp is length times granularity, e.g. 100 points at granularity 5 give
		// 500; ScrollableXYPlot uses it only for a JDBCXYDataset, so with this XYSeriesCollection
		// the bound comes from the data instead.
		ScrollableXYPlot xyPlot = new ScrollableXYPlot(dataset, xAxis, yAxis, renderer, ts.getLength().intValue() * ts.getGranularity().intValue());
		JFreeChart chart = new JFreeChart(mthd.name(), JFreeChart.DEFAULT_TITLE_FONT, xyPlot, true);
		xyPlot.setRangePannable(false);
		xyPlot.setDomainPannable(false);

		ChartFrame frame = new ChartFrame(mthd.name(), chart);

		frame.pack();
		frame.setVisible(true);
		frame.setSize(sideWindowsSizeWidth, sideWindowsSizeHeight);
		// Frames are tiled in rows of three using the count before this one is added, e.g. the
		// fifth chart (size 4) goes to x=400, y=300.
		frame.setLocation(charts.size() % 3 * sideWindowsSizeWidth, charts.size() / 3 * sideWindowsSizeHeight);

		// Registering the frame here lets the next call place itself after it and lets dispose
		// close it.
		charts.add(frame);
	}

	/**
	 * a level of abstraction so that there is a unique method for creating a xyseriesCollection
	 * @return
	 * @throws IndexOutOfMatrixBoundariesException 
	 * @throws InterpolationException 
	 * @throws NotMatchingSizeException 
	 * @throws SQLException 
	 * @throws IterationError 
	 */
	public XYSeriesCollection getXYSeriesCollection(TimeSeries ts) throws SQLException, IterationError, NotMatchingSizeException, InterpolationException, IndexOutOfMatrixBoundariesException{
		XYSeriesCollection collection = new XYSeriesCollection();
		collection.addSeries(ts.getXYSeriesOriginal(0L));
		return collection;
	}

	/**
	 * For SVD the chart also gets the series returned by getMostCorrel with a count of 4, each
	 * drawn with its LIN_INTERP_EVENTS alignment so they can be compared with the SVD result.
	 */
	public XYSeriesCollection getXYSeriesCollection(TimeSeries ts,AlignmentMethod mthd) throws SQLException, IterationError, NotMatchingSizeException, InterpolationException, IndexOutOfMatrixBoundariesException{
		XYSeriesCollection collection = new XYSeriesCollection();
		collection.addSeries(ts.getXYSeries(0L, mthd));
		if (mthd == AlignmentMethod.SVD) {
			for (TimeSeries ts_cor : ts.getMostCorrel(4, AlignmentMethod.SVD, AlignmentMethod.LIN_INTERP_EVENTS)) {
				collection.addSeries(ts_cor.getXYSeries(0L, AlignmentMethod.LIN_INTERP_EVENTS));
			}
		} 
		return collection;
	}


	/**
	 * @param ts Time series
	 * @param align_mthds Methods of alignment computed
	 * @throws NotMatchingSizeException 
	 * @throws IterationError 
	 * @throws InterpolationException 
	 * @throws IndexOutOfMatrixBoundariesException 
	 *
	 */
	public ChartsManager2(TimeSeries ts,List<AlignmentMethod> align_mthds) throws SQLException, IterationError, NotMatchingSizeException, InterpolationException, IndexOutOfMatrixBoundariesException {
		NumberAxis yAxis = new NumberAxis3D("Value");
		NumberAxis xAxis = new NumberAxis3D("Relative timestamp");
		TickUnitSource units = NumberAxis.createIntegerTickUnits();
		xAxis.setStandardTickUnits(units);

		// Unlike the line-only side charts, the main chart draws shapes at each point as well.
		XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(true, true);
		ScrollableXYPlot xyPlot = new ScrollableXYPlot(getXYSeriesCollection(ts), xAxis, yAxis, renderer, ts.getLength().intValue() * ts.getGranularity().intValue());
		// Only the main plot gets the missing-value block positions, so only it can jump between
		// blocks.
		xyPlot.setMVBlocksList(Arrays.asList(ts.getMVBlocks()));
		JFreeChart chart = new JFreeChart("Original", JFreeChart.DEFAULT_TITLE_FONT, xyPlot, true);

		// Exceptions from newChart leave the constructor before the main frame is set up.
		for (AlignmentMethod mthd : align_mthds){
			newChart(mthd,ts);
		}

		ChartPanel chartPanel = new ChartPanel(chart);

		try {
			// An SQLException here is printed, and this frame closes with its side frames.
			ScrollableChartPane scrollableChartPane = new ScrollableChartPane(chartPanel, charts);
			setContentPane(scrollableChartPane);
			setSize(2 * sideWindowsSizeWidth, 2 * sideWindowsSizeHeight);
			setLocation(600, 0);
			setVisible(true);
			setResizable(false);
			// The listener is added last, after the frame is shown.
			addWindowListener(new CloseListener());
		} catch (SQLException e) {
			e.printStackTrace();
			dispose();
		}
	}

	/**
	 * Closing the main window goes through the overridden dispose, so all side frames close too.
	 */
	private class CloseListener extends WindowAdapter {	
		@Override
		public void windowClosing(WindowEvent e) {
			// close all clones of the plot
			ChartsManager2.this.dispose();
		}
	}

	/**
	 * close all charts opened
	 */
	@Override
	public void dispose() {
		for (ChartFrame f : charts) {
			f.dispose();
		}
		super.dispose();
	}
}
