/*
 * Stand-in for the IDz analysis host (com.ibm.rsaz.analysis.core), which is IBM's and not
 * served by any registry. Written from the callers in this project only; not IBM's code.
 */
package com.ibm.rsaz.analysis.core.history;

import com.ibm.rsaz.analysis.core.element.AbstractAnalysisElement;
import com.ibm.rsaz.analysis.core.result.AbstractAnalysisResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * An element as selected in one analysis run.
 */
public class AnalysisHistoryElement {

	private final AnalysisHistory history;
	final AbstractAnalysisElement element;

	AnalysisHistoryElement(AnalysisHistory history, AbstractAnalysisElement element) {
		this.history = history;
		this.element = element;
	}

	public AnalysisHistory getHistory() {
		return history;
	}

	/**
	 * @return the history elements of the selected elements that this one owns
	 */
	public Collection<AnalysisHistoryElement> getOwnedMembers() {
		List<AnalysisHistoryElement> members = new ArrayList<AnalysisHistoryElement>();
		for (AbstractAnalysisElement child : element.getOwnedElements()) {
			AnalysisHistoryElement he = history.selected.get(child);
			if (he != null) {
				members.add(he);
			}
		}
		return members;
	}

	/**
	 * @return the number of results of the rules at or below this element
	 */
	public int getVisibleResults() {
		Collection<AbstractAnalysisResult> results = history.getResults(element);
		int count = results == null ? 0 : results.size();
		for (AnalysisHistoryElement member : getOwnedMembers()) {
			count += member.getVisibleResults();
		}
		return count;
	}

	/**
	 * @return the rule's recorded time in milliseconds, or the sum of those below this element
	 */
	public long getElapsedTime() {
		long time = history.elapsedTimes.getOrDefault(element, Long.valueOf(0)).longValue();
		for (AnalysisHistoryElement member : getOwnedMembers()) {
			time += member.getElapsedTime();
		}
		return time;
	}
}
