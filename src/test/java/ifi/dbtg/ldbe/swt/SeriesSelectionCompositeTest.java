/*
 * Exercises SeriesSelectionComposite on the database test data, where the first table lists the
 * sets and the second lists the series of the set that was pressed. It checks three set rows,
 * checks that pressing set 1's row fills six series, and checks that clicking each column header
 * twice sorts both ways. It also checks that getChosenMultipleSeries follows the table selection
 * in order.
 */
package ifi.dbtg.ldbe.swt;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class SeriesSelectionCompositeTest {

	@AfterEach
	void close() throws InterruptedException {
		Widgets.closeShells();
	}

	@Test
	void setsAndTheirSeriesAreListedAndSortByEachColumnBothWays() throws Exception {
		Shell shell = Widgets.shell();
		SeriesSelectionComposite selection = new SeriesSelectionComposite(shell, SWT.NONE, 1);
		shell.open();
		Widgets.dispatch();
		List<Table> tables = Widgets.find(selection, Table.class);
		Table sets = tables.get(0), series = tables.get(1);
		assertEquals(Arrays.asList("1", "Temperature", "5", "NONE", "6"), row(sets, 0));
		assertEquals(Arrays.asList("2", "Power load", "10", "ZSCORE", "4"), row(sets, 1));
		assertEquals(Arrays.asList("99999", "Correlation study", "1", "NONE", "56"), row(sets, 2));
		assertSortsBothWays(sets);

		// Sorting has reordered the rows, so set 1's row is searched for again.
		int temperature = 0;
		while (!sets.getItem(temperature).getText(0).equals("1")) temperature++;
		Rectangle cell = sets.getItem(temperature).getBounds(1);
		Event press = new Event();
		// The press lands two pixels inside the label cell of that row.
		press.x = cell.x + 2;
		press.y = cell.y + 2;
		sets.notifyListeners(SWT.MouseDown, press);
		assertEquals(6, series.getItemCount());
		assertEquals(Arrays.asList("1001", "Temperature sensor 1", "300", "5", "NONE"), row(series, 0));
		assertSortsBothWays(series);

		// Rows 0 and 2 are chosen, so the two chosen series must carry those rows' ids in the same
		// order.
		series.setSelection(new int[] { 0, 2 });
		assertEquals(row(series, 0).get(0), selection.getChosenMultipleSeries()[0].getId().toString());
		assertEquals(row(series, 2).get(0), selection.getChosenMultipleSeries()[1].getId().toString());
	}

	private static void assertSortsBothWays(Table table) {
		for (TableColumn column : table.getColumns()) {
			Set<Integer> directions = new HashSet<Integer>();
			for (int click = 0; click < 2; click++) {
				// Each header click fires Selection, and two clicks must give both directions.
				column.notifyListeners(SWT.Selection, new Event());
				directions.add(table.getSortDirection());
				List<String> shown = new ArrayList<String>();
				for (int i = 0; i < table.getItemCount(); i++) shown.add(table.getItem(i).getText(table.indexOf(column)));
				// A column whose first cell is all digits compares as integers, so 10 sorts after
				// 9; other columns compare as text.
				Comparator<String> order = shown.get(0).matches("\\d+") ? Comparator.comparing(Integer::valueOf) : Comparator.naturalOrder();
				List<String> sorted = new ArrayList<String>(shown);
				// The expected order is ascending for SWT.UP and reversed for any other direction.
				sorted.sort(table.getSortDirection() == SWT.UP ? order : order.reversed());
				assertEquals(sorted, shown, column.getText());
			}
			assertEquals(2, directions.size(), column.getText());
		}
	}

	/**
	 * The texts of every column of one row.
	 */
	private static List<String> row(Table table, int index) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < table.getColumnCount(); i++) texts.add(table.getItem(index).getText(i));
		return texts;
	}
}
