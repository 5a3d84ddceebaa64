/*
 * Opens one window that plots the original values of several time series together. While
 * collecting the series, getXYSeriesCollection also records the largest length × granularity among
 * them in lastTs, which the constructor then passes to the scrolling plot widget.
 */
package ifi.dbtg.ldbe.swt;

import ifi.dbtg.ldbe.misc.InterpolationException;
import ifi.dbtg.ldbe.svd.IndexOutOfMatrixBoundariesException;
import ifi.dbtg.ldbe.svd.IterationError;
import ifi.dbtg.ldbe.svd.NotMatchingSizeException;
import ifi.dbtg.ldbe.ts.TimeSeries;

import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.NumberAxis3D;
import org.jfree.chart.axis.TickUnitSource;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYSeriesCollection;

public class DisplayManagerSWT  {
	
	static final Logger logger = Logger.getLogger(DisplayManagerSWT.class);
	private ScrollableXYPlotComposite wdg;
	/**
	 * Starts at the smallest long so the first series always sets it; an empty array leaves it
	 * unchanged.
	 */
	private long lastTs = Long.MIN_VALUE;

	public XYSeriesCollection getXYSeriesCollection(TimeSeries[] tsarray) throws SQLException, IterationError, NotMatchingSizeException, InterpolationException, IndexOutOfMatrixBoundariesException {
		XYSeriesCollection collection = new XYSeriesCollection();		
		for (TimeSeries ts:tsarray) {
			// E.g. series with length 100 and granularity 5 (500) and with length 50 and
			// granularity 20 (1000) leave lastTs at 1000.
			if (ts.getLength().intValue()*ts.getGranularity().intValue() > lastTs) {
				lastTs = ts.getLength().intValue()*ts.getGranularity().intValue();
			}
			collection.addSeries(ts.getXYSeriesOriginal(0l));
		}	
		return collection;	
	}
	
	public DisplayManagerSWT(TimeSeries[] ts) throws SQLException, IterationError, NotMatchingSizeException, InterpolationException, IndexOutOfMatrixBoundariesException {
		NumberAxis xAxis, yAxis;		
		yAxis = new NumberAxis3D("Value");
		xAxis = new NumberAxis3D("Relative timestamp");		
		TickUnitSource units = NumberAxis.createIntegerTickUnits();	
		xAxis.setStandardTickUnits(units);		
		XYLineAndShapeRenderer renderer;		
		renderer = new XYLineAndShapeRenderer(true, false);
		Shell shell = new Shell(Display.getDefault());
		shell.setLayout(new FillLayout());		
		try {
			// Java evaluates arguments left to right, so getXYSeriesCollection has already updated
			// lastTs when lastTs is read.
			wdg = new ScrollableXYPlotComposite(shell,SWT.NULL, getXYSeriesCollection(ts), xAxis,yAxis,renderer, lastTs, new ArrayList<>());
		} catch (Exception e) {
			// Disposes the not-yet-opened window so a failed load leaves no empty shell behind.
			shell.dispose();
			throw e;
		}
		shell.setSize(wdg.getSize().x, wdg.getSize().y);	
		shell.open();
	}
	
	/**
	 * Closes this window unless its widget is already disposed, so repeated calls are harmless.
	 */
	public void dispose() {
		if (!wdg.isDisposed()) {
			wdg.getShell().dispose();
		}
	}
}
