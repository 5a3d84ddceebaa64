/*
 * Starts the main method of five panel classes and of Matrix, each in its own JVM with the test
 * class path. Matrix's output must start with its class name and an at sign, and it must exit with
 * 0. Each panel process must still be alive after eight seconds, and every started preview is
 * destroyed in finally.
 */
package ifi.dbtg.ldbe.swt;

import static org.junit.jupiter.api.Assertions.*;

import ifi.dbtg.ldbe.svd.Matrix;

import java.lang.ProcessBuilder.Redirect;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class PanelPreviewsTest {

	/**
	 * Runs the class's main method in a child JVM from the same java.home, with the current class
	 * path.
	 */
	private static ProcessBuilder java(Class<?> main) {
		return new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"), main.getName());
	}

	@Test
	void eachPanelPreviewOpensOnItsOwnAndMatrixMainPrints() throws Exception {
		Map<Class<?>, Process> previews = new LinkedHashMap<Class<?>, Process>();
		try {
			for (Class<?> panel : new Class<?>[] { AlignmentMethodsComposite.class, DisplayComposite.class, RecoveryComposite.class,
					SeriesSelectionComposite.class, ScrollableXYPlotMVBrowseComposite.class })
				previews.put(panel, java(panel).redirectErrorStream(true).redirectOutput(Redirect.DISCARD).start());
			Process matrix = java(Matrix.class).start();
			// readAllBytes reads until the Matrix process closes its output.
			assertTrue(new String(matrix.getInputStream().readAllBytes()).startsWith(Matrix.class.getName() + "@"));
			assertEquals(0, matrix.waitFor());
			// a preview that fails ends at once; one that opened waits in its event loop
			Thread.sleep(8000);
			for (Map.Entry<Class<?>, Process> preview : previews.entrySet())
				assertTrue(preview.getValue().isAlive(), preview.getKey().getName());
		} finally {
			for (Process preview : previews.values()) preview.destroy();
		}
	}
}
