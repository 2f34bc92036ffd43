/*
 * Runs the antivirus bean from the Spring context against a mocked scan engine and checks the
 * state, message and infection list that each scan outcome produces. before() swaps the bean's
 * private engine for a mock that hands out two mocked scan requests, one for streams and one for
 * files. Each test then stubs both requests with one result (clean, access failed or infected),
 * sets the bean's remote flag, and scans a path or a byte array. Other tests check message
 * literals, the bean's timing settings, large files, error wrapping and a bean built by a fresh
 * context with its own engine.
 */
package cat.gencat.ctti.canigo.arch.integration.antivirus;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.when;

import cat.gencat.ctti.canigo.arch.core.i18n.I18nResourceBundleMessageSource;
import cat.gencat.ctti.canigo.arch.integration.antivirus.beans.InfectionInfo;
import cat.gencat.ctti.canigo.arch.integration.antivirus.exceptions.AntivirusException;
import cat.gencat.ctti.canigo.arch.integration.antivirus.impl.AntivirusImpl;

import com.symantec.scanengine.api.FileScanRequest;
import com.symantec.scanengine.api.Policy;
import com.symantec.scanengine.api.Result;
import com.symantec.scanengine.api.ResultStatus;
import com.symantec.scanengine.api.ScanEngine;
import com.symantec.scanengine.api.ScanException;
import com.symantec.scanengine.api.StreamScanRequest;
import com.symantec.scanengine.api.ThreatInfoEx;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.List;

import org.junit.Assert;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mockito;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.util.ReflectionTestUtils;

@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration(locations = { "/cat/gencat/ctti/canigo/arch/core/config/canigo-core.xml" })
public class AntivirusTest {
	private static final Logger log = LoggerFactory.getLogger(AntivirusTest.class);

	// The tests cast this bean to AntivirusImpl to switch the remote flag and read its timing
	// settings, so the context must supply that implementation.
	@Autowired
	private Antivirus antiVir;

	@Autowired
	I18nResourceBundleMessageSource messageResource;
	
	// JUnit 4 builds a new test instance per test method, so these request mocks and their stubs
	// start fresh in every test. The engine mock hands them out, so a test can stub scanFile()
	// after before() has installed the engine.
	private StreamScanRequest scanReqStream = Mockito.mock(StreamScanRequest.class);
	private FileScanRequest fileScanRequest = Mockito.mock(FileScanRequest.class);

	@Before
	public void before() throws ScanException {
		// S'inicia l'entorn només si l'antivirus s'ha injectat
		Assume.assumeNotNull(antiVir);
		ReflectionTestUtils.setField(antiVir, "scanEngine", setUpScanEngine()); // instanciar motor falso
	}

	// Only createStreamScanRequest with any two strings, any ByteArrayOutputStream and
	// Policy.SCAN, and createFileScanRequest with any string and Policy.SCAN, are stubbed. Any
	// other call on the engine gets the mock's default null.
	private ScanEngine setUpScanEngine() throws ScanException {
		ScanEngine scanEngine = Mockito.mock(ScanEngine.class); // crear servei Anti-virus
		when(scanEngine.createStreamScanRequest(any(String.class), any(String.class), any(ByteArrayOutputStream.class),
				eq(Policy.SCAN))).thenReturn(scanReqStream);

		when(scanEngine.createFileScanRequest(any(String.class), eq(Policy.SCAN))).thenReturn(fileScanRequest);

		return scanEngine;
	}

	/**
	 * Llegeix el contingut d'un fitxer com a array de bytes.
	 * 
	 * @param pathToFile
	 *            ruta del fitxer a llegir
	 * @return contingut del fitxer, o null si no s'ha pogut llegir
	 */
	private byte[] recuperaArrayBytesArxiu(final String pathToFile) {
		// Stays null when the file cannot be opened or read. In that case the caller passes null
		// to scan(), which testNullFileTest shows yields a null result.
		byte[] retorn = null;
		log.debug("recuperaArrayBytesArxiu - Inici");
		int c = 0;
		try (FileInputStream fileIn = new FileInputStream(new File(pathToFile));
				ByteArrayOutputStream output = new ByteArrayOutputStream()) {
			// Copies one byte per read() call until read() returns -1 at end of file.
			// try-with-resources closes both streams on success and on error.
			while ((c = fileIn.read()) != -1) {
				output.write(c);
			}
			log.debug("recuperaArrayBytesArxiu - Final");
			retorn = output.toByteArray();
		} catch (Exception e) {
			log.error("recuperaArrayBytesArxiu - ERROR: ", e);
		}
		return retorn;
	}

