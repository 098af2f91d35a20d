/*
 * Writes an analysis history as a JUnit-style XML report, with one testsuites root for the run, a
 * testsuite for each provider, a testcase for each rule and a failure for each result of that
 * rule. export writes the root and walks the selected history elements in comparator order.
 * exportHistoryElement recurses through owned members and passes through categories without
 * writing a tag. Test counts come from getRuleCount, which counts the rule leaves below an
 * element. Attribute and body text goes through escape, except text that an
 * IRDzExporterRuleSpecificResult supplies, which is written exactly as given.
 */
package com.ibm.rsar.analysis.codereview.rdz.export;

import com.ibm.icu.text.MessageFormat;
import com.ibm.rsar.analysis.codereview.rdz.exporters.core.Messages;
import com.ibm.rsaz.analysis.core.AnalysisConstants;
import com.ibm.rsaz.analysis.core.AnalysisCorePlugin;
import com.ibm.rsaz.analysis.core.CoreMessages;
import com.ibm.rsaz.analysis.core.category.AbstractAnalysisCategory;
import com.ibm.rsaz.analysis.core.element.AbstractAnalysisElement;
import com.ibm.rsaz.analysis.core.element.AnalysisParameter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.history.AnalysisHistoryElement;
import com.ibm.rsaz.analysis.core.provider.AbstractAnalysisProvider;
import com.ibm.rsaz.analysis.core.reporting.IAnalysisWriter;
import com.ibm.rsaz.analysis.core.result.AbstractAnalysisResult;
import com.ibm.rsaz.analysis.core.result.BasicCodeReviewResult;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Stack;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.preferences.InstanceScope;

@SuppressWarnings("restriction")
public class JUnitExporter implements IAnalysisWriter, IReportConstants {

	/**
	 * Held only for the IAnalysisWriter getters and setters; export never reads these fields.
	 */
	private String id = null;
	private String label = null;
	private String description = null;
	
	// File information
	private final static String REPORT_FILE_TYPE = "xml"; //$NON-NLS-1$
	
	// Strings for the report.
	private final static String XML_HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"; //$NON-NLS-1$
	/**
	 * MessageFormat fills the placeholders with id, name, rule count, failure count and seconds,
	 * in that order.
	 */
	private final static String TESTSUITES_OPEN_TAG = "<testsuites id=\"{0}\" name=\"{1}\" tests=\"{2}\" failures=\"{3}\" time=\"{4}\">"; //$NON-NLS-1$
	private final static String TESTSUITES_CLOSE_TAG = "</testsuites>"; //$NON-NLS-1$
	/**
	 * Indentation is fixed per tag kind, so a provider suite nested inside another prints at the
	 * same depth as its parent.
	 */
	private final static String TESTSUITE_OPEN_TAG = "  <testsuite id=\"{0}\" name=\"{1}\" tests=\"{2}\" failures=\"{3}\" time=\"{4}\">"; //$NON-NLS-1$
	private final static String TESTSUITE_CLOSE_TAG = "  </testsuite>"; //$NON-NLS-1$
	private final static String TESTCASE_OPEN_TAG = "    <testcase id=\"{0}\" name=\"{1}\" time=\"{2}\">"; //$NON-NLS-1$
	private final static String TESTCASE_CLOSE_TAG = "    </testcase>"; //$NON-NLS-1$
	private final static String FAILURE_OPEN_TAG = "      <failure message=\"{0}\" type=\"{1}\">"; //$NON-NLS-1$
	private final static String FAILURE_CLOSE_TAG = "      </failure>"; //$NON-NLS-1$
	
