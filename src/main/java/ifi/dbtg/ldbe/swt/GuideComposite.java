package ifi.dbtg.ldbe.swt;

import ifi.dbtg.ldbe.charts.TabGuide;

import java.awt.Frame;

import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.widgets.Composite;

/**
 * The help tab: the user guide shown by TabGuide, embedded through SWT_AWT.
 */
public class GuideComposite extends Composite {

	public GuideComposite(Composite parent, int style) throws Exception {
		// SWT_AWT.new_Frame needs the EMBEDDED style on its parent, so it is added to whatever
		// style is passed.
		super(parent, style | SWT.EMBEDDED);
		Frame frame = SWT_AWT.new_Frame(this);
		frame.add(new TabGuide(GuideComposite.class.getResource("/guide.pdf").toString()));
	}
}
