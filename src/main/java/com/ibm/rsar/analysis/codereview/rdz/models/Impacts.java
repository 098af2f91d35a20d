package com.ibm.rsar.analysis.codereview.rdz.models;

/**
 * An impact of a rule of a SonarQube generic issue report (10.3+), serialized by field name.
 */
public class Impacts {

	private String softwareQuality;
	private String severity;

	public void setSoftwareQuality(String softwareQuality) {
		this.softwareQuality = softwareQuality;
	}

	public void setSeverity(String severity) {
		this.severity = severity;
	}
}
