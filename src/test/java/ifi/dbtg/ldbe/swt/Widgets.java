package ifi.dbtg.ldbe.swt;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/** Finding widgets and components and running the event loop in the tests. */
public final class Widgets {

	public static Shell shell() {
		Shell shell = new Shell(Display.getDefault());
		shell.setLayout(new FillLayout());
		shell.setSize(1000, 600);
		return shell;
	}

	/** Runs the events that are waiting, those posted by them included. */
	public static void dispatch() throws InterruptedException {
		// Thirty rounds with 10 ms pauses give events posted later, such as those from the AWT
		// thread, about 300 ms to arrive.
		for (int i = 0; i < 30; i++) {
			while (Display.getDefault().readAndDispatch());
			Thread.sleep(10);
		}
	}

	/** The controls of the type under root, root included, in creation order. */
	public static <T> List<T> find(Control root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		// root itself is checked first, then its children depth first.
		if (type.isInstance(root)) found.add(type.cast(root));
		if (root instanceof Composite)
			for (Control child : ((Composite) root).getChildren()) found.addAll(find(child, type));
		return found;
	}

	/** The AWT components of the type under container, in order. */
	public static <T> List<T> find(Container container, Class<T> type) {
		List<T> found = new ArrayList<T>();
		// Unlike the SWT form, the container itself is not included.
		for (Component child : container.getComponents()) {
			if (type.isInstance(child)) found.add(type.cast(child));
			if (child instanceof Container) found.addAll(find((Container) child, type));
		}
		return found;
	}

	public static <T> List<T> findInShells(Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Shell shell : Display.getDefault().getShells()) found.addAll(find(shell, type));
		return found;
	}

	public static void closeShells() throws InterruptedException {
		// Events run after disposal so that dispose listeners finish before the next test.
		for (Shell shell : Display.getDefault().getShells()) shell.dispose();
		dispatch();
	}
}
