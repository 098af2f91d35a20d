/*
 * Stand-in for the IDz analysis host (com.ibm.rsaz.analysis.core), which is IBM's and not
 * served by any registry. Written from the callers in this project only; not IBM's code.
 */
package com.ibm.rsaz.analysis.core.result;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class BasicCodeReviewResult extends AbstractAnalysisResult {

	private final IPath fullPath;
	private final int lineNumber;
	private final int endLine;
	private final int startLineOffset;
	private final int endLineOffset;

	public BasicCodeReviewResult(String label, String fullPath, int lineNumber, int endLine, int startLineOffset, int endLineOffset) {
		super(label);
		this.fullPath = new Path(fullPath);
		this.lineNumber = lineNumber;
		this.endLine = endLine;
		this.startLineOffset = startLineOffset;
		this.endLineOffset = endLineOffset;
	}

	public IResource getResource() {
		return () -> fullPath;
	}

	public String getResourceName() {
		return fullPath.lastSegment();
	}

	public int getLineNumber() {
		return lineNumber;
	}

	public int getEndLine() {
		return endLine;
	}

	public int getStartLineOffset() {
		return startLineOffset;
	}

	public int getEndLineOffset() {
		return endLineOffset;
	}
}
