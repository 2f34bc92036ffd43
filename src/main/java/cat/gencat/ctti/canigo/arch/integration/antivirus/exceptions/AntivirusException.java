/*
 * Checked error for scan failures. The code is both the exception message and, through
 * ExceptionDetails, the key callers resolve to text.
 */
package cat.gencat.ctti.canigo.arch.integration.antivirus.exceptions;

import cat.gencat.ctti.canigo.arch.core.exceptions.ExceptionDetails;

/**
 * Error del servei antivirus, amb el codi del missatge que el descriu.
 */
public class AntivirusException extends Exception {

	private static final long serialVersionUID = 1L;

	private final ExceptionDetails exceptionDetails;

	/**
	 * Leaves the cause null, so the example prints "(null)" after the message.
	 */
	public AntivirusException(final String errorCode) {
		this(errorCode, null);
	}

	public AntivirusException(final String errorCode, final Throwable cause) {
		super(errorCode, cause);
		this.exceptionDetails = new ExceptionDetails(errorCode);
	}

	public ExceptionDetails getExceptionDetails() {
		return exceptionDetails;
	}
}
