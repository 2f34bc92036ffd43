// Stand-in for the scan engine's client API. It connects nowhere: it scans in this process,
// and its only definition is the EICAR test string.
package com.symantec.scanengine.api;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Date;

public class ScanEngine {

	private static final String EICAR = "X5O!P%@AP[4\\PZX54(P^)7CC)7}$EICAR-STANDARD-ANTIVIRUS-TEST-FILE!$H+H*";

	private final Date definitionDate = new Date();

	private ScanEngine() {
	}

	/** Host, port and times say where and how to reach the engine; this stand-in needs none of them. */
	public static ScanEngine createScanEngine(final String host, final int port, final int readWriteTime,
			final int failRetryTime) {
		return new ScanEngine();
	}

	/** The caller sends the content; fileName names it in the threats found. This stand-in repairs nothing. */
	public StreamScanRequest createStreamScanRequest(final String filePath, final String fileName,
			final ByteArrayOutputStream repairedFile, final Policy policy) {
		return new StreamScanRequest(this, fileName);
	}

	/** The engine reads the file at filePath itself. */
	public FileScanRequest createFileScanRequest(final String filePath, final Policy policy) {
		return new FileScanRequest(this, filePath);
	}

	Result scan(final String fileName, final byte[] content) {
		if (!new String(content, StandardCharsets.ISO_8859_1).contains(EICAR)) {
			return new Result(ResultStatus.CLEAN, null, definitionDate);
		}
		final ThreatInfoEx threat = new ThreatInfoEx("1", "EICAR Test String", "Virus", fileName, "Unrepaired");
		return new Result(ResultStatus.INFECTED_UNREPAIRED, new ThreatInfoEx[] { threat }, definitionDate);
	}
}
