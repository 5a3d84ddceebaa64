/*
 * Checked exception whose getMessage returns the text given to the constructor; the superclass is
 * built without a message.
 */
package ifi.dbtg.ldbe.svd;

public class IndexOutOfMatrixBoundariesException extends Exception {

	private static final long serialVersionUID = 1L;
	
	String text;
	public IndexOutOfMatrixBoundariesException(String text) {
		super();
		this.text = text;
	}
	
	@Override
	public String getMessage() {
		return text;
	}
}
