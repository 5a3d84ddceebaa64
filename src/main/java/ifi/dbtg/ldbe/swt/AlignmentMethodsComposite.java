package ifi.dbtg.ldbe.swt;

import ifi.dbtg.ldbe.ts.AlignmentMethod;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * This class displays the methods that the user can choose during the recovery phase
 *  (<b>Minimum value</b>, <b>Nearest Neighbor</b>, <b>Average</b>, <b>Linear Interpolation</b>,
 *  <b>Deletion</b>, <b>SVD</b> and <b>DynaMMo</b>).
 */
public class AlignmentMethodsComposite extends Composite {

	private Group group = null;
	private Button checkBoxMin = null;
	private Button checkBoxAvg = null;
	private Button checkBoxDel = null;
	private Button checkBoxNN1 = null;
	private Button checkBoxInt = null;
	private Button checkBoxSVD = null;
	private Button checkBoxDynaMMo = null;
	private Button checkBoxCorrelated = null;
	
	/**
	 * This method initializes group	
	 *
	 */
	private void createGroup() {
		// The SVD group takes one cell in the outer two-column grid but spans three rows, so the
		// checkboxes after it fill the other column beside it.
		GridData gridData5 = new GridData();
		// The SVD checkbox spans both inner columns, so "Display correlated" starts on a new row
		// behind the empty label.
		gridData5.horizontalSpan = 2;
		GridLayout gridLayout2 = new GridLayout();
		gridLayout2.numColumns = 2;
		GridData gridData4 = new GridData();
		gridData4.verticalSpan = 3;
		GridLayout gridLayout1 = new GridLayout();		
		gridLayout1.numColumns = 2;
		group = new Group(this, SWT.NONE);
		group.setText("Missing values imputation");
		group.setLayout(gridLayout1);
		group.setLayoutData(new GridData(GridData.FILL_BOTH));
		// Checkboxes fill the two-column grid row by row in creation order, so reordering these
		// calls moves them on screen.
		checkBoxMin = new Button(group, SWT.CHECK);
		checkBoxMin.setText("Minimum value");		
		checkBoxNN1 = new Button(group, SWT.CHECK);
		checkBoxNN1.setText("Nearest Neighbor");
		checkBoxAvg = new Button(group, SWT.CHECK);
		checkBoxAvg.setText("Average value");		
		checkBoxInt = new Button(group, SWT.CHECK);
		checkBoxInt.setText("Linear Interpolation");
		checkBoxDel = new Button(group, SWT.CHECK);
		checkBoxDel.setText("Deletion");
		Group computeSVDGroup = new Group(group, SWT.NONE);		
		computeSVDGroup.setLayoutData(gridData4);
		computeSVDGroup.setLayout(gridLayout2);
		checkBoxSVD = new Button(computeSVDGroup, SWT.CHECK);
		checkBoxSVD.setText("SVD");
		checkBoxSVD.setLayoutData(gridData5);
		// empty cell in front of the "Display correlated" checkbox
		new Label(computeSVDGroup, SWT.NONE);
		checkBoxCorrelated = new Button(computeSVDGroup, SWT.CHECK);
		checkBoxCorrelated.setText("Display correlated");
		checkBoxDynaMMo = new Button(group, SWT.CHECK);
		// DynaMMo is shown but cannot be ticked, so getSelectedMethods never returns DYNAMMO
		// unless it is enabled elsewhere.
		checkBoxDynaMMo.setEnabled(false);
		checkBoxDynaMMo.setText("DynaMMo");
	}
	
	/**
	 * Stand-alone preview of this panel in its own shell with a standard SWT event loop.
	 */
	public static void main(String[] args) {
		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		shell.setLayout(new FillLayout());
		shell.setSize(new Point(300, 200));
		new AlignmentMethodsComposite(shell, SWT.NULL);
		shell.open();

		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		display.dispose();
	}
	
	/**
	 * This is the default constructor
	 * 
	 * @param parent The parent container.
	 * @param style The display style.
	 */
	public AlignmentMethodsComposite(Composite parent, int style) {
		super(parent, style);
		initialize();
	}

	/**
	 * This method initializes this
	 */
	private void initialize() {		
		// The group is created before the layout is set; the layout still applies, as SWT lays out
		// children on the next resize.
		createGroup();		
		this.setSize(new Point(300, 200));
		this.setLayout(new GridLayout());
	}

	/**
	 * Tells whether the user wants the correlated time series to be displayed (the "Display correlated" checkbox)
	 */
	public boolean displayCorrelated() {
		// Read independently of whether SVD is ticked; callers only use it for SVD charts.
		return checkBoxCorrelated.getSelection();
	}
	
	/**
	 * This method returns the methods that's been clicked (chosen) by the user 
	 * @return A list of AlignmentMethod
	 */
	public List<AlignmentMethod> getSelectedMethods() {
		// Order follows the checkbox order, not user click order; an empty list means nothing is
		// ticked.
		List<AlignmentMethod> list = new ArrayList<AlignmentMethod>();		
		if (checkBoxMin.getSelection()) {
			list.add(AlignmentMethod.MIN_EVENTS);			
		}				
		if (checkBoxNN1.getSelection()) {
			list.add(AlignmentMethod.NN1_EVENTS);
		}
		if (checkBoxAvg.getSelection()) {
			list.add(AlignmentMethod.MEAN_EVENTS);
		}		
		if (checkBoxInt.getSelection()) {
			list.add(AlignmentMethod.LIN_INTERP_EVENTS);			
		}				
		if (checkBoxDel.getSelection()) {
			list.add(AlignmentMethod.DELETE_EVENTS);
		}		
		if (checkBoxSVD.getSelection()) {
			list.add(AlignmentMethod.SVD);			
		}
		if (checkBoxDynaMMo.getSelection()) {
			list.add(AlignmentMethod.DYNAMMO);			
		}
		return list;		
	}

}
