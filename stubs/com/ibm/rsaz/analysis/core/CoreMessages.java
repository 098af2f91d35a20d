/*
 * Stand-in for the IDz analysis host (com.ibm.rsaz.analysis.core), which is IBM's and not
 * served by any registry. Written from the callers in this project only; not IBM's code.
 */
package com.ibm.rsaz.analysis.core;

public class CoreMessages {

	public static String label_parameter_severity_unclassified = "Unclassified"; //$NON-NLS-1$
	public static String label_parameter_severity_blocker = "Blocker"; //$NON-NLS-1$
	public static String label_parameter_severity_critical = "Critical"; //$NON-NLS-1$
	public static String label_parameter_severity_major = "Major"; //$NON-NLS-1$
	public static String label_parameter_severity_minor = "Minor"; //$NON-NLS-1$
	public static String label_parameter_severity_info = "Info"; //$NON-NLS-1$
	public static String label_parameter_severity_severe = "Severe"; //$NON-NLS-1$
	public static String label_parameter_severity_warning = "Warning"; //$NON-NLS-1$
	public static String label_parameter_severity_recommendation = "Recommendation"; //$NON-NLS-1$
}
