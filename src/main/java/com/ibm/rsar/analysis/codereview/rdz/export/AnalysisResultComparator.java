/*
 * Sorts analysis results for report output. When both results are code review results, they are
 * ordered by resource name ignoring case and then by line number. Any other pairing falls back to
 * comparing labels ignoring case.
 */
package com.ibm.rsar.analysis.codereview.rdz.export;

import com.ibm.rsaz.analysis.core.result.AbstractAnalysisResult;
import com.ibm.rsaz.analysis.core.result.BasicCodeReviewResult;

import java.util.Comparator;

public class
AnalysisResultComparator implements Comparator<AbstractAnalysisResult>
{
   public int
   compare ( AbstractAnalysisResult result1
           , AbstractAnalysisResult result2 )
   {
      int rc = 0;

      if ( result1 instanceof BasicCodeReviewResult &&
           result2 instanceof BasicCodeReviewResult )
      {
         BasicCodeReviewResult r1 = (BasicCodeReviewResult) result1;
         BasicCodeReviewResult r2 = (BasicCodeReviewResult) result2;

         rc = r1.getResourceName().compareToIgnoreCase( r2.getResourceName() );
         if ( rc == 0 ) {
            rc = r1.getLineNumber() - r2.getLineNumber();
         }
      }
      else {
         rc = result1.getLabel().compareToIgnoreCase( result2.getLabel() );
      }

      return rc;
   }
}
