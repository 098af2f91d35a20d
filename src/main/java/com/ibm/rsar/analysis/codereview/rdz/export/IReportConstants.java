package com.ibm.rsar.analysis.codereview.rdz.export;

/**
 * Constants used for reporting
 *
 */
public interface 
IReportConstants
{
   // The severity constants used in the exported files
  
   public static final String      SEVERITY_SEVERE            = "SEVERE"; //$NON-NLS-1$
   /**
    * The CSV severity column holds CoreMessages labels, not these constants.
    */
   public static final String      SEVERITY_WARNING           = "WARNING"; //$NON-NLS-1$
   public static final String      SEVERITY_RECOMMENDATION    = "RECOMMENDATION"; //$NON-NLS-1$
}
