/*
 * Stand-in for the IDz analysis host (com.ibm.rsaz.analysis.core), which is IBM's and not
 * served by any registry. Written from the callers in this project only; not IBM's code.
 */
package com.ibm.rsaz.analysis.core.reporting;

import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.provider.AbstractAnalysisProvider;

import java.io.BufferedWriter;
import java.io.IOException;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IAnalysisWriter {

	public void export(IProgressMonitor monitor, BufferedWriter writer, AnalysisHistory history, AbstractAnalysisProvider provider, String title) throws IOException;

	public String getId();

	public void setId(String id);

	public String getLabel();

	public void setLabel(String label);

	public String getDescription();

	public void setDescription(String description);

	public String getFileType();
}