	public void export(IProgressMonitor monitor, BufferedWriter writer, AnalysisHistory ah, AbstractAnalysisProvider ap, String fileName) throws IOException {
		writer.write(XML_HEADER + AnalysisConstants.LINE_SEPARATOR);
		
		// The root takes its id and label from the history itself, while each suite below takes
		// them from its provider.
		String id = escape(ah.getHistoryId());
		String name = escape(ah.getLabel());
		// Counts the rule leaves under every selected element, whether or not the rule produced
		// results.
		String tests = Integer.toString(getRuleCount(ah));
		// Counts every result in the history, while each suite counts only its visible results.
		String failures = Integer.toString(ah.getResults().size());
		// Milliseconds to seconds with three decimals, for example 1234 becomes 1.234; the default
		// locale picks the decimal separator.
		String time = String.format("%1.3f", getElapsedTime(ah)/1000.0d); //$NON-NLS-1$
		writer.write(MessageFormat.format(TESTSUITES_OPEN_TAG, new Object[]{id, name, tests, failures, time}));
		writer.write(AnalysisConstants.LINE_SEPARATOR);

		Collection<AnalysisHistoryElement> historyElements = ah.getSelectedElements();
		if (historyElements != null) {
			List<AnalysisHistoryElement> heList = new ArrayList<AnalysisHistoryElement>(historyElements);
			// Sorts a copy, so the report order comes from the comparator and the history's own
			// collection stays as it is.
			Collections.sort(heList, new AnalysisHistoryElementComparator());
			for (AnalysisHistoryElement he : heList) {
				// Only top-level elements that map to a provider write output; any other top-level
				// element writes nothing here.
				if (he.getHistory().getAnalysisElement(he) instanceof AbstractAnalysisProvider) {
					exportHistoryElement(monitor, writer, he);
				}
			}
		}
		// No line separator follows the closing root tag, so the output ends right after it.
		writer.write(TESTSUITES_CLOSE_TAG);
	}
	
	private long getElapsedTime(AnalysisHistory ah) {
		// The tracker's execution time is treated as milliseconds by the callers.
		AnalysisHistory.AnalysisHistoryResultTracker result = ah.countHistoryResults();
		return result.getExecutionTime();
	}
		
