/*
 * A chart panel that draws a dataset as an XYPlotComposite, with a slider underneath that moves
 * the visible window along the time axis. Mouse panning is switched off, so moving the window is
 * left to the slider and to calls from outside. Each slider move goes through setRange, which
 * shifts this chart and, on the UI thread, each still-live chart in the shared plots list, so the
 * linked plots move together. When this panel is disposed, it closes the shells of those linked
 * plots.
 */
package ifi.dbtg.ldbe.swt;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Slider;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYDataset;
import org.jfree.experimental.chart.swt.ChartComposite;
import org.jfree.ui.RectangleInsets;

public class ScrollableXYPlotComposite extends Composite {
	private ChartComposite cc = null;
	private Slider slider = null;
	/**
	 * Charts that are scrolled along with this one and closed when this one is disposed.
	 */
	private List<ChartComposite> plots;
	/**
	 * Also used, cast to int, as the slider maximum, so the slider runs from zero up to the last
	 * timestamp.
	 */
	private long lastTimestamp;
	
	public ScrollableXYPlotComposite(Composite parent, int style, XYDataset dataset, ValueAxis domainAxis, ValueAxis rangeAxis, XYLineAndShapeRenderer renderer, long lastTimestamp, List<ChartComposite> plots) {
		super(parent, style);
		this.lastTimestamp = lastTimestamp;
		this.plots = plots;
		XYPlotComposite xyPlot = new XYPlotComposite(dataset, domainAxis, rangeAxis, renderer, lastTimestamp);
		xyPlot.setRangePannable(false);
		xyPlot.setDomainPannable(false);
		initialize(xyPlot);
	}

	private void initialize(XYPlotComposite xyPlot) {
		setLayout(new GridLayout());
		setSize(new Point(625, 510));
		JFreeChart chart = new JFreeChart("Original", JFreeChart.DEFAULT_TITLE_FONT, xyPlot, true);
		chart.setPadding(new RectangleInsets(10, 10, 10, 10));
		cc = new ChartComposite(this, SWT.BORDER, chart, true);
		cc.setBounds(10, 10, 600, 450);
		cc.setLayoutData(new GridData(GridData.FILL_BOTH));
		slider = new Slider(this, SWT.BORDER);
		// The default slider minimum of zero stays, so each slider position maps directly to a
		// timestamp.
		slider.setMaximum((int)lastTimestamp);
		slider.setBounds(10, 460, 600, 15);
		slider.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		slider.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				setRange(slider.getSelection());
			}
		});
		addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(DisposeEvent event) {
				// With an empty list nothing is scheduled.
				if(plots.size() > 0) {
					new Thread(new Runnable() {
						public void run() {
							// The work ends up on the UI thread through asyncExec, so the linked
							// shells close after the current dispose event has finished.
							Display.getDefault().asyncExec(new Runnable() {
								public void run() {
									for(ChartComposite cc : plots) {
										if(!cc.isDisposed())
											cc.getShell().dispose();
									}
								}
							});
						}
					}).start();
				}				
			}
			
		});
		cc.forceRedraw();	
	}
	
	/**
	 * Moves only the thumb: a programmatic setSelection does not fire the selection listener, so
	 * callers also call setRange to move the charts.
	 */
	public void setSlider(int value) {
		slider.setSelection(value);
	}

	/**
	 * Shifts every chart to the same window start, two below the given value; for example, slider
	 * position 100 sets the range to 98 on this chart and on each undisposed linked chart.
	 */
	public void setRange(int value) {
		((XYPlotComposite)cc.getChart().getPlot()).setRange(value - 2);
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				for(ChartComposite cc : plots) {
					if(!cc.isDisposed()) {
						((XYPlotComposite)cc.getChart().getPlot()).setRange(value - 2);
					}
				}
			}
		});
	}

}
