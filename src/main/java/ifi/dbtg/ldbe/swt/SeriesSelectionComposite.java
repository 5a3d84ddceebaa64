/*
 * Shows two side-by-side SWT tables for picking time series: the left one lists every TSSet
 * returned by TSSet.getSets(), and the right one lists the TimeSeries of whichever set row was
 * last clicked. The left table is virtual and fills each row on demand from the sets list. A click
 * on a set row calls loadTimeSeries, which replaces the series list and rebuilds the right table.
 * Clicking a column header sorts the backing list in place and redraws the table. Because
 * getChosenSeries and getChosenMultipleSeries turn selected row indices into series.get(index),
 * the right table's rows must stay in the same order as the series list.
 */
package ifi.dbtg.ldbe.swt;

import ifi.dbtg.ldbe.ts.TSSet;
import ifi.dbtg.ldbe.ts.TimeSeries;

import java.sql.SQLException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class SeriesSelectionComposite extends Composite {
	/**
	 * Subtracted in both resize handlers when the second column is stretched to fill the width
	 * left over by the other four columns.
	 */
	private static final int _SCROLL_WIDTH = 17;

	private CLabel cLabelSet = null;

	private CLabel cLabelSeries = null;

	private ScrolledComposite scrolledCompositeSets = null;

	private ScrolledComposite scrolledCompositeSeries = null;

	private Table tableSets = null;
	
	private Table tableSeries = null;

	// Contains TSSet objects
	List<TSSet> sets = null;

	// Contains TimeSeries objects
	List<TimeSeries> series = null;

	/**
	 * This method initializes scrolledCompositeSets 
	 * 
	 */
	private void createScrolledCompositeSets() throws SQLException {
		// Must run before the table is built, because setItemCount(sets.size()) and the SetData
		// handler both read sets.
		loadSets();
		
		scrolledCompositeSets = new ScrolledComposite(this, SWT.BORDER);
		scrolledCompositeSets.setAlwaysShowScrollBars(false);
		scrolledCompositeSets.setLayout(new GridLayout());
		scrolledCompositeSets.setLayoutData(new GridData(GridData.FILL_BOTH));
		
	    // With SWT.VIRTUAL, rows carry no text until they become visible, and then the SetData
	    // listener below supplies it.
	    tableSets = new Table(scrolledCompositeSets, SWT.VIRTUAL | SWT.FULL_SELECTION);
		tableSets.setLayoutData(new GridData(GridData.FILL_BOTH));
	    tableSets.setHeaderVisible(true);
	    tableSets.setLinesVisible(true);
	    
	    final TableColumn colSetID = new TableColumn(tableSets, SWT.NONE);
		colSetID.setWidth(40);
	    colSetID.setText("ID");
	 
	    final TableColumn colSetCategory = new TableColumn(tableSets, SWT.NONE);
	    colSetCategory.setWidth(110);
	    colSetCategory.setText("Category");
	    
	    final TableColumn colSetGranularity = new TableColumn(tableSets, SWT.NONE);
	    colSetGranularity.setWidth(70);
	    colSetGranularity.setText("Granularity");
	    
	    final TableColumn colSetNormalization = new TableColumn(tableSets, SWT.NONE);
	    colSetNormalization.setWidth(90);
	    colSetNormalization.setText("Normalization");
	    
	    final TableColumn colSetNoOfSeries = new TableColumn(tableSets, SWT.NONE);
	    colSetNoOfSeries.setWidth(90);
	    colSetNoOfSeries.setText("# of Series");

	    scrolledCompositeSets.setContent(tableSets);
	    
	    // Fills a row lazily: the item's position in the table is used as the index into sets, and
	    // setText(String[]) assigns the array's entries to the five columns in order.
	    tableSets.addListener(SWT.SetData, new Listener() {
	      public void handleEvent(Event e) {
	        TableItem item = (TableItem) e.item;
	        int index = tableSets.indexOf(item);
	        TSSet set = sets.get(index);
	        item.setText(set.toStringArray());
	      }
	    });
	    // Creates one empty virtual row per set; with zero sets the table stays empty.
	    tableSets.setItemCount(sets.size());
	    
		Listener sortListener = new Listener() {
			public void handleEvent(Event e) {
				// Any sort of the sets empties the series table, so getSelectionIndex there
				// returns -1 and getChosenSeries returns null until a set is clicked again; the
				// series list itself is kept.
				tableSeries.removeAll();
				
				// Notify the enclosing composite of a mouse up event
				((TableColumn) e.widget).getParent().getParent().getParent().notifyListeners(SWT.MouseUp, new Event());
				
				TableColumn sortColumn = tableSets.getSortColumn();
				TableColumn currentColumn = (TableColumn) e.widget;
				
				int dir = tableSets.getSortDirection();
				
				// Clicking the current sort column flips the direction, and any other column
				// becomes the sort column starting ascending; for example, ID UP clicked on ID
				// becomes DOWN, while a click on Category gives Category UP.
				if (sortColumn == currentColumn) {
					dir = dir == SWT.UP ? SWT.DOWN : SWT.UP;
				} else {
					tableSets.setSortColumn(currentColumn);
					dir = SWT.UP;
				}

				// The anonymous Comparators can only capture a final local, hence this copy of
				// dir.
				final int direction = dir;
			
				// Columns are matched by identity, so at most one of the five blocks runs; each
				// compares the getter values with compareTo and swaps the operands for descending
				// order.
				if(currentColumn == colSetID) {
					Collections.sort(sets, new Comparator() {
						public int compare(Object o1, Object o2) {
							TSSet a = (TSSet)o1;
							TSSet b = (TSSet)o2;
					
							return direction == SWT.UP ? a.getId().compareTo(b.getId()) : b.getId().compareTo(a.getId());
						}
					});
				}
				
				if(currentColumn == colSetCategory) {
					Collections.sort(sets, new Comparator() {
						public int compare(Object o1, Object o2) {
							TSSet a = (TSSet)o1;
							TSSet b = (TSSet)o2;
					
							return direction == SWT.UP ? a.getLabel().compareTo(b.getLabel()) : b.getLabel().compareTo(a.getLabel());
						}
					});
				}
				
				if(currentColumn == colSetGranularity) {
					Collections.sort(sets, new Comparator() {
						public int compare(Object o1, Object o2) {
							TSSet a = (TSSet)o1;
							TSSet b = (TSSet)o2;
					
							return direction == SWT.UP ? a.getGranularity().compareTo(b.getGranularity()) : b.getGranularity().compareTo(a.getGranularity());
						}
					});
				}
				
				if(currentColumn == colSetNormalization) {
					Collections.sort(sets, new Comparator() {
						public int compare(Object o1, Object o2) {
							TSSet a = (TSSet)o1;
							TSSet b = (TSSet)o2;
					
							return direction == SWT.UP ? a.getNormalization().compareTo(b.getNormalization()) : b.getNormalization().compareTo(a.getNormalization());
						}
					});
				}
				
				if(currentColumn == colSetNoOfSeries) {
					Collections.sort(sets, new Comparator() {
						public int compare(Object o1, Object o2) {
							TSSet a = (TSSet)o1;
							TSSet b = (TSSet)o2;
					
							return direction == SWT.UP ? a.getSize().compareTo(b.getSize()) : b.getSize().compareTo(a.getSize());
						}
					});
				}
				
				tableSets.setSortDirection(dir);
				// clearAll discards the cached row texts so SetData fires again and each row is
				// refilled from the reordered list.
				tableSets.clearAll();
			}
		};
		
		// All five headers share one listener, which tells them apart through e.widget.
		colSetID.addListener(SWT.Selection, sortListener);
		colSetCategory.addListener(SWT.Selection, sortListener);
		colSetGranularity.addListener(SWT.Selection, sortListener);
		colSetNormalization.addListener(SWT.Selection, sortListener);
		colSetNoOfSeries.addListener(SWT.Selection, sortListener);
		
		// By default, the table is sorted by column 1
		tableSets.setSortColumn(colSetID);
		// Only the header indicator is set here and the list is not sorted, so the first click on
		// ID flips the indicator to DOWN because ID is already the sort column.
		tableSets.setSortDirection(SWT.UP);	
		
		// Hit test for a click: starting at the top visible row, checks every cell's bounds
		// against the click point and loads the matching row's set into the series table.
		tableSets.addListener(SWT.MouseDown, new Listener() {
			public void handleEvent(Event event) {
				// Notify the enclosing composite of a mouse up event
				((Table) event.widget).getParent().getParent().notifyListeners(SWT.MouseUp, new Event());
				
				// Calculate which cell was clicked
				Rectangle clientArea = tableSets.getClientArea();
				Point pt = new Point(event.x, event.y);
				int index = tableSets.getTopIndex();
				while (index < tableSets.getItemCount()) {
					boolean visible = false;
					TableItem item = tableSets.getItem(index);
					for (int i = 0; i < tableSets.getColumnCount(); i++) {
						Rectangle rect = item.getBounds(i);
						if (rect.contains(pt)) {
							try {
								// A listener cannot throw the checked SQLException, so a failed
								// load is only printed and the series table keeps whatever it
								// showed before.
								loadTimeSeries(sets.get(index));
							} catch (SQLException e) {
								e.printStackTrace();
							}
						}

						if (!visible && rect.intersects(clientArea)) {
							visible = true;
						}
					} // END: for (int i = 0; i < tableSets.getColumnCount(); i++)

					// A row with no cell inside the client area lies below the visible part, so
					// later rows cannot contain the click and the scan stops.
					if (!visible) return;
					index++;
				} // END: while (index < tableSets.getItemCount())
			}
		});
		
		
		// On resize, the table is set to the scrolled composite's client area and the Category
		// column absorbs the spare width: the other columns total 40+70+90+90=290, so an area 600
		// wide gives Category 600-290-17=293.
		scrolledCompositeSets.addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent e) {
				// Obtain information regarding the scrolledComposite
				Rectangle area = scrolledCompositeSets.getClientArea();
				// Obtain information regarding the table
				Point preferredSize = tableSets.computeSize(SWT.DEFAULT, SWT.DEFAULT);
				int width = area.width - 2*tableSets.getBorderWidth();
				
				// If the table's height + height of header 
				// is greater than the scrolledComposite's dimensions, 
				// i.e. if it has to be scrolled vertically then
				// subtract the width of the vertical scrollBar
				if (preferredSize.y > area.height + tableSets.getHeaderHeight()) {
					Point vBarSize = tableSets.getVerticalBar().getSize();
					width -= vBarSize.x;	
				}
				Point oldSize = tableSets.getSize();
				
				// If previous table's width is greater than the scrolledComposite's width
				// then set the table's width back to the scrolledComposite's width
				if (oldSize.x > area.width) {
					colSetCategory.setWidth(area.width - 
							colSetID.getWidth() -
							colSetGranularity.getWidth() - 
							colSetNormalization.getWidth() -
							colSetNoOfSeries.getWidth() -
							_SCROLL_WIDTH);
					tableSets.setSize(area.width, area.height);	
				} else {
					tableSets.setSize(area.width, area.height);
					colSetCategory.setWidth(area.width - 
							colSetID.getWidth() -
							colSetGranularity.getWidth() - 
							colSetNormalization.getWidth() -
							colSetNoOfSeries.getWidth() -
							_SCROLL_WIDTH);
				}
			}
		});	
	}
	
	/**
	 * Loads the set's series through getTSList, which may throw SQLException before anything
	 * changes, then rebuilds the right table with one row per series in list order.
	 */
	private void loadTimeSeries(TSSet set) throws SQLException {
		this.series = set.getTSList();
		
		tableSeries.removeAll();
		
		for (TimeSeries ts : this.series) {
			TableItem item = new TableItem(tableSeries, SWT.NONE);
			item.setText(ts.toStringArray());
		}
	}
	
	private void loadSets() throws SQLException {
		sets = TSSet.getSets();
	}
	
	/**
	 * Returns null when no row is selected; otherwise the row index maps straight into series
	 * because the two are kept in the same order.
	 */
	public TimeSeries getChosenSeries() {
		int index = tableSeries.getSelectionIndex();
		if(index < 0)
			return null;
		return series.get(index);
	}
	
	/**
	 * Mode 0 gives a single-selection series table, and any other value adds SWT.MULTI so that
	 * getChosenMultipleSeries can return several series.
	 */
	private void createScrolledCompositeSeriesDisp(final int mode) {
		scrolledCompositeSeries = new ScrolledComposite(this, SWT.BORDER);
		scrolledCompositeSeries.setAlwaysShowScrollBars(false);
	    scrolledCompositeSeries.setLayoutData(new GridData(GridData.FILL_BOTH));
	    
	    int style = SWT.NONE;
	    
	    if(mode == 0)
	    	style = SWT.VIRTUAL | SWT.FULL_SELECTION;
	    else
	    	style = SWT.VIRTUAL | SWT.FULL_SELECTION | SWT.MULTI;
	    	
	    tableSeries = new Table(scrolledCompositeSeries, style);
	    tableSeries.setLayoutData(new GridData(GridData.FILL_BOTH));
    	tableSeries.setHeaderVisible(true);
    	tableSeries.setLinesVisible(true);
    	
	    final TableColumn colSeriesID = new TableColumn(tableSeries, SWT.NONE);
	    colSeriesID.setWidth(40);
	    colSeriesID.setText("ID"); 
	    
	    final TableColumn colSeriesDescription = new TableColumn(tableSeries, SWT.NONE);
	    colSeriesDescription.setWidth(110);
	    colSeriesDescription.setText("Description");
	    
	    final TableColumn colSeriesNoOfObservations = new TableColumn(tableSeries, SWT.NONE);
	    colSeriesNoOfObservations.setWidth(100);
	    colSeriesNoOfObservations.setText("# of Observation");
	    
	    final TableColumn colSeriesGranularity = new TableColumn(tableSeries, SWT.NONE);
	    colSeriesGranularity.setWidth(70);
	    colSeriesGranularity.setText("Granularity");
	    
	    final TableColumn colSeriesNormalization = new TableColumn(tableSeries, SWT.NONE);
	    colSeriesNormalization.setWidth(90);
	    colSeriesNormalization.setText("Normalization");
	    
	    scrolledCompositeSeries.setContent(tableSeries);
	    
		Listener sortListener = new Listener() {
			public void handleEvent(Event e) {

				// Notify the enclosing composite of a mouse up event
				((TableColumn) e.widget).getParent().getParent().getParent().notifyListeners(SWT.MouseUp, new Event());
				
				//Do nothing if the table is empty
				if (tableSeries.getItemCount() == 0){
					return;
				}
				
				TableColumn sortColumn = tableSeries.getSortColumn();
				TableColumn currentColumn = (TableColumn) e.widget;
				
				int dir = tableSeries.getSortDirection();
				
				if (sortColumn == currentColumn) {
					dir = dir == SWT.UP ? SWT.DOWN : SWT.UP;
				} else {
					tableSeries.setSortColumn(currentColumn);
					dir = SWT.UP;
				}

				final int direction = dir;
			
				// The header order differs from the ifs below (Description, # of Observation,
				// Granularity, Normalization), which does not matter because the columns are
				// matched by identity.
				if(currentColumn == colSeriesID) {
					Collections.sort(series, new Comparator() {
						public int compare(Object o1, Object o2) {
							TimeSeries a = (TimeSeries)o1;
							TimeSeries b = (TimeSeries)o2;
					
							return direction == SWT.UP ? a.getId().compareTo(b.getId()) : b.getId().compareTo(a.getId());
						}
					});
				}
				
				if(currentColumn == colSeriesDescription) {
					Collections.sort(series, new Comparator() {
						public int compare(Object o1, Object o2) {
							TimeSeries a = (TimeSeries)o1;
							TimeSeries b = (TimeSeries)o2;
					
							return direction == SWT.UP ? a.getLabel().compareTo(b.getLabel()) : b.getLabel().compareTo(a.getLabel());
						}
					});
				}
				
				if(currentColumn == colSeriesGranularity) {
					Collections.sort(series, new Comparator() {
						public int compare(Object o1, Object o2) {
							TimeSeries a = (TimeSeries)o1;
							TimeSeries b = (TimeSeries)o2;
					
							return direction == SWT.UP ? a.getGranularity().compareTo(b.getGranularity()) : b.getGranularity().compareTo(a.getGranularity());
						}
					});
				}

				if(currentColumn == colSeriesNormalization) {
					Collections.sort(series, new Comparator() {
						public int compare(Object o1, Object o2) {
							TimeSeries a = (TimeSeries)o1;
							TimeSeries b = (TimeSeries)o2;
					
							return direction == SWT.UP ? a.getNormMthd().compareTo(b.getNormMthd()) : b.getNormMthd().compareTo(a.getNormMthd());
						}
					});
				}
				
				if(currentColumn == colSeriesNoOfObservations) {
					Collections.sort(series, new Comparator() {
						public int compare(Object o1, Object o2) {
							TimeSeries a = (TimeSeries)o1;
							TimeSeries b = (TimeSeries)o2;
					
							return direction == SWT.UP ? a.getLength().compareTo(b.getLength()) : b.getLength().compareTo(a.getLength());
						}
					});
				}
				
				tableSeries.setSortDirection(dir);
				// This table's rows are created eagerly with their text, so they are rebuilt from
				// the sorted list rather than cleared for SetData.
				tableSeries.removeAll();
				
				for (TimeSeries ts : series) {
					TableItem item = new TableItem(tableSeries, SWT.NONE);
					item.setText(ts.toStringArray());
				}
			}
		};
		
		colSeriesID.addListener(SWT.Selection, sortListener);
		colSeriesDescription.addListener(SWT.Selection, sortListener);
		colSeriesGranularity.addListener(SWT.Selection, sortListener);
		colSeriesNormalization.addListener(SWT.Selection, sortListener);
		colSeriesNoOfObservations.addListener(SWT.Selection, sortListener);
		
		// Table, then scrolled composite, then this composite: this chain and the three-step chain
		// from a column header both reach this SeriesSelectionComposite, so MouseUp listeners
		// added to it hear clicks inside either table.
		tableSeries.addListener(SWT.MouseDown, new Listener() {
			public void handleEvent(Event event) {
				// Notify the enclosing composite of a mouse up event
				((Table) event.widget).getParent().getParent().notifyListeners(SWT.MouseUp, new Event());

			}
		});

	    // Only the header indicator is initialised; series is still null at this point.
	    tableSeries.setSortColumn(colSeriesID);
	    tableSeries.setSortDirection(SWT.UP);
	    
		// Same fitting as for the sets table: the other columns total 40+100+70+90=300, so an area
		// 600 wide gives Description 600-300-17=283.
		scrolledCompositeSeries.addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent e) {
				// Obtain information regarding the scrolledComposite
				Rectangle area = scrolledCompositeSeries.getClientArea();
				// Obtain information regarding the table
				Point preferredSize = tableSeries.computeSize(SWT.DEFAULT, SWT.DEFAULT);
				int width = area.width - 2*tableSeries.getBorderWidth();
				
				// If the table's height + height of header 
				// is greater than the scrolledComposite's dimensions, 
				// i.e. if it has to be scrolled vertically then
				// subtract the width of the vertical scrollBar
				if (preferredSize.y > area.height + tableSeries.getHeaderHeight()) {
					Point vBarSize = tableSeries.getVerticalBar().getSize();
					width -= vBarSize.x;
				}
				Point oldSize = tableSeries.getSize();
				
				// If previous table's width is greater than the scrolledComposite's width
				// then set the table's width back to the scrolledComposite's width
				if (oldSize.x > area.width) {
					colSeriesDescription.setWidth(area.width - 
							colSeriesID.getWidth() -
							colSeriesGranularity.getWidth() - 
							colSeriesNormalization.getWidth() -
							colSeriesNoOfObservations.getWidth() -
							_SCROLL_WIDTH);
					tableSeries.setSize(area.width, area.height);	
				} else {
					tableSeries.setSize(area.width, area.height);
					colSeriesDescription.setWidth(area.width - 
							colSeriesID.getWidth() -
							colSeriesGranularity.getWidth() - 
							colSeriesNormalization.getWidth() -
							colSeriesNoOfObservations.getWidth() -
							_SCROLL_WIDTH);
				}	
			}
		});
	}
	/**
	 * @param args
	 * @throws SQLException 
	 */
	public static void main(String[] args) throws SQLException {
		// Stand-alone run in a 1000x200 shell with single selection; an SQLException from loading
		// the sets propagates out of main before the shell opens.
		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		shell.setLayout(new FillLayout());
		shell.setSize(new Point(1000, 200));
		// The composite attaches itself to the shell through its constructor, so no reference is
		// kept.
		new SeriesSelectionComposite(shell, SWT.NONE, 0);
		shell.open();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		display.dispose();
	}

	/**
	 * @throws SQLException 
	 */
	public SeriesSelectionComposite(Composite parent, int style, int mode) throws SQLException {
		super(parent, style);
		// All widgets are built here, so an SQLException from loading the sets aborts
		// construction.
		initialize(mode);

	}

	/**
	 * This method initializes this
	 * @throws SQLException 
	 * 
	 */
	private void initialize(int mode) throws SQLException {
		// Two grid columns put the two labels in the first row and the two scrolled composites
		// side by side in the second, in creation order.
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		this.setLayout(gridLayout);
		this.setSize(new Point(600, 400));
		
		cLabelSet = new CLabel(this, SWT.NONE);
		cLabelSet.setText("Select a Set of Series");
		
		cLabelSeries = new CLabel(this, SWT.NONE);
		cLabelSeries.setText("Select Time Series");

		// The sets table comes first; its listeners touch tableSeries only when an event fires,
		// after both tables are built.
		createScrolledCompositeSets();
		createScrolledCompositeSeriesDisp(mode);
		
	}
	
	public void extendSeriesLabel(String text){
		// Appends with a single space on every call, so "Select Time Series" plus "x" becomes
		// "Select Time Series x", and a second call appends again.
		cLabelSeries.setText(cLabelSeries.getText() + " " + text);
	}

	/**
	 * Returns the selected series in the order of getSelectionIndices, or an empty array when
	 * nothing is selected.
	 */
	public TimeSeries[] getChosenMultipleSeries() {
		
		int count = tableSeries.getSelectionIndices().length;
		
		// The array is sized from the same selection that the loop then walks, so every slot gets
		// filled.
		TimeSeries[] result = new TimeSeries[count];
		
		int i = 0;
	
		for(int index : tableSeries.getSelectionIndices()){
			result[i++] = series.get(index);
		}
		
		return result;
		
	}

}
