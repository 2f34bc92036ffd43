// Stand-in for the scan engine's client API: a failure of the engine.
package com.symantec.scanengine.api;

public class ScanException extends Exception {

	private static final long serialVersionUID = 1L;

	public ScanException(final String message) {
		super(message);
	}
}
