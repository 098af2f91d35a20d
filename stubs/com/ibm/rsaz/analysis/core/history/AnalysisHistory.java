/*
 * Stand-in for the IDz analysis host (com.ibm.rsaz.analysis.core), which is IBM's and not
 * served by any registry. Written from the callers in this project only; not IBM's code.
 */
package com.ibm.rsaz.analysis.core.history;

import com.ibm.rsaz.analysis.core.element.AbstractAnalysisElement;
import com.ibm.rsaz.analysis.core.result.AbstractAnalysisResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One analysis run: the elements selected for it, the results of its rules and their elapsed times.
 */
public class AnalysisHistory {

	private final String historyId;
	private final String label;
	private boolean checked;
	final Map<AbstractAnalysisElement, AnalysisHistoryElement> selected = new LinkedHashMap<AbstractAnalysisElement, AnalysisHistoryElement>();
	private final Map<AbstractAnalysisElement, List<AbstractAnalysisResult>> results = new LinkedHashMap<AbstractAnalysisElement, List<AbstractAnalysisResult>>();
	final Map<AbstractAnalysisElement, Long> elapsedTimes = new HashMap<AbstractAnalysisElement, Long>();

	public AnalysisHistory(String historyId, String label) {
		this.historyId = historyId;
		this.label = label;
	}

	public String getHistoryId() {
		return historyId;
	}

	public String getLabel() {
		return label;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	/**
	 * Selects the element, its owners and all that it owns.
	 */
	public void select(AbstractAnalysisElement element) {
		for (AbstractAnalysisElement owner = element.getOwner(); owner != null; owner = owner.getOwner()) {
			selected.computeIfAbsent(owner, e -> new AnalysisHistoryElement(this, e));
		}
		selectTree(element);
	}

	private void selectTree(AbstractAnalysisElement element) {
		selected.computeIfAbsent(element, e -> new AnalysisHistoryElement(this, e));
		for (AbstractAnalysisElement child : element.getOwnedElements()) {
			selectTree(child);
		}
	}

	/**
	 * @return the history elements of the roots of the selected trees
	 */
	public Collection<AnalysisHistoryElement> getSelectedElements() {
		List<AnalysisHistoryElement> roots = new ArrayList<AnalysisHistoryElement>();
		for (AnalysisHistoryElement he : selected.values()) {
			if (he.element.getOwner() == null) {
				roots.add(he);
			}
		}
		return roots;
	}

	public Collection<AbstractAnalysisElement> getSelectAnalysisElements() {
		List<AbstractAnalysisElement> elements = new ArrayList<AbstractAnalysisElement>();
		for (AnalysisHistoryElement he : getSelectedElements()) {
			elements.add(he.element);
		}
		return elements;
	}

	public boolean containsAnalysisElement(AbstractAnalysisElement element) {
		return selected.containsKey(element);
	}

	public AbstractAnalysisElement getAnalysisElement(AnalysisHistoryElement he) {
		return he.element;
	}

	public void addResult(AbstractAnalysisElement rule, AbstractAnalysisResult result) {
		results.computeIfAbsent(rule, r -> new ArrayList<AbstractAnalysisResult>()).add(result);
	}

	/**
	 * @return the rule's results in the order recorded, or null when it has none
	 */
	public Collection<AbstractAnalysisResult> getResults(AbstractAnalysisElement rule) {
		return results.get(rule);
	}

	public Collection<AbstractAnalysisResult> getResults() {
		List<AbstractAnalysisResult> all = new ArrayList<AbstractAnalysisResult>();
		for (List<AbstractAnalysisResult> list : results.values()) {
			all.addAll(list);
		}
		return all;
	}

	public void setElapsedTime(AbstractAnalysisElement rule, long millis) {
		elapsedTimes.put(rule, Long.valueOf(millis));
	}

	public AnalysisHistoryResultTracker countHistoryResults() {
		long time = 0;
		for (AnalysisHistoryElement he : getSelectedElements()) {
			time += he.getElapsedTime();
		}
		return new AnalysisHistoryResultTracker(time);
	}

	public static class AnalysisHistoryResultTracker {

		private final long executionTime;

		AnalysisHistoryResultTracker(long executionTime) {
			this.executionTime = executionTime;
		}

		public long getExecutionTime() {
			return executionTime;
		}
	}
}
