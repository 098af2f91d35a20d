/*
 * Stand-in for the IDz analysis host (com.ibm.rsaz.analysis.core), which is IBM's and not
 * served by any registry. Written from the callers in this project only; not IBM's code.
 */
package com.ibm.rsaz.analysis.core.provider;

import com.ibm.rsaz.analysis.core.element.AbstractAnalysisElement;

public class AbstractAnalysisProvider extends AbstractAnalysisElement {

	public AbstractAnalysisProvider(String id, String label) {
		super(id, label);
	}
}
