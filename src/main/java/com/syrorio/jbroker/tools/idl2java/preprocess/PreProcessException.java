package com.syrorio.jbroker.tools.idl2java.preprocess;

/**
 * This class used to handle all exceptions fired by the
 * PreProcessor class.
 *
 * It stores an error message and aborts a PreProcessor activity.
 */
public class PreProcessException extends Exception {
    /**
     * Set only by the two-argument constructor and not passed to super, so the cause's text
     * reaches callers only through getMessage.
     */
    public Throwable _detail;

    public PreProcessException() {
        super();
    }

    public PreProcessException(String s) {
	super(s);
    }

    public PreProcessException(String s, Throwable cause) {
        super(s);
        _detail = cause;
    }

    public String getMessage() {
        if (_detail == null) {
            return super.getMessage();
        } else {
            return super.getMessage() +
                "; nested exception is:\n\t" +
                _detail.toString();
        }
    }
}
