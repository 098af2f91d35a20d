/*
 * Stand-in for the IDz analysis host (com.ibm.rsaz.analysis.core), which is IBM's and not
 * served by any registry. Written from the callers in this project only; not IBM's code.
 */
package com.ibm.rsaz.analysis.core;

public class AnalysisCorePlugin {

	public static String getPluginId() {
		return "com.ibm.rsaz.analysis.core"; //$NON-NLS-1$
	}
}
