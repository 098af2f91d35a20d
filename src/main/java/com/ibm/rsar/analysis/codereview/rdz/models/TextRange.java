package com.ibm.rsar.analysis.codereview.rdz.models;

/**
 * The text range of an issue location of a SonarQube generic issue report, serialized by field name.
 */
public class TextRange {

	private int startLine;
	private int endLine;
	private int startColumn;
	private int endColumn;

	public void setStartLine(int startLine) {
		this.startLine = startLine;
	}

	public void setEndLine(int endLine) {
		this.endLine = endLine;
	}

	public void setStartColumn(int startColumn) {
		this.startColumn = startColumn;
	}

	public void setEndColumn(int endColumn) {
		this.endColumn = endColumn;
	}
}
