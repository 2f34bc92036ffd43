// Stand-in for the scan engine's client API: the status of a scan, known by its name().
package com.symantec.scanengine.api;

public class ResultStatus {

	public static final ResultStatus CLEAN = new ResultStatus("CLEAN");
	public static final ResultStatus INFECTED_UNREPAIRED = new ResultStatus("INFECTED_UNREPAIRED");
	public static final ResultStatus FILE_ACCESS_FAILED = new ResultStatus("FILE_ACCESS_FAILED");

	private final String name;

	private ResultStatus(final String name) {
		this.name = name;
	}

	public String name() {
		return name;
	}
}