	@Test
	public void testMethodNegatiuArrayFileDeployTest() throws ScanException {
		mockMethodNegatiuArrayFileDeployTest();
		List<InfectionInfo> array = null;

		try {

			log.info("testMethodNegatiuArrayFileDeployTest - Inici - Fitxer");

			log.info("testMethodNegatiuArrayFileDeployTest - Test Presencia Virus Negativa");
			byte[] arxiu = recuperaArrayBytesArxiu("src/test/resources/data/arxiu_sense_virus.txt");
			ResultatEscaneig res = antiVir.scan(arxiu);
			int estat = res.getEstat();
			String missatge = res.getMissatge();
			array = res.getArrayVirus();
			Assert.assertTrue(estat == 0);
			Assert.assertNull(missatge);
			Assert.assertNull(array);

			log.info("testMethodNegatiuArrayFileDeployTest - Final - Fitxer");

		} catch (AntivirusException e) {
			Assert.fail("testMethodNegatiuArrayFileDeployTest - S'ha produït una excepció");
		}
	}

	private void mockMethodNegatiuArrayFileDeployTest() throws ScanException {
		mockResultClean();
	}

	@Test
	public void testNullFileTest() {
		try {

			log.info("testNullFileTest - Inici - Fitxer");
			log.info("testNullFileTest - Test");
			ResultatEscaneig res = null;

			// Array nul
			res = antiVir.scan((byte[]) null);
			Assert.assertNull(res);

			// String nul
			res = antiVir.scan((String) null);
			Assert.assertNull(res);

			log.info("testNegatiuVirusRemoteFalseTest - Final - Fitxer");

		} catch (AntivirusException e) {
			Assert.fail("testNegatiuVirusRemoteFalseTest - S'ha produït una excepció");
		}
	}

	@Test
	public void testMethodNegatiuVirusRemoteFalseDeployTest() throws ScanException {
		mockMethodNegatiuVirusRemoteFalseDeployTest();
		List<InfectionInfo> array = null;

		try {

			log.info("testNegatiuVirusRemoteFalseTest - Inici - Fitxer");
			log.info("testNegatiuVirusRemoteFalseTest - Remote - FALSE");
			((AntivirusImpl) antiVir).setRemote(false);
			// With remote off, the stubbed FILE_ACCESS_FAILED status comes back as state 1. The
			// status name itself becomes the message, and no infection list is built.
			ResultatEscaneig res = antiVir.scan("src/test/resources/data/arxiu_warnings.txt");
			int estat = res.getEstat();
			String missatge = res.getMissatge();
			array = res.getArrayVirus();
			Assert.assertTrue(estat == 1);
			Assert.assertTrue(missatge.equals("FILE_ACCESS_FAILED"));
			Assert.assertNull(array);

			log.info("testNegatiuVirusRemoteFalseTest - Final - Fitxer");

		} catch (AntivirusException e) {
			Assert.fail("testNegatiuVirusRemoteFalseTest - S'ha produït una excepció");
		}
	}

	private void mockMethodNegatiuVirusRemoteFalseDeployTest() throws ScanException {
		mockResultFileAccessFailed();
	}

	@Test
	public void testMethodNegatiuVirusRemoteTrueDeployTest() throws ScanException {
		mockMethodNegatiuVirusRemoteTrueDeployTest();
		List<InfectionInfo> array = null;
		try {

			log.info("testNegatiuVirusRemoteTrueTest - Inici - Fitxer");
			log.info("testNegatiuVirusRemoteTrueTest - Remote - TRUE");
			((AntivirusImpl) antiVir).setRemote(true);
			// With remote on and a clean result, the outcome matches the byte-array case: state 0,
			// null message, null list.
			ResultatEscaneig res = antiVir.scan("src/test/resources/data/arxiu_sense_virus.txt");
			int estat = res.getEstat();
			String missatge = res.getMissatge();
			array = res.getArrayVirus();
			Assert.assertTrue(estat == 0);
			Assert.assertNull(missatge);
			Assert.assertNull(array);

			log.info("testNegatiuVirusRemoteTrueTest - Final - Fitxer");

		} catch (AntivirusException e) {
			Assert.fail("testNegatiuVirusRemoteTrueTest - S'ha produït una excepció");
		}
	}

	private void mockMethodNegatiuVirusRemoteTrueDeployTest() throws ScanException {
		mockResultClean();
	}

