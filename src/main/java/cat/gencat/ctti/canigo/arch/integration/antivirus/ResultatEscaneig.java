/*
 * Read-only view of one scan. AntivirusImpl fills the threat list only when the state is -1 and
 * leaves it null otherwise.
 */
package cat.gencat.ctti.canigo.arch.integration.antivirus;

import cat.gencat.ctti.canigo.arch.integration.antivirus.beans.InfectionInfo;

import java.util.List;

/**
 * Resultat d'un escaneig: estat 0 net, -1 infectat, 1 qualsevol altre estat del motor.
 */
public interface ResultatEscaneig {

	int getEstat();

	String getMissatge();

	List<InfectionInfo> getArrayVirus();
}
