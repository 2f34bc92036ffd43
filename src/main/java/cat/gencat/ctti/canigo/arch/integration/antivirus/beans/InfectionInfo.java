/*
 * Immutable copy of one threat the engine reported. AntivirusImpl takes it field by field from the
 * engine's ThreatInfoEx, so callers never handle the engine's classes.
 */
package cat.gencat.ctti.canigo.arch.integration.antivirus.beans;

/**
 * Amenaça trobada pel motor antivirus en un fitxer.
 */
public class InfectionInfo {

	private final String violationId;
	private final String violationName;
	private final String threatCategory;
	private final String fileName;
	private final String disposition;

	/**
	 * All five arguments are strings, so swapping two still compiles. AntivirusImpl passes them in
	 * the order declared here.
	 */
	public InfectionInfo(final String violationId, final String violationName, final String threatCategory,
			final String fileName, final String disposition) {
		this.violationId = violationId;
		this.violationName = violationName;
		this.threatCategory = threatCategory;
		this.fileName = fileName;
		this.disposition = disposition;
	}

	public String getViolationId() {
		return violationId;
	}

	public String getViolationName() {
		return violationName;
	}

	public String getThreatCategory() {
		return threatCategory;
	}

	public String getFileName() {
		return fileName;
	}

	public String getDisposition() {
		return disposition;
	}
}
