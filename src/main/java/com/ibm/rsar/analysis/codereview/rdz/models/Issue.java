/*
 * Holds one issue of a generic issue report: setters fill private fields with no getters, so
 * serialization by field name is the only reader, and renaming a field renames its output key.
 */
package com.ibm.rsar.analysis.codereview.rdz.models;

/**
 * An issue of a SonarQube generic issue report, serialized by field name.
 */
public class Issue {

	private String engineId;
	private String ruleId;
	private String severity;
	private String type;
	/**
	 * Nests the message, file path and text range under this issue.
	 */
	private PrimaryLocation primaryLocation;

	public void setEngineId(String engineId) {
		this.engineId = engineId;
	}

	public void setRuleId(String ruleId) {
		this.ruleId = ruleId;
	}

	public void setSeverity(String severity) {
		this.severity = severity;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setPrimaryLocation(PrimaryLocation primaryLocation) {
		this.primaryLocation = primaryLocation;
	}
}
