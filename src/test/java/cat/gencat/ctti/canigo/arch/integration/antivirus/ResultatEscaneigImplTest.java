/*
 * Checks that ResultatEscaneigImpl's setters for state and message are read back unchanged by its
 * getters.
 */
package cat.gencat.ctti.canigo.arch.integration.antivirus;

import cat.gencat.ctti.canigo.arch.core.i18n.I18nResourceBundleMessageSource;
import cat.gencat.ctti.canigo.arch.integration.antivirus.impl.ResultatEscaneigImpl;

import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

/**
 * Classe de test de la classe ResultatEscaneigImpl.
 * 
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration(locations = { "/cat/gencat/ctti/canigo/arch/core/config/canigo-core.xml" })
public class ResultatEscaneigImplTest {

	@Autowired
	private I18nResourceBundleMessageSource i18n;

	/**
	 * Test del méthode getEstat.
	 * 
	 */
	@Test
	public void testEstat() {
		// Built with the context's message source; the first two constructor arguments play no
		// part in the state check.
		ResultatEscaneigImpl result = new ResultatEscaneigImpl(null, 0, i18n);
		result.setEstat(1);
		// The int state is widened to long, so 1L compares equal to 1.
		Assert.assertEquals(1L, result.getEstat());
	}

	/**
	 * Test del método getMissatge.
	 * 
	 */
	@Test
	public void testMissatge() {
		// A null message source is enough here, because the message is set directly rather than
		// resolved from a key.
		ResultatEscaneigImpl result = new ResultatEscaneigImpl(null, 0, null);
		result.setMissatge("Test1");
		Assert.assertEquals("Test1", result.getMissatge());
	}

}
