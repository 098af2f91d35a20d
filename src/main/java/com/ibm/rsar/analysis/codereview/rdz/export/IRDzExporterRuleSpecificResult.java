package com.ibm.rsar.analysis.codereview.rdz.export;

/**
 * Both methods return finished text and should never return null. An empty string means the
 * element adds nothing to that report.
 */
public interface
IRDzExporterRuleSpecificResult
{
   /**
    * Returns an already formatted XML result text.
    * If no text has to be output, the string returned should be "".
    *
    * @return the xml text related to one element
    */
   public String
   getXMLResultText();
   
   
   /**
    * Returns an already formatted Junit result text. If no text has to be output, the string returned should be "".
    *
    * @return the Junit text related to one element
    */
   public String
   getJunitResultText();
}
