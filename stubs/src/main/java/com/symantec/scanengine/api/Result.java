// Stand-in for the scan engine's client API: the outcome of one scan.
package com.symantec.scanengine.api;

import java.util.Date;

public class Result {

	private final ResultStatus status;
	private final ThreatInfoEx[] threatInfo;
	private final Date definitionDate;

	Result(final ResultStatus status, final ThreatInfoEx[] threatInfo, final Date definitionDate) {
		this.status = status;
		this.threatInfo = threatInfo;
		this.definitionDate = definitionDate;
	}

	public ResultStatus getStatus() {
		return status;
	}

	public ThreatInfoEx[] getThreatInfo() {
		return threatInfo;
	}

	public Date getDefinitionDate() {
		return definitionDate;
	}
}
