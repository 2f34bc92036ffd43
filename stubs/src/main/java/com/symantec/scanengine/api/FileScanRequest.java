// Stand-in for the scan engine's client API: a scan of a file that the engine reads itself.
package com.symantec.scanengine.api;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public class FileScanRequest {

	private final ScanEngine engine;
	private final String filePath;

	FileScanRequest(final ScanEngine engine, final String filePath) {
		this.engine = engine;
		this.filePath = filePath;
	}

	public Result scanFile() throws ScanException {
		final byte[] content;
		try {
			content = Files.readAllBytes(Paths.get(filePath));
		} catch (IOException e) {
			return new Result(ResultStatus.FILE_ACCESS_FAILED, null, null);
		}
		return engine.scan(new File(filePath).getName(), content);
	}
}
