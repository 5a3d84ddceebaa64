/*
 * Panel that holds an Acrobat Viewer in its centre, loads the document at the given URL, zooms it
 * to 1.67 and then activates the viewer.
 */
package ifi.dbtg.ldbe.charts;

import com.adobe.acrobat.Viewer;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public class TabGuide extends JPanel {

	private static final long serialVersionUID = 7389201814253332697L;

	
	public TabGuide(String url) throws Exception {
		super();
		setLayout(new BorderLayout());
		Viewer viewer = new Viewer();
		add(viewer, BorderLayout.CENTER);
		viewer.setDocumentURL(url);
		viewer.zoomTo(1.67);
		
		setSize(400, 500);
		viewer.activate();
	}
	
}