	@Test
	public void testMethodPositiuVirusRemoteFalseDeployTest() throws ScanException {
		mockMethodPositiuVirusRemoteFalseDeployTest();
		List<InfectionInfo> array = null;
		try {

			log.info("testPositiuVirusRemoteFalseTest - Inici - Fitxer");
			log.info("testPositiuVirusRemoteFalseTest - Remote - FALSE");
			((AntivirusImpl) antiVir).setRemote(false);
			ResultatEscaneig res = antiVir.scan("src/test/resources/data/pdf_con_virus.pdf");
			int estat = res.getEstat();
			String missatge = res.getMissatge();
			array = res.getArrayVirus();
			Assert.assertTrue(estat == 1);
			Assert.assertTrue("FILE_ACCESS_FAILED".equals(missatge));
			Assert.assertNull(array);
			if (missatge != null) {
				log.info("testMethodPositiuVirusRemoteFalseDeployTest - {}", missatge);
			}

			log.info("testMethodPositiuVirusRemoteFalseDeployTest - Final - Fitxer");

		} catch (AntivirusException e) {
			Assert.fail("testMethodPositiuVirusRemoteFalseDeployTest - S'ha produït una excepció");
			log.error("testMethodPositiuVirusRemoteFalseDeployTest - S'ha produït una excepció", e);
		}
	}

	private void mockMethodPositiuVirusRemoteFalseDeployTest() throws ScanException {
		mockResultFileAccessFailed();
	}

	// Both request mocks return the same result, so whichever request scan() creates for the
	// current remote setting receives this status.
	private void mockResultFileAccessFailed() throws ScanException {
		Result result = Mockito.mock(Result.class);
		ResultStatus resultStatus = Mockito.mock(ResultStatus.class);
		when(resultStatus.name()).thenReturn("FILE_ACCESS_FAILED");
		when(result.getStatus()).thenReturn(resultStatus);

		when(scanReqStream.scanFile()).thenReturn(result);
		when(fileScanRequest.scanFile()).thenReturn(result);
	}

	@Test
	public void testMethodPositiuVirusRemoteTrueDeployTest() throws ScanException {
		mockMethodPositiuVirusRemoteTrueDeployTest();
		List<InfectionInfo> array = null;
		try {

			log.info("testPositiuVirusRemoteTrueTest - Inici - Fitxer");
			log.info("testPositiuVirusRemoteTrueTest - Remote - TRUE");
			((AntivirusImpl) antiVir).setRemote(true);

			// The outcome comes from the stubbed infected result, not from the file's content. The
			// test only requires state -1 and some message; the list may be null or not.
			ResultatEscaneig res = antiVir.scan("src/test/resources/data/pdf_con_virus.pdf");
			int estat = res.getEstat();
			final String missatge = res.getMissatge();
			array = res.getArrayVirus();
			Assert.assertTrue(estat == -1);
			Assert.assertNotNull(missatge);
			log.info("testMethodPositiuVirusRemoteTrueDeployTest - {}", missatge);

			if (array != null) {
				log.info("array NO null");
			}

			log.info("testMethodPositiuVirusRemoteTrueDeployTest - Final - Fitxer");

		} catch (AntivirusException e) {
			Assert.fail("testMethodPositiuVirusRemoteTrueDeployTest - S'ha produït una excepció");

		}

	}

	private void mockMethodPositiuVirusRemoteTrueDeployTest() throws ScanException {
		mockResultInfected();
	}

	// Builds one threat whose five fields return their own names as text. testInfeccioDetall
	// relies on those strings to check how each field is copied into InfectionInfo.
	private void mockResultInfected() throws ScanException {
		Result result = Mockito.mock(Result.class);
		ResultStatus resultStatus = Mockito.mock(ResultStatus.class);
		ThreatInfoEx threatInfoEx = Mockito.mock(ThreatInfoEx.class);
		when(threatInfoEx.getViolationId()).thenReturn("ViolationId");
		when(threatInfoEx.getViolationName()).thenReturn("ViolationName");
		when(threatInfoEx.getThreatCategory()).thenReturn("ThreatCategory");
		when(threatInfoEx.getFileName()).thenReturn("FileName");
		when(threatInfoEx.getDisposition()).thenReturn("Disposition");
		ThreatInfoEx[] threatInfoExArray = { threatInfoEx };
		// The status name drives the outcome. Here INFECTED_REPLACED, together with one threat,
		// maps to state -1 and the message "S'han trobat 1 amenaces".
		when(resultStatus.name()).thenReturn("INFECTED_REPLACED");
		when(result.getStatus()).thenReturn(resultStatus);
		when(result.getThreatInfo()).thenReturn(threatInfoExArray);

		when(scanReqStream.scanFile()).thenReturn(result);
		when(fileScanRequest.scanFile()).thenReturn(result);
	}

