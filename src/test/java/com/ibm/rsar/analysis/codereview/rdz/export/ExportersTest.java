/*
 * Checks the CSV, JUnit and SonarQube exporters by their text output, each reached through
 * IAnalysisWriter.export. Before every test, recordRun builds a provider → Performance → Loops
 * tree with three rules, selects two of them, and records four results and their elapsed times. A
 * test may then add results, rules or flags before it exports. The export helper gathers each
 * writer's output into one string, which the tests split into CSV lines, parse as XML with DOM or
 * parse as JSON with Gson.
 */
package com.ibm.rsar.analysis.codereview.rdz.export;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ibm.rsaz.analysis.core.AnalysisConstants;
import com.ibm.rsaz.analysis.core.category.AbstractAnalysisCategory;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.provider.AbstractAnalysisProvider;
import com.ibm.rsaz.analysis.core.reporting.IAnalysisWriter;
import com.ibm.rsaz.analysis.core.result.BasicCodeReviewResult;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.xml.sax.InputSource;

/**
 * Runs each report writer as the analysis host does, on a run recorded on the stand-in host.
 */
public class ExportersTest {

	/**
	 * Expected texts join and split lines with the same separator the host constants give, so the
	 * assertions hold whether it is "\n" or "\r\n".
	 */
	private static final String NL = AnalysisConstants.LINE_SEPARATOR;

	/**
	 * recordRun rebuilds these before each test, so the rules, results and flags one test adds
	 * never reach the next.
	 */
	private AbstractAnalysisProvider provider;
	/**
	 * Kept as a field so that severityLabels can hang an extra rule under it.
	 */
	private AbstractAnalysisCategory performance;
	private AbstractAnalysisRule initialize;
	private AbstractAnalysisRule goTo;
	/**
	 * Owned by Performance and given a severity but never selected; unselectedRuleLeavesNoTrace
	 * depends on that.
	 */
	private AbstractAnalysisRule unused;
	private AnalysisHistory history;

	/**
	 * Records the run: provider / Performance / (Loops "PERFORM" / nogoto), init, unused; unused not selected.
	 */
	@BeforeEach
	public void recordRun() {
		provider = new AbstractAnalysisProvider("cobol", "COBOL Code Review");
		performance = new AbstractAnalysisCategory("cobol.perf", "Performance");
		// The quotes in this label check escaping: CSV must double them and XML must write &quot;.
		AbstractAnalysisCategory loops = new AbstractAnalysisCategory("cobol.perf.loops", "Loops \"PERFORM\"");
		// goTo sits one level deeper than initialize, and the tests expect its rows first,
		// following tree order, though its id sorts after rule.a.init.
		goTo = new AbstractAnalysisRule("rule.b.nogoto", "Avoid GO TO");
		initialize = new AbstractAnalysisRule("rule.a.init", "Avoid INITIALIZE");
		unused = new AbstractAnalysisRule("rule.c.unused", "Unused data");
		provider.addOwnedElement(performance);
		performance.addOwnedElement(loops);
		loops.addOwnedElement(goTo);
		performance.addOwnedElement(initialize);
		performance.addOwnedElement(unused);
		// The tests expect SEVERITY 1 to come out as Warning, Minor, MINOR or MEDIUM, and 4 as
		// Severe, Blocker, BLOCKER or HIGH, depending on the format and the preference.
		goTo.addParameter("SEVERITY", "1");
		initialize.addParameter("SEVERITY", "4");
		unused.addParameter("SEVERITY", "0");

		history = new AnalysisHistory("run1", "Review");
		// Selecting a rule also selects its owners Loops, Performance and the provider, so the
		// provider is the only selected root and unused stays out.
		history.select(goTo);
		history.select(initialize);
		// Recorded in the order TAXCALC 40, PAYROLL 120, PAYROLL 85, yet every format is expected
		// to list PAYROLL 85, PAYROLL 120, TAXCALC 40, sorted by file and then by start line.
		history.addResult(goTo, new BasicCodeReviewResult("GO TO 900-END", "/PAY/src/TAXCALC.cbl", 40, 40, 11, 24));
		// The only result that spans two lines, 120 to 121, with columns 11 to 25; the SonarQube
		// textRange check reads these back.
		history.addResult(goTo, new BasicCodeReviewResult("GO TO 200-EXIT", "/PAY/src/PAYROLL.cbl", 120, 121, 11, 25));
		history.addResult(goTo, new BasicCodeReviewResult("GO TO 100-LOOP", "/PAY/src/PAYROLL.cbl", 85, 85, 12, 26));
		history.addResult(initialize, new BasicCodeReviewResult("INITIALIZE WS-TABLE", "/PAY/src/PAYROLL.cbl", 7, 7, 11, 30));
		// 1250 + 750 = 2000 ms gives the run and provider time 2.000 s in JUnit, and 750 alone
		// gives 0.750 for the INITIALIZE test case.
		history.setElapsedTime(goTo, 1250);
		history.setElapsedTime(initialize, 750);
	}

