/*
 * The program's start: plays the part of the IDz analysis host, which is not here. Records one
 * small code review run on the stand-in host and hands it to the three report writers, as the
 * host does. Usage: ExportExample <folder>
 */
package example;

import com.ibm.rsar.analysis.codereview.rdz.export.CSVExporter;
import com.ibm.rsar.analysis.codereview.rdz.export.JUnitExporter;
import com.ibm.rsar.analysis.codereview.rdz.export.SonarQubeExporter;
import com.ibm.rsaz.analysis.core.category.AbstractAnalysisCategory;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.provider.AbstractAnalysisProvider;
import com.ibm.rsaz.analysis.core.reporting.IAnalysisWriter;
import com.ibm.rsaz.analysis.core.result.BasicCodeReviewResult;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.eclipse.core.runtime.NullProgressMonitor;

public class ExportExample {

	public static void main(String[] args) throws IOException {
		AbstractAnalysisProvider provider = new AbstractAnalysisProvider("codereview.cobol", "COBOL Code Review");
		AbstractAnalysisCategory category = new AbstractAnalysisCategory("codereview.cobol.performance", "Performance");
		AbstractAnalysisRule noGoTo = new AbstractAnalysisRule("codereview.cobol.rule.nogoto", "Avoid GO TO statements");
		AbstractAnalysisRule initialize = new AbstractAnalysisRule("codereview.cobol.rule.initialize", "Avoid INITIALIZE on large tables");
		provider.addOwnedElement(category);
		category.addOwnedElement(noGoTo);
		category.addOwnedElement(initialize);
		noGoTo.addParameter("SEVERITY", "2");
		initialize.addParameter("SEVERITY", "1");

		AnalysisHistory history = new AnalysisHistory("run1", "Code review of PAY");
		history.select(provider);
		history.addResult(noGoTo, new BasicCodeReviewResult("GO TO 200-EXIT", "/PAY/src/PAYROLL.cbl", 120, 120, 11, 25));
		history.addResult(noGoTo, new BasicCodeReviewResult("GO TO 100-LOOP", "/PAY/src/PAYROLL.cbl", 85, 85, 11, 25));
		history.addResult(noGoTo, new BasicCodeReviewResult("GO TO 900-END", "/PAY/src/TAXCALC.cbl", 40, 40, 11, 24));
		history.addResult(initialize, new BasicCodeReviewResult("INITIALIZE WS-TABLE", "/PAY/src/TAXCALC.cbl", 210, 211, 11, 30));
		history.setElapsedTime(noGoTo, 1250);
		history.setElapsedTime(initialize, 730);

		Path folder = Files.createDirectories(Paths.get(args[0]));
		IAnalysisWriter[] writers = { new CSVExporter(), new JUnitExporter(), new SonarQubeExporter() };
		for (IAnalysisWriter writer : writers) {
			Path file = folder.resolve("codereview." + writer.getFileType());
			try (BufferedWriter out = Files.newBufferedWriter(file)) {
				writer.export(new NullProgressMonitor(), out, history, provider, "Code review of PAY");
			}
			System.out.println(file);
		}
	}
}