	// A CLEAN status with the current time as its definition date; this maps to state 0 with a
	// null message and a null list.
	private void mockResultClean() throws ScanException {
		Result result = Mockito.mock(Result.class);
		ResultStatus resultStatus = Mockito.mock(ResultStatus.class);
		when(resultStatus.name()).thenReturn("CLEAN");
		when(result.getStatus()).thenReturn(resultStatus);
		when(result.getDefinitionDate()).thenReturn(new Date());

		when(scanReqStream.scanFile()).thenReturn(result);
		when(fileScanRequest.scanFile()).thenReturn(result);
	}

	@Test
	public void testMethodPositiuVirusRemoteTrueRARDeployTest() throws ScanException {
		mockMethodPositiuVirusRemoteTrueRARDeployTest();
		List<InfectionInfo> array = null;

		try {

			log.info("testNegatiuVirusRemoteTrueTest - Inici - Fitxer");
			log.info("testNegatiuVirusRemoteTrueTest - Remote - TRUE");
			((AntivirusImpl) antiVir).setRemote(true);

			// The mock returns the same infected result for this archive. With remote on, the list
			// must be present here, unlike the looser PDF test above.
			ResultatEscaneig res = antiVir.scan("src/test/resources/data/pdf_con_virus.rar");
			int estat = res.getEstat();
			String missatge = res.getMissatge();
			array = res.getArrayVirus();
			Assert.assertTrue(estat == -1);
			Assert.assertNotNull(missatge);
			log.info("testMethodPositiuVirusRemoteTrueRARDeployTest - {}", missatge);
			Assert.assertNotNull(array);

			log.info("testMethodPositiuVirusRemoteTrueRARDeployTest - Final - Fitxer");

		} catch (AntivirusException e) {
			Assert.fail("testMethodPositiuVirusRemoteTrueRARDeployTest - S'ha produït una excepció");
			log.error("testMethodPositiuVirusRemoteTrueRARDeployTest - S'ha produït una excepció ", e);
		}
	}

	private void mockMethodPositiuVirusRemoteTrueRARDeployTest() throws ScanException {
		mockResultInfected();
	}

	@Test
	public void testLiterals() {
		// "1" fills the message's placeholder, giving "S'han trobat 1 amenaces". The other keys
		// are checked only by a fixed text or a prefix.
		String[] args = { "1" };
		Assert.assertEquals("S'han trobat 1 amenaces", messageResource.getMessage("antivirus.message", args));
		Assert.assertTrue(messageResource.getMessage("antivirus.expired").startsWith("Base de dades de la definici"));
		Assert.assertEquals("El fitxer pujat supera els 20Mb",
				messageResource.getMessage("antivirus.uploadLimitExceded"));
		Assert.assertTrue(messageResource.getMessage("antivirus.levelsExceded")
				.startsWith("L'antivirus ha trobat un container amb m"));

		// Excepcions
		try {
			// The error code kept in the exception details is the key given to the constructor.
			// Resolving it through the message source must give "Error".
			throw new AntivirusException("canigo.services.antivirus.error");
		} catch (final AntivirusException e) {
			Assert.assertEquals("Error", messageResource.getMessage(e.getExceptionDetails().getErrorCode()));
		}
	}

	@Test
	public void testFitxersGrans() throws ScanException, IOException {
		mockFitxersGrans();
		// Sizes are in millions of bytes and compared against 20 in the catch below. For example,
		// 10 gives 10,000,000 bytes and must scan without error, while 100 gives 100,000,000 bytes
		// and any failure is only logged.
		for (int tamany : new int[] { 1, 10, 100 }) {

			// Es crea un fitxer temporal buit (sense contingut)
			File file = File.createTempFile(getClass().getName(), "testFitxersGrans.tmp");
			// The file is removed only when the JVM exits, so all three temporary files stay on
			// disk until then.
			file.deleteOnExit();

			// Es genera un fitxer de manera artificial i es va afegint contingut
			// fins a arribar al tamany desitjat
			final int tamanyReal = tamany * 1000 * 1000;
			log.info("Generant fitxer temporal {} ({} bytes) per enviar a l'antivirus...", file.getAbsolutePath(),
					tamanyReal);
			try (final BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file))) {
				for (int i = 0; i < tamanyReal; i++) {
					// Writes the repeating byte pattern 0, 1, …, 255, 0, … one byte at a time. The
					// buffered stream keeps this from costing one system write per byte.
					bos.write(i & 0xff);
				}
			}

