package ifi.dbtg.ldbe.swt;

import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYDataset;

public class XYPlotComposite extends XYPlot {
	
	private static final long serialVersionUID = 1L;
	// What the default time span is on the domain axis (horizontal)
	private static final int valueSpan = 288;

	public XYPlotComposite(XYDataset dataset, ValueAxis domainAxis,
			ValueAxis rangeAxis, XYLineAndShapeRenderer renderer,
			long lastTimestamp) {
		// lastTimestamp is accepted but not used. The view always starts at domain value 0.
		super(dataset, domainAxis, rangeAxis, renderer);
		setRange(0);
	}

	/**
	 * Shows the domain axis from value to value + valueSpan.
	 * 
	 * @param value
	 */
	public void setRange(int value) {
		getDomainAxis().setRange(value, value + valueSpan);
	}

	public void dispose() {
		// Detaches the dataset so the plot stops referring to it.
		setDataset(null);
	}
}
