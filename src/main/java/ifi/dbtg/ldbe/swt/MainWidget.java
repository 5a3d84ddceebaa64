/*
 * Builds the application's main panel: a tab folder holding the recovery, display and help
 * composites, each created with the folder as parent and then attached to its tab. The main method
 * places the panel in a 977 × 600 shell and runs the SWT event loop until the shell is closed.
 */
package ifi.dbtg.ldbe.swt;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * This class is the main shell of the application.
 * It displays the panel containing the 3 tabs of the application
 * (missing values recovery, display, and help)
 */
public class MainWidget extends Composite {
	private CTabFolder cTabFolder = null;

	private void createCTabFolder() throws Exception {		
		// SWT.CLOSE puts a close button on each tab.
		cTabFolder = new CTabFolder(this, SWT.BORDER | SWT.CLOSE);
		// Takes effect through the GridLayout that initialize sets after this method returns.
		cTabFolder.setLayoutData(new GridData(GridData.FILL_BOTH));
		cTabFolder.setMaximizeVisible(false);
		cTabFolder.setMaximized(false);		
		
		// recovery
		CTabItem tabRec = new CTabItem(cTabFolder, SWT.NONE);
		tabRec.setText("Missing Values Recovery");
		RecoveryComposite rec = new RecoveryComposite(cTabFolder, SWT.NONE);
		rec.setBounds(5, 25, 877, 344);
		tabRec.setControl(rec);
		// plot
		CTabItem tabDisp = new CTabItem(cTabFolder, SWT.NONE);
		tabDisp.setText("Display");
		// Its constructor can throw SQLException, which is one reason this method and the
		// constructor declare Exception.
		DisplayComposite disp = new DisplayComposite(cTabFolder, SWT.NONE);
		disp.setBounds(5, 25, 877, 344);
		tabDisp.setControl(disp);
		// guide
		CTabItem tabGuide = new CTabItem(cTabFolder, SWT.NONE);
		tabGuide.setText("Help");
		GuideComposite guide = new GuideComposite(cTabFolder, SWT.NONE);
		guide.setBounds(5, 25, 877, 344);		
		tabGuide.setControl(guide);
		
		cTabFolder.setSize(977, 354);
	}

	public static void main(String[] args) throws Exception {
		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		shell.setLayout(new FillLayout());
		shell.setSize(new Point(977, 600));
		new MainWidget(shell, SWT.NULL);
		shell.open();
		// Dispatches events and sleeps while idle until the user closes the shell.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		display.dispose();
		shell.dispose();
	}
	
	public MainWidget(Composite parent, int style) throws Exception {
		super(parent, style);
		initialize();
	}
	
	private void initialize() throws Exception {
		createCTabFolder();
		this.setSize(new Point(300, 200));
		this.setLayout(new GridLayout());		
	}
}
