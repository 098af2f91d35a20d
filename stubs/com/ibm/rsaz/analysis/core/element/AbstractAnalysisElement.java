/*
 * Stand-in for the IDz analysis host (com.ibm.rsaz.analysis.core), which is IBM's and not
 * served by any registry. Written from the callers in this project only; not IBM's code.
 */
package com.ibm.rsaz.analysis.core.element;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractAnalysisElement {

	private final String id;
	private final String label;
	private AbstractAnalysisElement owner;
	private final List<AbstractAnalysisElement> ownedElements = new ArrayList<AbstractAnalysisElement>();
	private final Map<String, AnalysisParameter> parameters = new HashMap<String, AnalysisParameter>();

	protected AbstractAnalysisElement(String id, String label) {
		this.id = id;
		this.label = label;
	}

	public String getId() {
		return id;
	}

	public String getLabel() {
		return label;
	}

	public AbstractAnalysisElement getOwner() {
		return owner;
	}

	public List<AbstractAnalysisElement> getOwnedElements() {
		return ownedElements;
	}

	public void addOwnedElement(AbstractAnalysisElement child) {
		child.owner = this;
		ownedElements.add(child);
	}

	public AnalysisParameter getParameter(String name) {
		return parameters.get(name);
	}

	public void addParameter(String name, String value) {
		parameters.put(name, new AnalysisParameter(value));
	}
}
