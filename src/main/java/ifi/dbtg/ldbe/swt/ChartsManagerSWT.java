/*
 * Opens one chart window per chosen recovery method plus one browse window for a time series, and
 * closes the browse window on request. The constructor calls newChart for each method; newChart
 * fetches that method's XY data through the three-argument getXYSeriesCollection and appends its
 * chart to the shared plots list. The two-argument getXYSeriesCollection then supplies the
 * original values for the browse window. Because plots is filled before the browse widget is
 * built, that widget receives every method chart.
 */
package ifi.dbtg.ldbe.swt;

import ifi.dbtg.ldbe.misc.InterpolationException;
import ifi.dbtg.ldbe.svd.IndexOutOfMatrixBoundariesException;
import ifi.dbtg.ldbe.svd.IterationError;
import ifi.dbtg.ldbe.svd.NotMatchingSizeException;
import ifi.dbtg.ldbe.svd.SVDNew;
import ifi.dbtg.ldbe.ts.AlignmentMethod;
import ifi.dbtg.ldbe.ts.TimeSeries;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.NumberAxis3D;
import org.jfree.chart.axis.TickUnitSource;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.experimental.chart.swt.ChartComposite;
import org.jfree.ui.RectangleInsets;

public class ChartsManagerSWT  {
	
	static final Logger logger = Logger.getLogger(ChartsManagerSWT.class);
	private static final long serialVersionUID = 1L;
	private List<ChartComposite> plots; 
	static int sideWindowsSizeWidth = 400;
	static int sideWindowsSizeHeight = 300;
	private ScrollableXYPlotMVBrowseComposite wdg;
	
	/**
	 * Builds and opens one small chart window for a method and returns its shell so the caller can
	 * close it if a later step fails.
	 */
	private Shell newChart (AlignmentMethod mthd, TimeSeries ts, NumberAxis xAxis, NumberAxis yAxis, XYLineAndShapeRenderer renderer, boolean displayCorrelated) throws SQLException, IterationError, NotMatchingSizeException, InterpolationException, IndexOutOfMatrixBoundariesException {
		// An SVD series that is not yet aligned is first passed to a new SVDNew, before its XY
		// data are read.
		if ((mthd == AlignmentMethod.SVD) && 
			(!ts.isAligned(mthd))) {
			new SVDNew(ts);
		}

		// Correlated series are added only when the method is SVD and the checkbox was set; for
		// every other method the flag is ignored.
		XYSeriesCollection dataset = getXYSeriesCollection(ts,mthd, ((mthd == AlignmentMethod.SVD) && (displayCorrelated)));
		// The axes passed in are replaced here, so each method window gets its own axis objects
		// rather than the caller's.
		yAxis = new NumberAxis3D("Value");
		xAxis = new NumberAxis3D("Relative timestamp");		
		TickUnitSource units = NumberAxis.createIntegerTickUnits();	
		xAxis.setStandardTickUnits(units);
		// The last argument is the series length times its granularity, e.g. 100 × 5 = 500.
		XYPlotComposite xyPlot = new XYPlotComposite(dataset,xAxis,yAxis,renderer, ts.getLength().intValue()*ts.getGranularity().intValue());		
		JFreeChart chart = new JFreeChart(mthd.name(), JFreeChart.DEFAULT_TITLE_FONT, xyPlot, true);	      		
		chart.setPadding(new RectangleInsets(10.0, 10.0, 10.0, 10.0));			
		xyPlot.setRangePannable(false);
		xyPlot.setDomainPannable(false);
		
		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		shell.setLayout(new FillLayout());		
		shell.setSize(sideWindowsSizeWidth, sideWindowsSizeHeight);		
		ChartComposite cc = new ChartComposite(shell, SWT.NULL, chart, true);
		// Records the chart so the constructor can hand every method chart to the browse widget.
		plots.add(cc);
		shell.open();
		return shell;
	}
	
