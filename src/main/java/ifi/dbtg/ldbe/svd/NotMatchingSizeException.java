/*
 * Exception based on the CORBA UserException class for size mismatches, which Matrix throws when
 * dimensions of operands or a column vector length don't fit. getMessage returns the given text
 * or, without one, the superclass message; only the svd package can construct it.
 */
package ifi.dbtg.ldbe.svd;

import org.omg.CORBA.UserException;

public class NotMatchingSizeException extends UserException {

	private static final long serialVersionUID = 1L;

	/**
	 * The message
	 */
	String text;

	/**
	 * constructor
	 */
    NotMatchingSizeException(String s) {
        super();
        this.text = s;
    }

    NotMatchingSizeException() {
        super();
        this.text = super.getMessage();
    }

    @Override
    public String getMessage() {
    	return text;
    }
    
}
