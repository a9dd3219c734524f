/* Stand-in for the maker's framework class com.dev.energy.server.util.LocalizedMessage (not available):
   texts from the bundle i18n/messages (falling back to the key itself), and the per-request queue of
   notices for the user that the RPC layer sends back with the reply. */
package com.dev.energy.server.util;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import com.dev.energy.server.web.security.UserHolder;

public final class LocalizedMessage {

	public static final String BUNDLE = "i18n.messages";

	private static final ThreadLocal<List<String>> MESSAGES = new ThreadLocal<List<String>>();

	private LocalizedMessage() {
	}

	/** The text of key for the locale (e.g. "zh_CN"); one bundle serves every reference model. */
	public static String getLocalizedMessage(String key, String referenceModel, String locale) {
		return localize(key, null, locale);
	}

	/** The text of key with args filled in (MessageFormat {0}, {1}...). */
	public static String getLocalizedMessage(String key, String[] args, String referenceModel, String locale) {
		return localize(key, args, locale);
	}

	/** Queues the text of key, in the language of the current request. */
	public static void addMessage(String key) {
		addMessage(key, null);
	}

	public static void addMessage(String key, String[] args) {
		addLocalizedMessage(getLocalizedMessage(key, args, UserHolder.getReferenceModel(), UserHolder.getLanguage()));
	}

	/** Queues an already localised text. */
	public static void addLocalizedMessage(String text) {
		List<String> messages = MESSAGES.get();
		if (messages == null) {
			messages = new ArrayList<String>();
			MESSAGES.set(messages);
		}
		messages.add(text);
	}

	/** Answers the texts queued in this thread and empties the queue. */
	public static List<String> drainMessages() {
		List<String> messages = MESSAGES.get();
		MESSAGES.remove();
		return messages == null ? new ArrayList<String>() : messages;
	}

	private static String localize(String key, String[] args, String locale) {
		if (key == null) {
			return null;
		}
		String text;
		try {
			text = ResourceBundle.getBundle(BUNDLE, toLocale(locale)).getString(key);
		} catch (MissingResourceException e) {
			return key;
		}
		return args == null || args.length == 0 ? text : MessageFormat.format(text, (Object[]) args);
	}

	private static Locale toLocale(String locale) {
		if (locale == null || locale.length() == 0) {
			return Locale.getDefault();
		}
		String[] parts = locale.split("[_-]");
		return new Locale(parts[0], parts.length > 1 ? parts[1] : "");
	}

}