	/**
	 * Branches on the element kind: a provider becomes a testsuite, a category is transparent, a
	 * rule becomes a testcase, and any other kind writes nothing.
	 */
	private void exportHistoryElement(IProgressMonitor monitor, BufferedWriter writer, AnalysisHistoryElement he) throws IOException {
		AbstractAnalysisElement ae = he.getHistory().getAnalysisElement(he);
		if (ae instanceof AbstractAnalysisProvider) {
			AbstractAnalysisProvider ap = (AbstractAnalysisProvider) ae;
			
			String id = escape(ap.getId());
			String name = escape(ap.getLabel());
			String tests = Integer.toString(getRuleCount(he));
			String failures = Integer.toString(he.getVisibleResults());
			String time = String.format("%1.3f", he.getElapsedTime()/1000.0d); //$NON-NLS-1$
			writer.write(MessageFormat.format(TESTSUITE_OPEN_TAG, new Object[]{id, name, tests, failures, time}));
			writer.write(AnalysisConstants.LINE_SEPARATOR);

			// Nested providers, categories and rules are all written inside this suite before it
			// closes.
			Collection<AnalysisHistoryElement> owned = he.getOwnedMembers();
			if (owned != null) {
				List<AnalysisHistoryElement> heList = new ArrayList<AnalysisHistoryElement>(owned);
				Collections.sort(heList, new AnalysisHistoryElementComparator());
				for (AnalysisHistoryElement hel : heList) {
					exportHistoryElement(monitor, writer, hel);
				}
			}
			writer.write(TESTSUITE_CLOSE_TAG);
			writer.write(AnalysisConstants.LINE_SEPARATOR);
		} else if (ae instanceof AbstractAnalysisCategory) {
			// descend into the elements below
			Collection<AnalysisHistoryElement> owned = he.getOwnedMembers();
			// A category writes no tag of its own, so its rules land directly in the nearest
			// enclosing suite.
			if (owned != null) {
				List<AnalysisHistoryElement> heList = new ArrayList<AnalysisHistoryElement>(owned);
				Collections.sort(heList, new AnalysisHistoryElementComparator());
				for (AnalysisHistoryElement hel : heList) {
					exportHistoryElement(monitor, writer, hel);
				}
			}
		} else if (ae instanceof AbstractAnalysisRule) {
			AbstractAnalysisRule rule = (AbstractAnalysisRule) ae;
			String id = escape(rule.getId());
			String name = escape(rule.getLabel());
			String time = String.format("%1.3f", he.getElapsedTime()/1000.0d); //$NON-NLS-1$
			writer.write(MessageFormat.format(TESTCASE_OPEN_TAG, new Object[]{id, name, time}));
			writer.write(AnalysisConstants.LINE_SEPARATOR);
			
			// Results are looked up by rule across the whole history.
			Collection<AbstractAnalysisResult> results = he.getHistory().getResults(rule);
			if (results != null) {
				// This preference selects the five-level label set; when it is off, the coarser
				// three-level set is used.
				boolean useSeverityLevels = InstanceScope.INSTANCE.getNode(AnalysisCorePlugin.getPluginId()).getBoolean("com.ibm.rsaz.analysis.core.analysisSeverityLevels", false); //$NON-NLS-1$
				// Stays unclassified when the rule has no SEVERITY parameter, the value is null,
				// or the value is anything other than "0" to "4".
				String severity = CoreMessages.label_parameter_severity_unclassified;
				AnalysisParameter parameter = rule.getParameter("SEVERITY"); //$NON-NLS-1$
				if (parameter != null) {
					String value = parameter.getValue();
					if (value != null) {
						// Severity values range from "4" (highest) down to "0" (lowest)
						if (useSeverityLevels) {
							if ("4".equals(value)) { //$NON-NLS-1$
								severity = CoreMessages.label_parameter_severity_blocker;
							} else if ("3".equals(value)) { //$NON-NLS-1$
								severity = CoreMessages.label_parameter_severity_critical;
							} else if ("2".equals(value)) { //$NON-NLS-1$
								severity = CoreMessages.label_parameter_severity_major;
							} else if ("1".equals(value)) { //$NON-NLS-1$
								severity = CoreMessages.label_parameter_severity_minor;
							} else if ("0".equals(value)) { //$NON-NLS-1$
								severity = CoreMessages.label_parameter_severity_info;
							}
						} else {
							// For example "3" gives severe with the preference off and critical
							// with it on.
							if ("4".equals(value) || "3".equals(value) || "2".equals(value)) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
								severity = CoreMessages.label_parameter_severity_severe;
							} else if ("1".equals(value)) { //$NON-NLS-1$
								severity = CoreMessages.label_parameter_severity_warning;
							} else if ("0".equals(value)) { //$NON-NLS-1$
								severity = CoreMessages.label_parameter_severity_recommendation;
							}
						}
					}
				}
				
				// Each result becomes one failure whose message is the result label and whose type
				// is the rule's severity label.
				List<AbstractAnalysisResult> resultList = new ArrayList<AbstractAnalysisResult>(results);
				for (AbstractAnalysisResult result : resultList) {
					String message = escape(result.getLabel());
					String type = escape(severity);
					writer.write(MessageFormat.format(FAILURE_OPEN_TAG, new Object[]{message, type}));
					writer.write(AnalysisConstants.LINE_SEPARATOR);

					if (!(result.getRuleSpecificResult() instanceof IRDzExporterRuleSpecificResult)) {
						// Builds the default body from severity, rule, category path, file and
						// line, each ending with a line separator.
						String sevRule = MessageFormat.format("{0}: {1}", new Object[]{severity, rule.getLabel()}) + AnalysisConstants.LINE_SEPARATOR; //$NON-NLS-1$
						// Walking up the owner chain pushes the nearest owner first, and popping
						// reverses that order. For provider P holding category C holding the rule,
						// C then P is pushed and the path reads "P - C".
						Stack<String> catLabels = new Stack<String>();
						AbstractAnalysisElement owner = rule.getOwner();
						while (owner != null) {
							catLabels.add(owner.getLabel());
							// Stops at the first provider, so any provider above it is left out of
							// the path.
							if (owner instanceof AbstractAnalysisProvider) {
								owner = null;
							} else {
								owner = owner.getOwner();
							}
						}
						String cats = ""; //$NON-NLS-1$;
						boolean firstCatLabel = true;
						while (!catLabels.isEmpty()) {
							if (firstCatLabel) {
								cats = cats + catLabels.pop();
								firstCatLabel = false;
							} else {
								cats = cats + " - " + catLabels.pop(); //$NON-NLS-1$
							}
						}
						// Empty when the rule has no owner, in which case no category line is
						// written.
						String category = cats.length() == 0 ? "" : MessageFormat.format(Messages.junitexporter_category, new Object[]{ cats } ) + AnalysisConstants.LINE_SEPARATOR; //$NON-NLS-1$
						// File and line are written only for BasicCodeReviewResult; other result
						// types leave both parts empty.
						String file = result instanceof BasicCodeReviewResult ? MessageFormat.format(Messages.junitexporter_file, new Object[]{ ((BasicCodeReviewResult) result).getResource().getFullPath().toString() } ) + AnalysisConstants.LINE_SEPARATOR : ""; //$NON-NLS-1$ //$NON-NLS-2$
						String line = result instanceof BasicCodeReviewResult ? MessageFormat.format(Messages.junitexporter_line, new Object[]{ Integer.valueOf(((BasicCodeReviewResult) result).getLineNumber()) } ) + AnalysisConstants.LINE_SEPARATOR : ""; //$NON-NLS-1$ //$NON-NLS-2$
						String text = sevRule + category + file + line;
						// The whole body is escaped at once, and its line separators pass through
						// unchanged.
						writer.write(escape(text));
					} else {
						// Written without escaping, so this text must already be valid XML element
						// content.
						String text = ((IRDzExporterRuleSpecificResult)result.getRuleSpecificResult()).getJunitResultText();
						writer.write(text);
					}
					// Follows the body text directly; the default body already ends with a line
					// separator.
					writer.write(FAILURE_CLOSE_TAG);
					writer.write(AnalysisConstants.LINE_SEPARATOR);
				}
			}
			
			writer.write(TESTCASE_CLOSE_TAG);
			writer.write(AnalysisConstants.LINE_SEPARATOR);
		}
	}	
	
	private static String escape(String value) {
		// Ampersand is replaced first so the entities added after it are not escaped a second
		// time; null passes through as null, and apostrophes are kept because every attribute uses
		// double quotes.
		return value == null ? null : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
	}

	/**
	 * Sums over every selected element, including ones that are not providers and so write no
	 * suite.
	 */
	private int getRuleCount(AnalysisHistory ah) {
		int rules = 0;
		Collection<AnalysisHistoryElement> historyElements = ah.getSelectedElements();
		for (AnalysisHistoryElement he : historyElements) {
			rules += getRuleCount(he);
		}
		return rules;
	}
	
	/**
	 * Any element other than a rule recurses into its owned members; a rule counts as one. For
	 * example, a provider with one category holding two rules and one direct rule gives 3.
	 */
	private int getRuleCount(AnalysisHistoryElement he) {
		int rules = 0;
		AbstractAnalysisElement ae = he.getHistory().getAnalysisElement(he);
		if (!(ae instanceof AbstractAnalysisRule)) {
			Collection<AnalysisHistoryElement> historyElements = he.getOwnedMembers();
			for (AnalysisHistoryElement elem : historyElements) {
				rules += getRuleCount(elem);
			}
		} else {
			rules++;
		}	
		return rules;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getLabel() {
		return this.label;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return this.description;
	}
	
	/**
	 * The report file type, xml, matching the XML this writer produces.
	 */
	public String getFileType() {
		return REPORT_FILE_TYPE;
	}
	
	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return this.id;
	}
	
}
