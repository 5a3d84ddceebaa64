/*
 * XYPlot that shows a fixed window of 288 domain units whose left edge follows a scroll bar's
 * value. The bar's maximum comes from the domain upper bound, which is the given last timestamp
 * for a JDBC dataset and otherwise the collection's own bound. A list of missing-value block
 * positions can be stepped through forward or backward in a cycle, and each step moves the bar to
 * 2 units before the block.
 */
package ifi.dbtg.ldbe.charts;

import java.awt.event.AdjustmentEvent;
import java.awt.event.MouseWheelEvent;
import java.util.List;

import javax.swing.JScrollBar;

import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.jdbc.JDBCXYDataset;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeriesCollection;

public class ScrollableXYPlot extends XYPlot implements ScrollablePlot {

	private static final long serialVersionUID = 1L;
	private static int EMPTY = -2;
	private static int DISTANCE_BEFORE_BLOCK = 2;
	private static final int valueSpan = 288;

	private JScrollBar scrollBar;
	private double domainUpperBound;
	private List<Integer> mvBlocksList = null;
	/**
	 * EMPTY (-2) means there are no blocks; -1 means blocks are set but none has been visited yet.
	 */
	private int mvBlocksListIndex = EMPTY;


	public void setMVBlocksList(List<Integer> list) {
		mvBlocksList = list;
		if (list.size() > 0) {
			mvBlocksListIndex = -1;
		} else {
			mvBlocksListIndex = EMPTY;
		}
	}

	public void gotoNextMVBlock() {
		if (mvBlocksListIndex > EMPTY) {
			mvBlocksListIndex++;
			// The index wraps around, e.g. with 3 blocks it goes 2 to 3 and is reset to 0.
			if (mvBlocksListIndex == mvBlocksList.size()) {
				mvBlocksListIndex = 0;
			}
			// The view is moved by setting the bar's value, not the axis directly; setScrollBar
			// must have been called first.
			scrollBar.setValue(mvBlocksList.get(mvBlocksListIndex) - DISTANCE_BEFORE_BLOCK);
		}
	}

	public void gotoPrevMVBlock() {
		if (mvBlocksListIndex > EMPTY) {
			// From -1 (no block visited yet) or 0, going back lands on the last block.
			if (mvBlocksListIndex <= 0) {
				mvBlocksListIndex = mvBlocksList.size() - 1;
			} else {
				mvBlocksListIndex--;
			}
			scrollBar.setValue(mvBlocksList.get(mvBlocksListIndex) - DISTANCE_BEFORE_BLOCK);
		}
	}
	
	public ScrollableXYPlot(XYDataset dataset, ValueAxis domainAxis, ValueAxis rangeAxis, XYLineAndShapeRenderer renderer, long lastTimestamp) {
		super(dataset, domainAxis, rangeAxis, renderer);

		if (dataset instanceof JDBCXYDataset) {
			domainUpperBound = lastTimestamp;
		} else {
			domainUpperBound = ((XYSeriesCollection) dataset).getDomainUpperBound(false);
		}
		getDomainAxis().setRange(0, valueSpan);
	}	
	
	/**
	 * set a scrollbar to which this plot will 'listen'
	 * @param scrollBar
	 */
	@Override
	public void setScrollBar(JScrollBar scrollBar) {
		this.scrollBar = scrollBar;
		// The bar's maximum is the upper bound plus 2, e.g. 500 gives 502.
		this.scrollBar.setMaximum((int) domainUpperBound + 2);
	}
	
	public void setRange(int value) {
		// The window keeps its width, e.g. value 100 shows 100 to 388.
		getDomainAxis().setRange(value, value + valueSpan);
	}
	

	/**
	 * update the range visible of this plot accordingly to the values of the scrollbar
	 * 
	 * @param e
	 */
	@Override
	public void scrollBarValueChanged(AdjustmentEvent e) {
		setRange(e.getValue());
	}

	@Override
	public void mouseWheelScrolled(MouseWheelEvent e) { } 

	public void dispose() {
		setDataset(null);
	}
}