	/**
	 * Closing the BufferedWriter at the end of the try flushes it into the StringWriter; reading
	 * out before that could miss buffered text.
	 */
	private String export(IAnalysisWriter writer) throws IOException {
		StringWriter out = new StringWriter();
		try (BufferedWriter buffered = new BufferedWriter(out)) {
			writer.export(new NullProgressMonitor(), buffered, history, provider, "Review");
		}
		return out.toString();
	}

	/**
	 * Formats to three decimals with the default locale, so 2 gives "2.000" and 0.75 gives "0.750"
	 * where the locale uses a point.
	 */
	private static String seconds(double value) {
		return String.format("%1.3f", value);
	}

	@Test
	public void csvExport() throws IOException {
		// Shared prefix of the three GO TO rows: the provider id unquoted, then the ids and labels
		// of both category levels joined with |, outer level first, with the inner quotes doubled.
		String loops = "cobol,\"COBOL Code Review\",\"cobol.perf|cobol.perf.loops\",\"Performance|Loops \"\"PERFORM\"\"\",\"rule.b.nogoto\",\"Avoid GO TO\",\"Warning\",";
		// FILE holds only the last path segment and LINE the start line, so the result spanning
		// 120 to 121 shows 120.
		assertEquals(List.of("PROVIDER-ID,PROVIDER,CATEGORY-ID,CATEGORY,RULE-ID,RULE,SEVERITY,FILE,LINE",
				loops + "\"PAYROLL.cbl\",\"85\"",
				loops + "\"PAYROLL.cbl\",\"120\"",
				loops + "\"TAXCALC.cbl\",\"40\"",
				"cobol,\"COBOL Code Review\",\"cobol.perf\",\"Performance\",\"rule.a.init\",\"Avoid INITIALIZE\",\"Severe\",\"PAYROLL.cbl\",\"7\""),
				List.of(export(new CSVExporter()).split(NL)));
	}

