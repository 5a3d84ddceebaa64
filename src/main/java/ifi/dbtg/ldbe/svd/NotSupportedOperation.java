/*
 * Exception based on the CORBA UserException class for an unsupported operation. getMessage
 * returns the stored text: the given string or, from the no-argument constructor, the superclass
 * message. Its constructors are package-private, so only svd classes can create it.
 */
package ifi.dbtg.ldbe.svd;

import org.omg.CORBA.UserException;

public class NotSupportedOperation extends UserException {

	private static final long serialVersionUID = 1L;

	/**
	 * The message
	 */
	String text;

	/**
	 * constructor
	 */
    NotSupportedOperation(String s) {
        super();
        this.text = s;
    }

    NotSupportedOperation() {
        super();
        this.text = super.getMessage();
    }

    @Override
    public String getMessage() {
    	return text;
    }
    
}
