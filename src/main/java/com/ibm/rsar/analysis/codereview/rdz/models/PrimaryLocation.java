package com.ibm.rsar.analysis.codereview.rdz.models;

/**
 * The location of an issue of a SonarQube generic issue report, serialized by field name.
 */
public class PrimaryLocation {

	private String message;
	private String filePath;
	private TextRange textRange;

	public void setMessage(String message) {
		this.message = message;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void setTextRange(TextRange textRange) {
		this.textRange = textRange;
	}
}
