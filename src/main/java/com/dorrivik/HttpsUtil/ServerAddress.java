package com.dorrivik.HttpsUtil;

/**
 * The app's HTTPS server addresses (scheme, host and port, no path). Each is a system property
 * read here and nowhere else; without it the address is the one the app was built with.
 */
public class ServerAddress {

	/** Avatars (/image, /upload/) and the calendar's temperatureRecord; property moln.image.server. */
	public static String image() {
		return System.getProperty("moln.image.server", "https://203.0.113.10:8443");
	}

	/** Record images (/image); property moln.record.server. */
	public static String record() {
		return System.getProperty("moln.record.server", "https://203.0.113.20:8443");
	}

	/** Fever statistics (/statistic/fever); property moln.fever.server. */
	public static String fever() {
		return System.getProperty("moln.fever.server", "https://api.fever-stats.example:7081");
	}
}
