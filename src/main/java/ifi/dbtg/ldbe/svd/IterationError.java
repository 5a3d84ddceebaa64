/*
 * Exception based on the CORBA UserException class whose getMessage returns a stored text: either
 * the given string or, from the no-argument constructor, the message the superclass reports. Both
 * constructors are package-private, so only code in the svd package can create it.
 */
package ifi.dbtg.ldbe.svd;

import org.omg.CORBA.UserException;

public class IterationError extends UserException {

	private static final long serialVersionUID = 1L;
	
	/**
	 * The message
	 */
	String text;

	/**
	 * constructor
	 */
    IterationError(String s) {
        super();
        this.text = s;
    }

    IterationError() {
        super();
        this.text = super.getMessage();
    }

    @Override
    public String getMessage() {
    	return text;
    }
    
}
