package com.ibm.rsar.analysis.codereview.rdz.exporters.core;

import org.eclipse.osgi.util.NLS;

/**
 * The messages of the exporters, read from messages.properties beside this class.
 */
public class Messages extends NLS {

	private static final String BUNDLE_NAME = "com.ibm.rsar.analysis.codereview.rdz.exporters.core.messages"; //$NON-NLS-1$

	public static String junitexporter_category;
	public static String junitexporter_file;
	public static String junitexporter_line;

	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
