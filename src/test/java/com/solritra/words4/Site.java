package com.solritra.words4;

import java.io.File;
import java.net.Socket;

import learnsite.LearnSite;

/** Test helper: starts the learning site's stand-in (fresh data) unless something already listens on its port. */
public class Site {
	private static boolean up;

	public static synchronized void ensure() throws Exception {
		if (up) {
			return;
		}
		// Anything already listening on PORT counts as the site, and its data is then left as it
		// is.
		try {
			new Socket("127.0.0.1", LearnSite.PORT).close();
		} catch (java.io.IOException e) {
			File data = new File("target/learnsite-test");
			// Without site.db the site rebuilds accounts and breaches from site.sql.
			new File(data, "site.db").delete();
			LearnSite.start(new File("stubs"), data);
		}
		up = true;
	}

	/** Runs the body with the proxy pointed at a port where nothing listens: the server is down. */
	public interface Body {
		void run() throws Exception;
	}

	public static void down(Body body) throws Exception {
		String port = System.getProperty("http.proxyPort");
		String tlsPort = System.getProperty("https.proxyPort");
		System.setProperty("http.proxyPort", "9");
		System.setProperty("https.proxyPort", "9");
		try {
			body.run();
		} finally {
			System.setProperty("http.proxyPort", port);
			System.setProperty("https.proxyPort", tlsPort);
		}
	}
}