	@Test
	public void junitExport() throws Exception {
		// Adds two INITIALIZE results and one GO TO result to the four already recorded, so 4 + 3
		// = 7 failures across 2 test cases, one per selected rule.
		history.addResult(initialize, new BasicCodeReviewResult("INITIALIZE WS-SUMS", "/PAY/src/PAYROLL.cbl", 9, 9, 11, 30));
		BasicCodeReviewResult specific = new BasicCodeReviewResult("INITIALIZE WS-ALL", "/PAY/src/TAXCALC.cbl", 3, 3, 11, 30);
		// A rule-specific result: its JUnit text is expected to replace the whole default
		// Warning/Category/File/Line body, as the last assertion checks.
		specific.setRuleSpecificResult(new IRDzExporterRuleSpecificResult() {
			public String getXMLResultText() {
				return "";
			}

			public String getJunitResultText() {
				return "Table of 5000 entries" + NL;
			}
		});
		history.addResult(initialize, specific);
		// The message and path contain <, & and quotes, which must come out as entities in both
		// the attribute and the body.
		history.addResult(goTo, new BasicCodeReviewResult("IF A < B & \"C\"", "/PAY/src/R&D.cbl", 50, 50, 1, 9));

		String xml = export(new JUnitExporter());
		// Parsing with DOM fails on any bad escaping, and counting the failure elements checks
		// that each result gives exactly one.
		assertEquals(7, DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)))
				.getElementsByTagName("failure").getLength(), xml);
		assertTrue(xml.contains("<failure message=\"IF A &lt; B &amp; &quot;C&quot;\" type=\"Warning\">" + NL
				+ "Warning: Avoid GO TO" + NL
				+ "Category: COBOL Code Review - Performance - Loops &quot;PERFORM&quot;" + NL
				+ "File: /PAY/src/R&amp;D.cbl" + NL), xml);
		assertTrue(xml.contains("<testsuites id=\"run1\" name=\"Review\" tests=\"2\" failures=\"7\" time=\"" + seconds(2) + "\">"), xml);
		assertTrue(xml.contains("<testsuite id=\"cobol\" name=\"COBOL Code Review\" tests=\"2\" failures=\"7\" time=\"" + seconds(2) + "\">"), xml);
		assertTrue(xml.contains("<testcase id=\"rule.a.init\" name=\"Avoid INITIALIZE\" time=\"" + seconds(0.75) + "\">"), xml);
		// Default body: the severity label and rule label, then the provider and category labels
		// joined by " - ", then the full path (unlike CSV), then the start line.
		assertTrue(xml.contains("<failure message=\"GO TO 200-EXIT\" type=\"Warning\">" + NL
				+ "Warning: Avoid GO TO" + NL
				+ "Category: COBOL Code Review - Performance - Loops &quot;PERFORM&quot;" + NL
				+ "File: /PAY/src/PAYROLL.cbl" + NL
				+ "Line: 120" + NL + "      </failure>"), xml);
		assertTrue(xml.contains("<failure message=\"INITIALIZE WS-ALL\" type=\"Severe\">" + NL
				+ "Table of 5000 entries" + NL + "      </failure>"), xml);
	}

	@Test
	public void sonarQubeExportWithRules() throws IOException {
		// The checked flag makes the SonarQube output carry a rules array and leaner issues;
		// sonarQubeExportUntil10Dot2 leaves it unset.
		history.setChecked(true);
		JsonObject report = JsonParser.parseString(export(new SonarQubeExporter())).getAsJsonObject();

		JsonArray rules = report.getAsJsonArray("rules");
		assertEquals(2, rules.size());
		// Rule order is not asserted, so each entry is checked against its own id.
		for (int i = 0; i < rules.size(); i++) {
			JsonObject rule = rules.get(i).getAsJsonObject();
			boolean isGoTo = "rule.b.nogoto".equals(rule.get("id").getAsString());
			assertEquals(isGoTo ? "Avoid GO TO" : "Avoid INITIALIZE", rule.get("name").getAsString());
			assertEquals("CONVENTIONAL", rule.get("cleanCodeAttribute").getAsString());
			JsonObject impact = rule.getAsJsonArray("impacts").get(0).getAsJsonObject();
			assertEquals("MAINTAINABILITY", impact.get("softwareQuality").getAsString());
			assertEquals(isGoTo ? "MEDIUM" : "HIGH", impact.get("severity").getAsString());
		}

		JsonArray issues = report.getAsJsonArray("issues");
		assertEquals(4, issues.size());
		// After the file-then-line sort, index 1 is PAYROLL 120. Its message is the rule label,
		// not the result label, and the leading slash is dropped from the path.
		JsonObject issue = issues.get(1).getAsJsonObject();
		assertEquals(Set.of("ruleId", "primaryLocation"), issue.keySet());
		assertEquals("rule.b.nogoto", issue.get("ruleId").getAsString());
		assertEquals(JsonParser.parseString("{\"message\": \"Avoid GO TO\", \"filePath\": \"PAY/src/PAYROLL.cbl\","
				+ " \"textRange\": {\"startLine\": 120, \"endLine\": 121, \"startColumn\": 11, \"endColumn\": 25}}"),
				issue.get("primaryLocation"));
	}

	@Test
	public void sonarQubeExportUntil10Dot2() throws IOException {
		JsonObject report = JsonParser.parseString(export(new SonarQubeExporter())).getAsJsonObject();

		// Without the checked flag, each issue carries its own severity, type and engine id
		// instead.
		assertFalse(report.has("rules"));
		JsonArray issues = report.getAsJsonArray("issues");
		assertEquals(4, issues.size());
		for (int i = 0; i < issues.size(); i++) {
			JsonObject issue = issues.get(i).getAsJsonObject();
			assertEquals(i < 3 ? "rule.b.nogoto" : "rule.a.init", issue.get("ruleId").getAsString());
			assertEquals(i < 3 ? "MINOR" : "BLOCKER", issue.get("severity").getAsString());
			assertEquals("CODE_SMELL", issue.get("type").getAsString());
			assertEquals("IDz Code Review", issue.get("engineId").getAsString());
		}
		// Index 2 is the TAXCALC result, the last of the three GO TO issues after the sort.
		assertEquals("PAY/src/TAXCALC.cbl", issues.get(2).getAsJsonObject().getAsJsonObject("primaryLocation").get("filePath").getAsString());
	}

	@Test
	public void severityLabels() throws IOException {
		// A rule with no SEVERITY parameter: getParameter gives null, and every format is expected
		// to label it Unclassified while still reporting it.
		AbstractAnalysisRule noSeverity = new AbstractAnalysisRule("rule.d.noseverity", "No severity");
		performance.addOwnedElement(noSeverity);
		history.select(noSeverity);
		history.addResult(noSeverity, new BasicCodeReviewResult("MOVE", "/PAY/src/PAYROLL.cbl", 3, 3, 1, 5));
		assertTrue(export(new CSVExporter()).contains("\"rule.d.noseverity\",\"No severity\",\"Unclassified\","));
		assertTrue(export(new JUnitExporter()).contains("type=\"Unclassified\""));
		JsonArray issues = JsonParser.parseString(export(new SonarQubeExporter())).getAsJsonObject().getAsJsonArray("issues");
		// Index 4: it follows the other four because it was added last under Performance, after
		// the unselected rule.
		assertEquals("rule.d.noseverity", issues.get(4).getAsJsonObject().get("ruleId").getAsString(), issues.toString());
		history.setChecked(true);
		assertTrue(JsonParser.parseString(export(new SonarQubeExporter())).getAsJsonObject().getAsJsonArray("rules").toString().contains("\"id\":\"rule.d.noseverity\""));

		// Instance-scope preferences outlive the test, so the finally block removes the key to
		// keep later tests on the default labels.
		IEclipsePreferences preferences = InstanceScope.INSTANCE.getNode("com.ibm.rsaz.analysis.core");
		preferences.putBoolean("com.ibm.rsaz.analysis.core.analysisSeverityLevels", true);
		try {
			String csv = export(new CSVExporter());
			assertTrue(csv.contains("\"Avoid GO TO\",\"Minor\","), csv);
			assertTrue(csv.contains("\"Avoid INITIALIZE\",\"Blocker\","), csv);
			assertTrue(csv.contains("\"No severity\",\"Unclassified\","), csv);
			String xml = export(new JUnitExporter());
			assertTrue(xml.contains("type=\"Minor\">" + NL + "Minor: Avoid GO TO"), xml);
			assertTrue(xml.contains("type=\"Blocker\">" + NL + "Blocker: Avoid INITIALIZE"), xml);
		} finally {
			preferences.remove("com.ibm.rsaz.analysis.core.analysisSeverityLevels");
		}
	}

	/**
	 * Results recorded for a rule that was never selected must appear in no format, including the
	 * rules array that the checked flag turns on.
	 */
	@Test
	public void unselectedRuleLeavesNoTrace() throws IOException {
		history.addResult(unused, new BasicCodeReviewResult("WS-UNUSED", "/PAY/src/PAYROLL.cbl", 5, 5, 8, 17));
		history.setChecked(true);
		assertFalse(export(new CSVExporter()).contains("rule.c.unused"));
		assertFalse(export(new JUnitExporter()).contains("rule.c.unused"));
		assertFalse(export(new SonarQubeExporter()).contains("rule.c.unused"));
	}
}
