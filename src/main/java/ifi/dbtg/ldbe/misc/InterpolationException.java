/*
 * Checked exception whose message is always the fixed text "Infinity result", whatever the cause.
 */
package ifi.dbtg.ldbe.misc;

public class InterpolationException extends Exception {

	private static final long serialVersionUID = 1L;

	public InterpolationException() {
		super();
	}

	@Override
	public String getMessage() {
		return "Infinity result";
	}

}
