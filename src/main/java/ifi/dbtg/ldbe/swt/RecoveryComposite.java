/*
 * An SWT panel where the user picks a time series and some alignment methods, then presses Recover
 * to build a chart manager for the recovery. A three-column grid holds the series selector across
 * the first row, with the methods group, the button and a status label in the second row. The
 * button handler checks the chosen series and reports progress in the label. It disposes any
 * previous chart manager and creates a new one from the series, the selected methods and the
 * correlated-display flag. The label is created after the listeners that use it, which works
 * because their events can only be dispatched after initialize returns.
 */
package ifi.dbtg.ldbe.swt;

import ifi.dbtg.ldbe.misc.InterpolationException;
import ifi.dbtg.ldbe.svd.IndexOutOfMatrixBoundariesException;
import ifi.dbtg.ldbe.svd.IterationError;
import ifi.dbtg.ldbe.svd.NotMatchingSizeException;
import ifi.dbtg.ldbe.ts.AlignmentMethod;
import ifi.dbtg.ldbe.ts.TimeSeries;

import java.sql.SQLException;
import java.util.List;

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

public class RecoveryComposite extends Composite {
	
	SeriesSelectionComposite selectWidg=null;
	AlignmentMethodsComposite methodsGrp=null;
	private Button buttonAlign = null;
	private Label label = null;
	/**
	 * Holds the chart manager from the latest successful Recover press, so the next press can
	 * dispose it before building a replacement.
	 */
	private ChartsManagerSWT display = null;
	
	/**
	 * Shows the panel alone in a fixed-size shell and runs the SWT event loop until that shell is
	 * closed.
	 */
	public static void main(String[] args) throws SQLException {
		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		shell.setLayout(new FillLayout());
		shell.setSize(new Point(877, 344));
		new RecoveryComposite(shell, SWT.NORMAL);
		
		shell.open();

		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) display.sleep();
		}   
	    display.dispose();
	}
	
	public RecoveryComposite(Composite parent, int style) throws SQLException {
		super(parent, style);
		initialize();
	}

	private void initialize() throws SQLException {
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		// Spanning all three columns gives the selector the whole first row, so the next three
		// widgets fill the second row in creation order.
		gridData.horizontalSpan = 3;
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 3;
		setLayout(gridLayout);
		
		selectWidg = new SeriesSelectionComposite(this, SWT.BORDER, 0);
		selectWidg.setLayoutData(gridData);
		
		// Releasing the mouse on the selector clears any earlier status message.
		selectWidg.addListener(SWT.MouseUp, new Listener() {
			public void handleEvent(Event event) {
				label.setText("");
			}
		});
		
		methodsGrp = new AlignmentMethodsComposite(this, SWT.NONE);
		
		buttonAlign = new Button(this, SWT.NONE);
		buttonAlign.setText("Recover");
		
		buttonAlign.addListener(SWT.MouseDown, new Listener() {
			public void handleEvent(Event event) {
				TimeSeries ts = selectWidg.getChosenSeries();
				// A null series means the selection is incomplete; the label then shows a red
				// prompt instead of starting a recovery.
				if(ts == null) {
					label.setForeground(getDisplay().getSystemColor(SWT.COLOR_RED));
					label.setText("Choose the Set and the Time Series");
					label.setVisible(true);
				} else {
					label.setForeground(getDisplay().getSystemColor(SWT.COLOR_BLUE));
					label.setVisible(true);
					label.setText("Loading...");
					List<AlignmentMethod> methods = methodsGrp.getSelectedMethods();
					methodsGrp.displayCorrelated();
					try {
						// Disposing the old manager first keeps at most one recovery display alive
						// at a time.
						if(display != null)
							display.dispose();
						display = new ChartsManagerSWT(ts, methods, methodsGrp.displayCorrelated());
						label.setText("Loaded.");
					}catch (SQLException e) {
						label.setText("Connection problem");
						e.printStackTrace();
					}catch (IterationError e){
						label.setText("Recovery failed");
						e.printStackTrace();
					}catch (NotMatchingSizeException e) {
						label.setText("Recovery failed");
						e.printStackTrace();
					}catch (InterpolationException e) {
						label.setText("Recovery failed");
						e.printStackTrace();
					}catch (IndexOutOfMatrixBoundariesException e) {
						label.setText("Recovery failed");
						e.printStackTrace();
					}
				}
			}
		});
		
		// Created last, the label takes the third cell of the second row and stays hidden until
		// the first Recover press.
		label = new Label(this, SWT.SHADOW_NONE);
		label.setText("Choose the Set and the Time Series");
		label.setVisible(false);
	}
}
