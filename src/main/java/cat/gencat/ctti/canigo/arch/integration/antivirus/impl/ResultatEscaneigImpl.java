/*
 * Holds one scan's state, message and threat list. AntivirusImpl.resultat builds it, and the state
 * and the message can still be set afterwards.
 */
package cat.gencat.ctti.canigo.arch.integration.antivirus.impl;

import cat.gencat.ctti.canigo.arch.core.i18n.I18nResourceBundleMessageSource;
import cat.gencat.ctti.canigo.arch.integration.antivirus.ResultatEscaneig;
import cat.gencat.ctti.canigo.arch.integration.antivirus.beans.InfectionInfo;

import java.util.List;

public class ResultatEscaneigImpl implements ResultatEscaneig {

	/**
	 * The list passed in is stored as it is, not copied.
	 */
	private final List<InfectionInfo> arrayVirus;
	private int estat;
	private String missatge;

	/**
	 * @param arrayVirus
	 *            amenaces trobades, o null si no n'hi ha
	 * @param estat
	 *            estat de l'escaneig
	 * @param i18n
	 *            font del missatge amb el nombre d'amenaces, o null
	 */
	public ResultatEscaneigImpl(final List<InfectionInfo> arrayVirus, final int estat,
			final I18nResourceBundleMessageSource i18n) {
		this.arrayVirus = arrayVirus;
		this.estat = estat;
		// The message is built only when there is both a list and a source. For example, two
		// threats resolve antivirus.message with the argument "2", passed as a string. Otherwise
		// the message stays null until setMissatge is called.
		if (arrayVirus != null && i18n != null) {
			this.missatge = i18n.getMessage("antivirus.message", new Object[] { String.valueOf(arrayVirus.size()) });
		}
	}

	@Override
	public int getEstat() {
		return estat;
	}

	public void setEstat(final int estat) {
		this.estat = estat;
	}

	@Override
	public String getMissatge() {
		return missatge;
	}

	public void setMissatge(final String missatge) {
		this.missatge = missatge;
	}

	@Override
	public List<InfectionInfo> getArrayVirus() {
		return arrayVirus;
	}
}
