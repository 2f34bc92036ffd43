package cat.gencat.ctti.canigo.arch.integration.antivirus;

import cat.gencat.ctti.canigo.arch.integration.antivirus.exceptions.AntivirusException;

/**
 * Servei d'escaneig de fitxers amb el motor antivirus.
 */
public interface Antivirus {

	/**
	 * Escaneja un contingut en memòria, que s'envia al motor com a stream.
	 * 
	 * @param arxiu
	 *            contingut a escanejar
	 * @return resultat de l'escaneig, o null si el contingut és null
	 * @throws AntivirusException
	 *             si el motor falla
	 */
	ResultatEscaneig scan(byte[] arxiu) throws AntivirusException;

	/**
	 * Escaneja un fitxer: en mode remot el llegeix i l'envia com a stream, si no el motor el llegeix de la ruta.
	 * 
	 * @param path
	 *            ruta del fitxer
	 * @return resultat de l'escaneig, o null si la ruta és null
	 * @throws AntivirusException
	 *             si el motor falla o, en mode remot, no es pot llegir el fitxer
	 */
	ResultatEscaneig scan(String path) throws AntivirusException;
}
