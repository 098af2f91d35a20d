/*
 * Turns the results held in an analysis history into one JSON report for an external code-quality
 * server. Both collectRecords methods walk providers, then categories and nested sub-categories,
 * then rules and their results, each level sorted by comparator. createIssue turns each
 * BasicCodeReviewResult into an Issue and streams it to a temporary file; the file is then copied
 * into the writer after the optional rules array. history.isChecked() picks the format: the
 * rule-and-impact layout collects deduplicated Rule entries through the static ruleIds set, while
 * the other layout puts type, engine and severity on each issue.
 */
package com.ibm.rsar.analysis.codereview.rdz.export;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonWriter;
import com.ibm.rsar.analysis.codereview.rdz.models.Impacts;
import com.ibm.rsar.analysis.codereview.rdz.models.Issue;
import com.ibm.rsar.analysis.codereview.rdz.models.PrimaryLocation;
import com.ibm.rsar.analysis.codereview.rdz.models.Rule;
import com.ibm.rsar.analysis.codereview.rdz.models.TextRange;
import com.ibm.rsaz.analysis.core.category.AbstractAnalysisCategory;
import com.ibm.rsaz.analysis.core.element.AbstractAnalysisElement;
import com.ibm.rsaz.analysis.core.element.AnalysisParameter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.provider.AbstractAnalysisProvider;
import com.ibm.rsaz.analysis.core.reporting.IAnalysisWriter;
import com.ibm.rsaz.analysis.core.result.AbstractAnalysisResult;
import com.ibm.rsaz.analysis.core.result.BasicCodeReviewResult;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Implements a sonar report exporter.
 */
public class SonarQubeExporter implements IAnalysisWriter, IReportConstants  {

	
	/**
	 * Identity fields filled by the framework through the setters at the end of the class and
	 * handed back unchanged by the getters.
	 */
	private String id;
	protected String fExtension;
	private String label;
	private String description;
	/**
	 * Literal values written into the JSON. HIGH, MEDIUM and LOW go into rule impacts in the
	 * rule-and-impact format, while INFO to BLOCKER go straight onto the issue in the other
	 * format.
	 */
	public static final String ISSUE_TYPE_CODE_SMELL = "CODE_SMELL";
	public static final String ENGINE_ID = "IDz Code Review";
	public static final String SOFTWARE_QUALITY_MAINTAINABILITY = "MAINTAINABILITY";
	public static final String CLEAN_CODE_ATTRIBUTE_CONVENTIONAL = "CONVENTIONAL";
	public static final String SEVERITY_LOW = "LOW";
	public static final String SEVERITY_MEDIUM = "MEDIUM";
	public static final String SEVERITY_HIGH = "HIGH";
	public static final String SEVERITY_INFO = "INFO";
	public static final String SEVERITY_MINOR = "MINOR";
	public static final String SEVERITY_MAJOR = "MAJOR";
	public static final String SEVERITY_CRITICAL = "CRITICAL";
	public static final String SEVERITY_BLOCKER = "BLOCKER";
	/**
	 * Ids of the rules already put into the rules list. collectRecords replaces it with a new set
	 * at the start of each export, so it only holds ids from the current run, and because it is
	 * static every instance shares it.
	 */
	public static Set<String> ruleIds = null;
	
	

	/**
	 * Returned by getFileType to name the report's file type.
	 */
	private static final String REPORT_FILE_TYPE = "json";

