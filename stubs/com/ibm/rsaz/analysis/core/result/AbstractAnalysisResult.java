/*
 * Stand-in for the IDz analysis host (com.ibm.rsaz.analysis.core), which is IBM's and not
 * served by any registry. Written from the callers in this project only; not IBM's code.
 */
package com.ibm.rsaz.analysis.core.result;

public abstract class AbstractAnalysisResult {

	private final String label;
	private Object ruleSpecificResult;

	protected AbstractAnalysisResult(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

	public Object getRuleSpecificResult() {
		return ruleSpecificResult;
	}

	public void setRuleSpecificResult(Object ruleSpecificResult) {
		this.ruleSpecificResult = ruleSpecificResult;
	}
}
