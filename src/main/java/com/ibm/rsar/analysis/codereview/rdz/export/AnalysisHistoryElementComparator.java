/*
 * Orders history elements by the analysis element that each one's own history maps it to, then
 * compares those elements' ids ignoring case through AnalysisElementComparator, creating a new
 * comparator for every comparison.
 */
package com.ibm.rsar.analysis.codereview.rdz.export;

import com.ibm.rsaz.analysis.core.element.AbstractAnalysisElement;
import com.ibm.rsaz.analysis.core.history.AnalysisHistoryElement;

import java.util.Comparator;

public class
AnalysisHistoryElementComparator implements Comparator<AnalysisHistoryElement>
{
   public int
   compare (AnalysisHistoryElement he1, AnalysisHistoryElement he2)
   {
      AbstractAnalysisElement elem1 = he1.getHistory().getAnalysisElement(he1);
      AbstractAnalysisElement elem2 = he2.getHistory().getAnalysisElement(he2);
      return new AnalysisElementComparator().compare( elem1, elem2 );
   }
}