	/**
	 * Collects the original values of ts starting at 0 and, when asked, also the original values
	 * of each series getMostCorrel returns for the argument 4.
	 */
	public XYSeriesCollection getXYSeriesCollection(TimeSeries ts, boolean withMostCorrelated) throws SQLException, IterationError, NotMatchingSizeException, InterpolationException, IndexOutOfMatrixBoundariesException {
		XYSeriesCollection collection = new XYSeriesCollection();
		collection.addSeries(ts.getXYSeriesOriginal(0l));
		if (withMostCorrelated) {
			for (TimeSeries ts_cor:ts.getMostCorrel(4, AlignmentMethod.SVD, AlignmentMethod.LIN_INTERP_EVENTS)) {
				collection.addSeries(ts_cor.getXYSeriesOriginal(0l));
			}
		}
		return collection;	
	}
	
	/**
	 * Same as above, but ts is read through the given method, and correlated series are added only
	 * for SVD and read through linear interpolation.
	 */
	public XYSeriesCollection getXYSeriesCollection(TimeSeries ts, AlignmentMethod mthd, boolean withMostCorrelated) throws SQLException, IterationError, NotMatchingSizeException, InterpolationException, IndexOutOfMatrixBoundariesException {
		XYSeriesCollection collection = new XYSeriesCollection();
		collection.addSeries(ts.getXYSeries(0l, mthd));
		if ((mthd == AlignmentMethod.SVD) && (withMostCorrelated)) {
			for (TimeSeries ts_cor:ts.getMostCorrel(4, AlignmentMethod.SVD, AlignmentMethod.LIN_INTERP_EVENTS)) {
				collection.addSeries(ts_cor.getXYSeries(0l, AlignmentMethod.LIN_INTERP_EVENTS));
			}
		}
		return collection;
	}
	
	public ChartsManagerSWT (TimeSeries ts, List<AlignmentMethod> align_mthds, boolean displayCorrelated) 
					throws SQLException, IterationError, NotMatchingSizeException, InterpolationException, IndexOutOfMatrixBoundariesException {
		NumberAxis xAxis, yAxis;		
		yAxis = new NumberAxis3D("Value");
		xAxis = new NumberAxis3D("Relative timestamp");		
		TickUnitSource units = NumberAxis.createIntegerTickUnits();	
		xAxis.setStandardTickUnits(units);		
		XYLineAndShapeRenderer renderer, smallRenderer;		
		// the big graph
		renderer = new XYLineAndShapeRenderer(true, true);
		// the small graphs
		smallRenderer = new XYLineAndShapeRenderer(true, false);		
		// Must exist before newChart runs, since each call appends to it.
		plots = new ArrayList<ChartComposite>();
		List<Shell> shells = new ArrayList<Shell>();
		try {
			for (AlignmentMethod mthd:align_mthds) {
				shells.add(newChart(mthd, ts, xAxis, yAxis, smallRenderer, displayCorrelated));
			}
			Shell shell = new Shell(Display.getDefault());
			shells.add(shell);
			shell.setLayout(new FillLayout());
			// Only the original values go to the main window, together with the charts collected
			// in plots and the missing-value blocks of ts.
			wdg = new ScrollableXYPlotMVBrowseComposite(shell,SWT.NULL, getXYSeriesCollection(ts,false), xAxis,yAxis,renderer, ts.getLength().intValue()*ts.getGranularity().intValue(), plots, ts.getMVBlocks());
			shell.setSize(wdg.getSize().x, wdg.getSize().y);	
			shell.open();
		} catch (Exception e) {
			// the windows opened before the failure are closed again
			for (Shell opened : shells) opened.dispose();
			// Every shell opened so far, including the half-built browse window, has been disposed
			// before the exception reaches the caller.
			throw e;
		}
	}
	
	/**
	 * Closes the shell holding the browse widget unless that widget is already disposed; the
	 * method chart windows are separate shells.
	 */
	public void dispose() {
		if (!wdg.isDisposed()) {
			wdg.getShell().dispose();
		}
	}
}
