/*
 * Stand-in for the Acrobat Viewer bean (com.adobe.acrobat:acrobat), which needs sun.misc.Ref and so
 * cannot load on Java 9 or later: it draws the pages of the document with Apache PDFBox at the
 * zoom asked for, one under the other in a scrolled pane.
 */
package com.adobe.acrobat;

import java.awt.BorderLayout;
import java.io.InputStream;
import java.net.URL;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;

public class Viewer extends JPanel {

	private static final long serialVersionUID = 1L;

	private String url;
	private double zoom = 1;

	public Viewer() throws Exception {
		super(new BorderLayout());
	}

	public void setDocumentURL(String url) {
		this.url = url;
	}

	public void zoomTo(double zoom) {
		this.zoom = zoom;
	}

	/** Loads the document and shows its pages. */
	public void activate() throws Exception {
		Box pages = Box.createVerticalBox();
		try (InputStream in = new URL(url).openStream(); PDDocument document = Loader.loadPDF(in.readAllBytes())) {
			PDFRenderer renderer = new PDFRenderer(document);
			for (int i = 0; i < document.getNumberOfPages(); i++)
				pages.add(new JLabel(new ImageIcon(renderer.renderImage(i, (float) zoom))));
		}
		add(new JScrollPane(pages), BorderLayout.CENTER);
	}
}
