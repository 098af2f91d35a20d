/*
 * Stand-in for the IDz analysis host (com.ibm.rsaz.analysis.core), which is IBM's and not
 * served by any registry. Written from the callers in this project only; not IBM's code.
 */
package com.ibm.rsaz.analysis.core.element;

public class AnalysisParameter {

	private final String value;

	public AnalysisParameter(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
