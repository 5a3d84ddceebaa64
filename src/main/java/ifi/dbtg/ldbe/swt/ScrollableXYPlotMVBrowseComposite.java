/*
 * Wraps a ScrollableXYPlotComposite and adds a second slider for jumping between missing-value
 * blocks. The mvBlocks array holds one position per block. Choosing slider step i moves both the
 * chart window and the browser's own slider to mvBlocks[i]. The panel is sized from the browser
 * plus room for the block slider group. dispose releases the browser before the panel itself.
 */
package ifi.dbtg.ldbe.swt;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Slider;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYDataset;
import org.jfree.experimental.chart.swt.ChartComposite;

public class ScrollableXYPlotMVBrowseComposite extends Composite {
	private ScrollableXYPlotComposite browser = null;
	private Slider mvBlocksSlider = null;
	private Group group = null;
	/**
	 * Block positions, one per step of the block slider, passed as values to the browser's
	 * setRange.
	 */
	Integer[] mvBlocks;
	
	public ScrollableXYPlotMVBrowseComposite(Composite parent, int style, XYDataset dataset, ValueAxis domainAxis, ValueAxis rangeAxis, XYLineAndShapeRenderer renderer, long lastTimestamp, List<ChartComposite> plots, Integer[] mvBlocks) {
		super(parent, style);
		this.mvBlocks = mvBlocks;
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		setLayout(gridLayout);
		/*
		 * Original Time Series Browser
		 */	
		browser = new ScrollableXYPlotComposite(this, style, dataset, domainAxis, rangeAxis, renderer, lastTimestamp, plots);
		browser.setLayoutData(new GridData(GridData.FILL_BOTH));
		 
		createGroup();

		// The browser sets itself to 625 by 510, so this panel becomes 645 by 580, leaving room
		// below for the block slider group.
		setSize(browser.getSize().x + 20, browser.getSize().y + 70);
	}

	private void createGroup() {
		group = new Group(this, SWT.NONE);
		group.setLayout(new GridLayout());
		group.setText("Missing values blocks");
		group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridData gridData = new GridData();
	    gridData.grabExcessHorizontalSpace = true;
		mvBlocksSlider = new Slider(group, SWT.BORDER);
		mvBlocksSlider.setMinimum(0);
		mvBlocksSlider.setIncrement(1);
		mvBlocksSlider.setPageIncrement(1);
		mvBlocksSlider.setThumb(1);
		// With the maximum equal to the array length and a thumb of one, selectable values run
		// from zero to length minus one; for three blocks these are 0, 1 and 2, each a valid
		// index.
		mvBlocksSlider.setMaximum(mvBlocks.length);
		mvBlocksSlider.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		mvBlocksSlider.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Both calls are needed because setting the browser slider programmatically fires
				// no event, so it would not move the charts on its own.
				int value = mvBlocks[mvBlocksSlider.getSelection()];
				browser.setRange(value);
				browser.setSlider(value);
			}
		});
	}
	
	/**
	 * Opens an empty shell and runs the event loop; it does not create this panel.
	 */
	public static void main(String[] args) {
		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		shell.setLayout(new FillLayout());
		shell.setSize(new Point(300, 200));
		
		shell.open();

		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) display.sleep();
		}   
	    display.dispose();
	}
	
	/**
	 * Disposing the browser first runs its dispose listener, which closes the shells of the linked
	 * plots.
	 */
	public void dispose() {
		browser.dispose();
		super.dispose();
	}

}
