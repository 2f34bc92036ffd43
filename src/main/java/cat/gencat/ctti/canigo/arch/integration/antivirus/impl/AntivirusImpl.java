/*
 * Wraps the scan engine. init builds the engine from the host, the port and the two times. Each
 * scan either streams the bytes or, for a path when remote is false, lets the engine read the file
 * itself. resultat maps the engine's Result to state 0, -1 or 1. Any IOException or ScanException
 * becomes an AntivirusException with the ERROR code and the original cause.
 */
package cat.gencat.ctti.canigo.arch.integration.antivirus.impl;

import cat.gencat.ctti.canigo.arch.core.i18n.I18nResourceBundleMessageSource;
import cat.gencat.ctti.canigo.arch.integration.antivirus.Antivirus;
import cat.gencat.ctti.canigo.arch.integration.antivirus.ResultatEscaneig;
import cat.gencat.ctti.canigo.arch.integration.antivirus.beans.InfectionInfo;
import cat.gencat.ctti.canigo.arch.integration.antivirus.exceptions.AntivirusException;

import com.symantec.scanengine.api.Policy;
import com.symantec.scanengine.api.Result;
import com.symantec.scanengine.api.ScanEngine;
import com.symantec.scanengine.api.ScanException;
import com.symantec.scanengine.api.StreamScanRequest;
import com.symantec.scanengine.api.ThreatInfoEx;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Antivirus que escaneja amb el motor configurat a host i port.
 */
public class AntivirusImpl implements Antivirus {

	/**
	 * Every failure carries this one code, so only the cause tells a read error from an engine
	 * error.
	 */
	private static final String ERROR = "canigo.services.antivirus.error";

	/**
	 * The host, the port and the two times are read only in init, so changing them afterwards
	 * leaves the built engine as it was.
	 */
	private String host;
	private int port;
	/**
	 * Read on each scan(String) call, so switching it applies from the next path.
	 */
	private boolean remote;
	private Integer readWriteTime;
	private Integer failRetryTime;
	private I18nResourceBundleMessageSource messageSource;
	private ScanEngine scanEngine;

	/**
	 * Crea el motor d'escaneig amb la configuració rebuda.
	 */
	public void init() {
		// Must run after the setters and before any scan, because both scan methods use
		// scanEngine.
		scanEngine = ScanEngine.createScanEngine(host, port, readWriteTime, failRetryTime);
	}

	@Override
	public ResultatEscaneig scan(final byte[] arxiu) throws AntivirusException {
		try {
			return arxiu == null ? null : resultat(scanStream(arxiu, ""));
		} catch (ScanException e) {
			throw new AntivirusException(ERROR, e);
		}
	}

	@Override
	public ResultatEscaneig scan(final String path) throws AntivirusException {
		if (path == null) {
			return null;
		}
		try {
			if (remote) {
				// Loads the whole file into memory. A missing or unreadable file throws an
				// IOException, which is wrapped below.
				return resultat(scanStream(Files.readAllBytes(Paths.get(path)), path));
			}
			return resultat(scanEngine.createFileScanRequest(path, Policy.SCAN).scanFile());
		} catch (IOException | ScanException e) {
			throw new AntivirusException(ERROR, e);
		}
	}

	/**
	 * The name sent is the last element of the path, so "/tmp/a.pdf" gives "a.pdf". scan(byte[])
	 * passes "", which gives an empty name.
	 */
	private Result scanStream(final byte[] contingut, final String path) throws ScanException {
		final StreamScanRequest request = scanEngine.createStreamScanRequest(path, new File(path).getName(),
				new ByteArrayOutputStream(), Policy.SCAN);
		request.send(contingut);
		return request.scanFile();
	}

	private ResultatEscaneig resultat(final Result result) {
		// States are compared by name(). CLEAN gives state 0 with no list and no message. A result
		// with at least one threat gives -1. Any other result gives 1 with the status name as its
		// message, including a non-clean status whose threat array is null or empty.
		final String estat = result.getStatus().name();
		if ("CLEAN".equals(estat)) {
			return new ResultatEscaneigImpl(null, 0, null);
		}
		final ThreatInfoEx[] amenaces = result.getThreatInfo();
		if (amenaces != null && amenaces.length > 0) {
			final List<InfectionInfo> infeccions = new ArrayList<>();
			for (ThreatInfoEx amenaca : amenaces) {
				infeccions.add(new InfectionInfo(amenaca.getViolationId(), amenaca.getViolationName(),
						amenaca.getThreatCategory(), amenaca.getFileName(), amenaca.getDisposition()));
			}
			return new ResultatEscaneigImpl(infeccions, -1, messageSource);
		}
		final ResultatEscaneigImpl resultat = new ResultatEscaneigImpl(null, 1, null);
		resultat.setMissatge(estat);
		return resultat;
	}

	public void setHost(final String host) {
		this.host = host;
	}

	public void setPort(final int port) {
		this.port = port;
	}

	public void setRemote(final boolean remote) {
		this.remote = remote;
	}

	public Integer getReadWriteTime() {
		return readWriteTime;
	}

	public void setReadWriteTime(final Integer readWriteTime) {
		this.readWriteTime = readWriteTime;
	}

	public Integer getFailRetryTime() {
		return failRetryTime;
	}

	public void setFailRetryTime(final Integer failRetryTime) {
		this.failRetryTime = failRetryTime;
	}

	public void setMessageSource(final I18nResourceBundleMessageSource messageSource) {
		this.messageSource = messageSource;
	}
}
