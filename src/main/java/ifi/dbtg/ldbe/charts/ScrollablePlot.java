package ifi.dbtg.ldbe.charts;

import java.awt.event.AdjustmentEvent;
import java.awt.event.MouseWheelEvent;

import javax.swing.JScrollBar;

/**
 * A plot whose visible domain follows a scroll bar.
 */
public interface ScrollablePlot {

	public void setScrollBar(JScrollBar scrollBar);
	
	public void scrollBarValueChanged(AdjustmentEvent e);	
	public void mouseWheelScrolled(MouseWheelEvent e);
}
