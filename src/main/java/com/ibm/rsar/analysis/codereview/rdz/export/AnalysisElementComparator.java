package com.ibm.rsar.analysis.codereview.rdz.export;

import com.ibm.rsaz.analysis.core.element.AbstractAnalysisElement;

import java.util.Comparator;

/**
 * This class compares two analysis elements by their identifiers, ignoring case.
 */
public class
AnalysisElementComparator implements Comparator<AbstractAnalysisElement>
{
   /**
    * Compares ids ignoring case, so ids differing only in case tie and keep their input order
    * under a stable sort.
    */
   public int
   compare(AbstractAnalysisElement elem1, AbstractAnalysisElement elem2)
   {
      return elem1.getId().compareToIgnoreCase( elem2.getId() );
   }
}
