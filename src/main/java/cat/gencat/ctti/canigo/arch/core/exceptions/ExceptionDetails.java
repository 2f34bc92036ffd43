/*
 * Holds only an error code, which AntivirusException fills from its own code and callers resolve
 * to text.
 */
package cat.gencat.ctti.canigo.arch.core.exceptions;

/**
 * Detalls d'una excepció: el codi d'error, que la font de missatges resol.
 */
public class ExceptionDetails {

	private final String errorCode;

	public ExceptionDetails(final String errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorCode() {
		return errorCode;
	}
}
