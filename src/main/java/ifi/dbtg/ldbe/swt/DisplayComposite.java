/*
 * Provides the Display tab: a series picker, a Display button and a status label. Pressing the
 * button reads the chosen series, closes any window opened by an earlier press, and opens a new
 * DisplayManagerSWT window for them. The label reports missing input, loading, success or failure.
 * Clicking the picker clears the label text.
 */
package ifi.dbtg.ldbe.swt;

import ifi.dbtg.ldbe.misc.InterpolationException;
import ifi.dbtg.ldbe.svd.IndexOutOfMatrixBoundariesException;
import ifi.dbtg.ldbe.svd.IterationError;
import ifi.dbtg.ldbe.svd.NotMatchingSizeException;
import ifi.dbtg.ldbe.ts.TimeSeries;

import java.sql.SQLException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * This is the class of the panel that allows the user to choose series to display.
 * (Used for previewing series)
 */
public class DisplayComposite extends Composite {

	SeriesSelectionComposite selectWidg  = null;
	private Button buttonDisplay = null;  
	private Label label = null;
	/**
	 * The window from the last successful press, kept so the next press can close it first.
	 */
	private DisplayManagerSWT display  = null;
	
	public static void main(String[] args) throws SQLException {
		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		shell.setLayout(new FillLayout());
		shell.setSize(new Point(877, 344));
		new DisplayComposite(shell, SWT.NULL);
		shell.open();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		display.dispose();
	}
	
	public DisplayComposite(Composite parent, int style) throws SQLException {
		super(parent, style);
		initialize();
	}
	
	private void initialize() throws SQLException {
		GridData gridData4 = new GridData();
		gridData4.horizontalAlignment = GridData.END;
		GridData gridData3 = new GridData(GridData.FILL, GridData.FILL, true, true);
		// The picker fills and grabs space across both columns; the button and label share the
		// second row.
		gridData3.horizontalSpan = 2;
		GridLayout gridLayout1 = new GridLayout();
		gridLayout1.makeColumnsEqualWidth = true;
		gridLayout1.numColumns = 2;		
		this.setLayout(gridLayout1);
		// 1: multiple series can be chosen
		selectWidg = new SeriesSelectionComposite(this, SWT.BORDER, 1);
		selectWidg.setLayoutData(gridData3);
		selectWidg.extendSeriesLabel("(multiple choise)");
		// The label is created further down, but it exists by the time any mouse event arrives.
		selectWidg.addListener(SWT.MouseUp, new Listener(){
			public void handleEvent(Event arg0) {	
				label.setText("");
			}
		});
		buttonDisplay = new Button(this, SWT.NONE);
		buttonDisplay.setText("Display");
		buttonDisplay.setLayoutData(gridData4);
		// Runs on mouse press rather than on selection.
		buttonDisplay.addListener(SWT.MouseDown, new Listener() {
			public void handleEvent(Event event) {				
				TimeSeries[] ts = selectWidg.getChosenMultipleSeries();										
				if (ts.length == 0) {
					label.setForeground(getDisplay().getSystemColor(SWT.COLOR_RED));
					label.setText("Choose the Set and the Time Series");
					label.setVisible(true);
				} else {
					label.setForeground(getDisplay().getSystemColor(SWT.COLOR_BLUE));
					label.setVisible(true);
					label.setText("Loading...");
					try {
						// After a failed load this still holds the previous manager; calling
						// dispose on it again is harmless, since DisplayManagerSWT.dispose checks
						// whether its widget is already disposed.
						if (display != null){
							display.dispose();
						}	
						display = new DisplayManagerSWT(ts);
						label.setText("Loaded.");
					} catch (SQLException e) {
						// Database errors get their own message; every other failure shows
						// "Display failed".
						label.setText("Connection problem");
						e.printStackTrace();
					} catch (IterationError e) {
						label.setText("Display failed");
						e.printStackTrace();
					} catch (NotMatchingSizeException e) {
						label.setText("Display failed");
						e.printStackTrace();
					} catch (InterpolationException e) {
						label.setText("Display failed");
						e.printStackTrace();
					} catch (IndexOutOfMatrixBoundariesException e) {
						label.setText("Display failed");
						e.printStackTrace();
					}
				}
			}
		});
		label = new Label(this, SWT.SHADOW_NONE);
		// The grid layout positions the label, so these bounds do not decide where it appears.
		label.setBounds(10, 10, 120, 60);
		label.setText("Choose the Set and the Time Series");
		label.setVisible(false);		
	}
	
}
