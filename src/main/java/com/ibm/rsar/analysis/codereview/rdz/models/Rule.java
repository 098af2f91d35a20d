/*
 * Describes one rule of the report: setters fill private fields that serialization reads by name,
 * and only the id has a getter, so code can read a rule's id back after setting it.
 */
package com.ibm.rsar.analysis.codereview.rdz.models;

import java.util.List;

/**
 * A rule of a SonarQube generic issue report (10.3+), serialized by field name.
 */
public class Rule {

	private String id;
	private String name;
	private String description;
	private String engineId;
	private String cleanCodeAttribute;
	private List<Impacts> impacts;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setEngineId(String engineId) {
		this.engineId = engineId;
	}

	public void setCleanCodeAttribute(String cleanCodeAttribute) {
		this.cleanCodeAttribute = cleanCodeAttribute;
	}

	/**
	 * Keeps the list reference as passed, without copying, so later changes to that list show up
	 * here; a null list leaves the field null.
	 */
	public void setImpacts(List<Impacts> impacts) {
		this.impacts = impacts;
	}
}