	/**
	 * Only the history, monitor and writer are used; provider and title play no part in the
	 * output.
	 */
	public void export(IProgressMonitor monitor, BufferedWriter writer, AnalysisHistory history, AbstractAnalysisProvider provider,
			String title)
			throws IOException {
		// Populate report
		collectRecords(monitor, history, writer);
	}
	
	
	/**
	 *  Collect Records
	 * @param monitor
	 * @param history
	 * @param writer
	 * @throws IOException
	 */
	private void collectRecords(IProgressMonitor monitor, AnalysisHistory history, BufferedWriter writer) throws IOException {
		
		// Duplicates are kept out by comparing rule ids in ruleIds, not by Rule equality.
		Set<Rule> ruleList = new HashSet<>();
		ruleIds = new HashSet<>();
		// Issues are buffered in a temp file because the rules array must come before the issues
		// in the output, yet the rules are only known once every issue has been processed.
		Path temp = Files.createTempFile("issues", ".json");
		String issueTmpFile = temp.toFile().getAbsolutePath();
	    JsonWriter issueWriter = new JsonWriter(new FileWriter(issueTmpFile));
		issueWriter.setIndent("  ");
		Gson gson = new GsonBuilder().setPrettyPrinting().create();
		// Each issue serialized later is appended as one element of this open array.
		issueWriter.beginArray();
			Collection<AbstractAnalysisElement> elements = history.getSelectAnalysisElements();
			if (elements != null) {
				List<AbstractAnalysisElement> elemList = new ArrayList<AbstractAnalysisElement>(elements);
				// Sorting fixes the output order by the comparator instead of the collection's
				// iteration order, at this level and at each level below.
				Collections.sort(elemList, new AnalysisElementComparator());
				for (AbstractAnalysisElement element : elemList) {
					// Only selected providers are expanded, and only the categories directly under
					// them start the recursion; the category is passed as both root and current
					// sub-category.
					if (element instanceof AbstractAnalysisProvider) {
						AbstractAnalysisProvider provider = (AbstractAnalysisProvider) element;
						List<AbstractAnalysisElement> ownedElements = provider.getOwnedElements();
						if (ownedElements != null) {
							List<AbstractAnalysisElement> catList = new ArrayList<AbstractAnalysisElement>(ownedElements);
							Collections.sort(catList, new AnalysisElementComparator());
							for (AbstractAnalysisElement ownedElement : catList) {
								if (ownedElement instanceof AbstractAnalysisCategory) {
									AbstractAnalysisCategory category = (AbstractAnalysisCategory) ownedElement;
									collectRecords(monitor, history, provider, category, category, writer, issueWriter, gson, ruleList);
								}
							}
						}
					}
				}
			}
	    try {
			// The array is closed and the writer closed before the file is read back, so the
			// copied text is a complete JSON array.
			issueWriter.endArray();
		    issueWriter.flush();
		    issueWriter.close();
			// The checked output looks like {"rules": [...], "issues": [...]}, and the unchecked
			// one like {"issues": [...]}.
			if(history.isChecked()) {
				writer.write("{\n \"rules\": ");
				writer.write(gson.toJson(ruleList));
				writer.write(",\n \"issues\": ");
			}
			else {
				writer.write("{\n \"issues\": ");
			}
		    FileReader reader = new FileReader(issueTmpFile);
		    // Copies in chunks of up to 16K chars; read returns -1 at end of file, which ends the
		    // loop.
		    char[] readBuffer = new char[16 * 1024];
		    int amountRead = 0;
		    while ((amountRead = reader.read(readBuffer)) > 0) {
				writer.write(readBuffer, 0, amountRead);
		    }
		    reader.close();
			writer.write("\n}");
			new File(issueTmpFile).delete();
	    } catch(Exception e) {
	    	e.printStackTrace();
	    }
	}
	
	/**
	 * Recursive analysis results collector
	 * 
	 * @param monitor
	 * @param history
	 * @param provider
	 * @param category
	 * @param subCategory
	 */
	private void collectRecords(IProgressMonitor monitor, AnalysisHistory history, AbstractAnalysisProvider provider,
			AbstractAnalysisCategory category, AbstractAnalysisCategory subCategory, BufferedWriter writer,  JsonWriter issueJson,
			Gson gson, Set<Rule> ruleList) throws IOException {
		// Recursion goes down through subCategory while category stays the top-level category from
		// the first call.
		List<AbstractAnalysisElement> ownedElements = subCategory.getOwnedElements();
		if ( ownedElements != null ) {
			List<AbstractAnalysisElement> elemList = new ArrayList<AbstractAnalysisElement>(ownedElements);
			Collections.sort(elemList, new AnalysisElementComparator());
			for (AbstractAnalysisElement child : elemList) {
				// Children the history does not contain are skipped, which limits output to what
				// was part of the analysis.
				if ( history.containsAnalysisElement(child) ) {
					if (child instanceof AbstractAnalysisCategory) {
						collectRecords(monitor, history, provider, category, (AbstractAnalysisCategory) child, writer, issueJson, gson, ruleList);
					} else if (child instanceof AbstractAnalysisRule) {
						AbstractAnalysisRule rule = (AbstractAnalysisRule) child;
						Collection<AbstractAnalysisResult> results = history.getResults(rule);
						if (results != null ) {
							List<AbstractAnalysisResult> resultList = new ArrayList<AbstractAnalysisResult>(results);
							Collections.sort(resultList, new AnalysisResultComparator());

							for (AbstractAnalysisResult result : resultList) {
								// Other result types are skipped, since only this type supplies
								// the resource and line and column data used for the location.
								if (result instanceof BasicCodeReviewResult) {
									BasicCodeReviewResult res = (BasicCodeReviewResult) result;		
									createIssue(rule, res, ruleList, issueJson, gson, history.isChecked());								
								}
							}
						}
					}
				}
			}
		}
	}
	
	
	/**
	 * Creates the Issue
	 * 
	 * @param ruleResult
	 * @param hitInfo
	 * @param ruleList
	 * @param issueWriter
	 * @param gson
	 * @param isChecked
	 */
    private void createIssue(AbstractAnalysisRule ruleResult, BasicCodeReviewResult hitInfo, Set<Rule> ruleList, JsonWriter issueWriter, Gson gson, boolean isChecked){
    	TextRange textRange = new TextRange();
		PrimaryLocation location = new PrimaryLocation();
		// A leading slash is removed, e.g. "/proj/src/a.cbl" becomes "proj/src/a.cbl".
		String filePathJson = hitInfo.getResource().getFullPath().toString();
		if (filePathJson.startsWith("/")) {
			filePathJson = filePathJson.substring(1);
		}
		// Checked produces the rule-and-impact format; unchecked produces the per-issue severity
		// format.
		if(isChecked) {
			setDetailsForJson(ruleResult, location, textRange, hitInfo, issueWriter, gson, ruleList, filePathJson);
		}else {
			setDetailsForJsonUntil10Dot2(ruleResult, location, textRange, filePathJson,  hitInfo, issueWriter, gson);
		}
		

    }

