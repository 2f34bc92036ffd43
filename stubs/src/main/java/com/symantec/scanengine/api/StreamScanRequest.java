// Stand-in for the scan engine's client API: a scan of content that the caller sends.
package com.symantec.scanengine.api;

import java.io.ByteArrayOutputStream;

public class StreamScanRequest {

	private final ScanEngine engine;
	private final String fileName;
	private final ByteArrayOutputStream content = new ByteArrayOutputStream();

	StreamScanRequest(final ScanEngine engine, final String fileName) {
		this.engine = engine;
		this.fileName = fileName;
	}

	public void send(final byte[] bytes) {
		content.write(bytes, 0, bytes.length);
	}

	public Result scanFile() throws ScanException {
		return engine.scan(fileName, content.toByteArray());
	}
}
