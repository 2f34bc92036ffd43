/*
 * Loads the Spring context from canigo-core.xml, takes its Antivirus bean and scans each argument
 * as a file path, in order, printing the state, the message and any threats found. When a scan
 * fails, it prints the error's message, resolved through the context's message source, and the
 * loop goes on with the next argument.
 */
import cat.gencat.ctti.canigo.arch.core.i18n.I18nResourceBundleMessageSource;
import cat.gencat.ctti.canigo.arch.integration.antivirus.Antivirus;
import cat.gencat.ctti.canigo.arch.integration.antivirus.ResultatEscaneig;
import cat.gencat.ctti.canigo.arch.integration.antivirus.beans.InfectionInfo;
import cat.gencat.ctti.canigo.arch.integration.antivirus.exceptions.AntivirusException;
import cat.gencat.ctti.canigo.arch.integration.antivirus.impl.AntivirusImpl;

import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Escaneja cada fitxer donat amb el bean Antivirus de canigo-core.xml; --remote envia els fitxers que segueixen
 * com a stream.
 */
public class EscaneigExemple {

	public static void main(final String[] args) {
		try (ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext(
				"/cat/gencat/ctti/canigo/arch/core/config/canigo-core.xml")) {
			final Antivirus antivirus = context.getBean(Antivirus.class);
			for (String arg : args) {
				// The flag stays set on the shared bean, so only the arguments after --remote are
				// read here and streamed. The cast needs the bean to be an AntivirusImpl.
				if ("--remote".equals(arg)) {
					((AntivirusImpl) antivirus).setRemote(true);
					continue;
				}
				try {
					final ResultatEscaneig res = antivirus.scan(arg);
					System.out.println(arg + ": estat " + res.getEstat() + ", missatge " + res.getMissatge());
					if (res.getArrayVirus() != null) {
						for (InfectionInfo info : res.getArrayVirus()) {
							System.out.println("  " + info.getViolationName() + " (" + info.getThreatCategory() + ") a "
									+ info.getFileName() + ": " + info.getDisposition());
						}
					}
				} catch (AntivirusException e) {
					System.out.println(arg + ": " + context.getBean(I18nResourceBundleMessageSource.class)
							.getMessage(e.getExceptionDetails().getErrorCode())
							+ " (" + e.getCause() + ")");
				}
			}
		}
	}
}