			try {
				scanFile(file.getAbsolutePath(), true);
			} catch (AntivirusException e) {
				// A scan failure fails the test for a file within the 20Mb upload limit; for an
				// oversized file it is only logged.
				if (tamany <= 20) {
					throw new AssertionError(e.getMessage(), e);
				}
				log.warn(e.getMessage(), e);
			}
		}
	}

	private void mockFitxersGrans() throws ScanException {
		mockResultClean();
	}

	/**
	 * Fa scan de fitxer.
	 * 
	 * @param file
	 *            nom del fitxer a escanejar
	 * @param remote
	 *            si s'ha d'executar de forma remota
	 * @throws AntivirusException
	 *             si es produeix un error d'anti virus
	 */
	private void scanFile(String file, boolean remote) throws AntivirusException {
		// Sets the remote flag before each scan because the bean is shared across tests and keeps
		// whatever flag the last test left.
		log.info("inici scanFile()");

		// modificam el camp setRemote abans de cridar a l'escaneig
		((AntivirusImpl) antiVir).setRemote(remote);
		ResultatEscaneig res = null;
		try {

			// The finally block only logs. An AntivirusException from scan() still reaches the
			// caller, where testFitxersGrans decides whether it fails the test.
			res = antiVir.scan(file);
		} finally {

			log.debug("fi scan()");

		}
		Assert.assertNotNull(res);
		Assert.assertNotNull(res.getEstat());
		log.debug(res.toString());
		log.info("fi scanFile()");
	}

	@Test
	public void testCAN2327() {
		// Neither value is set by this class. Both must come from the autowired bean as the
		// context configured it.
		final AntivirusImpl impl = (AntivirusImpl) antiVir;
		Assert.assertNotNull(impl.getReadWriteTime());
		Assert.assertEquals(Integer.valueOf(123456), impl.getReadWriteTime());

		Assert.assertNotNull(impl.getFailRetryTime());
		Assert.assertEquals(Integer.valueOf(30000), impl.getFailRetryTime());
	}

	@Test
	public void testInfeccioDetall() throws ScanException, AntivirusException {
		// The byte array is scanned through the stream request, which carries the infected result
		// stubbed here like the file request. The single InfectionInfo must copy the five threat
		// fields in order.
		mockResultInfected();
		ResultatEscaneig res = antiVir.scan(recuperaArrayBytesArxiu("src/test/resources/data/pdf_con_virus.pdf"));
		Assert.assertEquals(-1, res.getEstat());
		Assert.assertEquals("S'han trobat 1 amenaces", res.getMissatge());
		InfectionInfo info = res.getArrayVirus().get(0);
		Assert.assertEquals("ViolationId ViolationName ThreatCategory FileName Disposition", String.join(" ",
				info.getViolationId(), info.getViolationName(), info.getThreatCategory(), info.getFileName(),
				info.getDisposition()));
	}

	@Test
	public void testErrors() throws ScanException {
		// Una fallada del motor
		when(fileScanRequest.scanFile()).thenThrow(new ScanException("motor no disponible"));
		((AntivirusImpl) antiVir).setRemote(false);
		AntivirusException e = Assert.assertThrows(AntivirusException.class,
				() -> antiVir.scan("src/test/resources/data/arxiu_sense_virus.txt"));
		Assert.assertEquals("canigo.services.antivirus.error", e.getExceptionDetails().getErrorCode());
		Assert.assertTrue(e.getCause() instanceof ScanException);

		// Un fitxer que no es pot llegir en mode remot
		((AntivirusImpl) antiVir).setRemote(true);
		// With remote on, a missing file must also surface as an AntivirusException with the same
		// error code. The test does not check its cause.
		e = Assert.assertThrows(AntivirusException.class,
				() -> antiVir.scan("src/test/resources/data/no_existeix.txt"));
		Assert.assertEquals("canigo.services.antivirus.error", e.getExceptionDetails().getErrorCode());
	}

	@Test
	public void testMotorDelContext() throws AntivirusException {
		// Un context nou: el bean escaneja amb el motor que crea a partir de la configuració.
		try (ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext(
				"/cat/gencat/ctti/canigo/arch/core/config/canigo-core.xml")) {
			// This bean comes from a context built here, not from the test's context. Its scan
			// engine is therefore the one the context creates, not the mock installed by before().
			AntivirusImpl antivirus = context.getBean(AntivirusImpl.class);
			antivirus.setRemote(true);
			ResultatEscaneig res = antivirus.scan("src/test/resources/data/pdf_con_virus.rar");
			Assert.assertEquals(-1, res.getEstat());
			Assert.assertEquals("pdf_con_virus.rar", res.getArrayVirus().get(0).getFileName());
		}
	}
}
