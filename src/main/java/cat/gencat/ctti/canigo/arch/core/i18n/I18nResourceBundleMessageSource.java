/*
 * Shortcuts that resolve a code in the locale LocaleContextHolder gives the current thread. An
 * unknown code throws NoSuchMessageException unless the source is set to use the code itself.
 */
package cat.gencat.ctti.canigo.arch.core.i18n;

import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.context.support.ResourceBundleMessageSource;

/**
 * Font de missatges que resol els codis en el locale actual.
 */
public class I18nResourceBundleMessageSource extends ResourceBundleMessageSource {

	public String getMessage(final String code) {
		return getMessage(code, null);
	}

	public String getMessage(final String code, final Object[] args) {
		return getMessage(code, args, LocaleContextHolder.getLocale());
	}
}