	/**
	 * Fill Issue JSON in the format used until 10.2
	 * 
	 * @param ruleResult
	 * @param location
	 * @param textRange
	 * @param filePathJson
	 * @param hitInfo
	 * @param issueWriter
	 * @param gson
	 * 
	 */
	private void setDetailsForJsonUntil10Dot2(AbstractAnalysisRule ruleResult, PrimaryLocation location,
			TextRange textRange, String filePathJson, BasicCodeReviewResult hitInfo, JsonWriter issueWriter, Gson gson) {
		Issue issueUntil10Dot2 = new Issue();
		AnalysisParameter severityParameter = ruleResult.getParameter("SEVERITY");
		// A missing parameter or null value gives "", which matches no severity case, so the
		// issue's severity is left unset.
		String severity = severityParameter != null && severityParameter.getValue() != null ? severityParameter.getValue() : "";
    	String ruleName = ruleResult.getLabel();
		String ruleId = String.valueOf(ruleResult.getId());
    	// Location and text range are filled after being attached to the issue; serialization
    	// comes last, after every setter has run.
    	setIssueDetailsUntil10Dot2(issueUntil10Dot2, ruleId, location);
		setSeverityUntil10Dot2(severity, issueUntil10Dot2);
		setTextRange(textRange, hitInfo);
		setPrimaryLocation(location, textRange, filePathJson, ruleName);
		// Writing through the shared JsonWriter appends this issue to the array opened in
		// collectRecords.
		gson.toJson(issueUntil10Dot2, Issue.class, issueWriter);
	}
	
	/**
	 *  Fill Issue JSON in the format used after 10.2
	 * @param ruleResult
	 * @param location
	 * @param textRange
	 * @param hitInfo
	 * @param issueWriter
	 * @param gson
	 * @param ruleList
	 * @param filePathJson
	 */
	private void setDetailsForJson(AbstractAnalysisRule ruleResult, PrimaryLocation location, TextRange textRange,
			BasicCodeReviewResult hitInfo, JsonWriter issueWriter, Gson gson, Set<Rule> ruleList, String filePathJson) {
		Rule rule = new Rule();
		List<Impacts> impacts = new ArrayList<Impacts>();
		Impacts impact = new Impacts();
		Issue issue = new Issue();
		AnalysisParameter severityParameter = ruleResult.getParameter("SEVERITY");
		String severity = severityParameter != null && severityParameter.getValue() != null ? severityParameter.getValue() : "";
    	String ruleName = ruleResult.getLabel();
		String ruleId = String.valueOf(ruleResult.getId());
    	setIssueDetails(issue, ruleId, location);
    	// The severity goes on the impact, and setRuleDetails adds that impact to the rule, so it
    	// reaches the output only through the rules entry.
    	setSeverity(severity, impact);
    	setRuleDetails(rule, impact, impacts, ruleName, ruleId);
		setTextRange(textRange, hitInfo);
		setPrimaryLocation(location, textRange, filePathJson, ruleName);
		// Set after the impact is already in the rule's list; only the serialized rule, written at
		// the end of the export, carries it.
		impact.setSoftwareQuality(SOFTWARE_QUALITY_MAINTAINABILITY);
		gson.toJson(issue, Issue.class, issueWriter);
		//If the rule is already present then don't add
		if(ruleIds.add(rule.getId())) {
			ruleList.add(rule);
		}
	}

