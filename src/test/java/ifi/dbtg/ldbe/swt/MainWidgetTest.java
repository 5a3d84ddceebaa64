/*
 * Checks the main window's SWT tab folder and the help tab. MainWidget must hold three tabs in
 * order, recovery, display and help, each backed by its own composite. Once the guide tab is
 * opened and its events dispatched, its embedded AWT frame must show the guide page as a JLabel
 * icon.
 */
package ifi.dbtg.ldbe.swt;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.List;

import javax.swing.JLabel;

import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class MainWidgetTest {

	@AfterEach
	void close() throws InterruptedException {
		Widgets.closeShells();
	}

	@Test
	void mainWindowHoldsTheThreeTabs() throws Exception {
		Shell shell = Widgets.shell();
		new MainWidget(shell, SWT.NULL);
		CTabItem[] tabs = Widgets.find(shell, CTabFolder.class).get(0).getItems();
		assertEquals(List.of("Missing Values Recovery", "Display", "Help"), Arrays.stream(tabs).map(CTabItem::getText).toList());
		assertInstanceOf(RecoveryComposite.class, tabs[0].getControl());
		assertInstanceOf(DisplayComposite.class, tabs[1].getControl());
		assertInstanceOf(GuideComposite.class, tabs[2].getControl());
	}

	@Test
	void helpTabShowsTheGuideDocument() throws Exception {
		Shell shell = Widgets.shell();
		GuideComposite guide = new GuideComposite(shell, SWT.NONE);
		shell.open();
		Widgets.dispatch();
		// The first JLabel under the AWT frame that SWT_AWT attached to the guide composite holds
		// the rendered page.
		JLabel page = Widgets.find(SWT_AWT.getFrame(guide), JLabel.class).get(0);
		// the A4 page, 595 points wide, drawn at TabGuide's zoom of 167%
		assertEquals(993, page.getIcon().getIconWidth(), 1);
	}
}
