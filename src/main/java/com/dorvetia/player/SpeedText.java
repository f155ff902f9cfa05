/*
 * Resolves UI strings by resource name at runtime, in the language that L10n.lang reports. When
 * the resource is missing or empty, or the lookup throws, the caller's literal is returned
 * instead. id finds the resource by name in the app's own package. localized builds a context
 * whose locale is overridden, so getString returns text in that language.
 */
package com.dorvetia.player;

import android.content.Context;
import android.content.res.Configuration;

import com.dorvetia.common.L10n;

import java.util.Locale;

final class SpeedText {

	private SpeedText() {
	}

	static String get(Context context, String key, String fallback) {
		try {
			final int resId = id(context, key, "string");
			// getIdentifier returns 0 when no resource has that name and type.
			if (resId != 0) {
				final String value = localized(context).getResources().getString(resId);
				if (value != null && value.length() > 0) {
					return value;
				}
			}
		} catch (Throwable ignored) {
		}
		return fallback;
	}

	private static Context localized(Context context) {
		try {
			final String lang = L10n.lang(context);
			// With no language set, the context's current locale is used unchanged.
			if (lang == null || lang.length() == 0) {
				return context;
			}
			final Configuration configuration = new Configuration(context.getResources().getConfiguration());
			configuration.setLocale(new Locale(lang));
			// A new configuration context is built on every call; nothing is cached.
			return context.createConfigurationContext(configuration);
		} catch (Throwable ignored) {
			return context;
		}
	}

	static int id(Context context, String name, String type) {
		try {
			return context.getResources().getIdentifier(name, type, context.getPackageName());
		} catch (Throwable ignored) {
			return 0;
		}
	}
}