	/**
	 *  Fill up the severity based on IDZ rule
	 * @param severity
	 * @param issueUntil10Dot2
	 */
	private void setSeverityUntil10Dot2(String severity, Issue issueUntil10Dot2) {
		// Maps "4" to BLOCKER, "3" to CRITICAL, "2" to MAJOR, "1" to MINOR, and "0" or "-1" to
		// INFO; any other string, including "", sets nothing.
		switch(severity) {
    	case "4" : 
    		issueUntil10Dot2.setSeverity(SEVERITY_BLOCKER);
    		break;
    	case "3" : 
    		issueUntil10Dot2.setSeverity(SEVERITY_CRITICAL);
    		break;
    	case "2" : 
    		issueUntil10Dot2.setSeverity(SEVERITY_MAJOR);
    		break;
    	case "1" : 
    		issueUntil10Dot2.setSeverity(SEVERITY_MINOR);
    		break;
    	case "0" :
    	case "-1" : 
    		issueUntil10Dot2.setSeverity(SEVERITY_INFO);
    		break;
    	}
	}

	/**
	 *  Sets issue details in Issue JSON 
	 * @param issueUntil10Dot2
	 * @param ruleId
	 * @param location
	 */
	private void setIssueDetailsUntil10Dot2(Issue issueUntil10Dot2, String ruleId, PrimaryLocation location) {
		// In this format the issue carries its own type and engine id, because no rules array is
		// written.
		issueUntil10Dot2.setRuleId(ruleId);
		issueUntil10Dot2.setPrimaryLocation(location);
		issueUntil10Dot2.setType(ISSUE_TYPE_CODE_SMELL);
		issueUntil10Dot2.setEngineId(ENGINE_ID);
	}

	/**
	 *  Sets issue details in Issue JSON 
	 * @param issue
	 * @param ruleId
	 * @param location
	 */
	private void setIssueDetails(Issue issue, String ruleId, PrimaryLocation location) {
		// Only the rule id and location go on the issue; engine, severity and the rest reach the
		// output through the matching rules entry.
		issue.setRuleId(ruleId);
		issue.setPrimaryLocation(location);
	}

	/**
	 *  Sets the location details
	 * @param location
	 * @param textRange
	 * @param filePathJson
	 * @param ruleName
	 */
	private void setPrimaryLocation(PrimaryLocation location, TextRange textRange, String filePathJson,
			String ruleName) {
		location.setFilePath(filePathJson);
		// The rule's label serves as the message, so every issue of one rule has the same text.
		location.setMessage(ruleName);
		location.setTextRange(textRange);
	}


	/**
	 *  Sets the range details in the Text range JSON
	 * @param textRange
	 * @param hitInfo
	 */
	private void setTextRange(TextRange textRange, BasicCodeReviewResult hitInfo) {
		// Start and end lines and the start and end column offsets are copied from the result as
		// they are.
		textRange.setStartLine(hitInfo.getLineNumber());
		textRange.setEndLine(hitInfo.getEndLine());
		textRange.setStartColumn(hitInfo.getStartLineOffset());
		textRange.setEndColumn(hitInfo.getEndLineOffset());
	}

	/**
	 *  Sets the rule details in the rule JSON 
	 * @param rule
	 * @param impact
	 * @param impacts
	 * @param ruleName
	 * @param ruleId
	 */
	private void setRuleDetails(Rule rule, Impacts impact, List<Impacts> impacts,
			String ruleName, String ruleId) {
		rule.setId(ruleId);
		rule.setName(ruleName);
		// The label is used for both name and description.
		rule.setDescription(ruleName);
		rule.setEngineId(ENGINE_ID);
		rule.setImpacts(impacts);
		// Each rule gets exactly one impact, the one made for the result that first added it.
		rule.setCleanCodeAttribute(CLEAN_CODE_ATTRIBUTE_CONVENTIONAL);
		impacts.add(impact);
	}

	/**
	 *  Fill up the severity based on IDZ rule
	 * @param severity
	 * @param impact
	 */
	private void setSeverity(String severity, Impacts impact) {
		// Maps "4" and "3" to HIGH, "2" and "1" to MEDIUM, and "0" and "-1" to LOW; any other
		// string leaves the impact's severity unset.
		switch(severity) {
    	case "4" : 
    		impact.setSeverity(SEVERITY_HIGH);
    		break;
    	case "3" : 
    		impact.setSeverity(SEVERITY_HIGH);
    		break;
    	case "2" : 
    		impact.setSeverity(SEVERITY_MEDIUM);
    		break;
    	case "1" : 
    		impact.setSeverity(SEVERITY_MEDIUM);
    		break;
    	case "0" :
    	case "-1" : 
    		impact.setSeverity(SEVERITY_LOW);
    		break;
    	}
	}


	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public String getFileType() {
		return REPORT_FILE_TYPE;
	}

	@Override
	public String getId() {
		return this.id;
	}

	@Override
	public String getLabel() {
		return this.label;
	}

	@Override
	public void setDescription(String description) {
		this.description = description;
		
	}

	@Override
	public void setId(String id) {
		this.id = id;
		
	}

	@Override
	public void setLabel(String label) {
		this.label = label;
		
	}


}
