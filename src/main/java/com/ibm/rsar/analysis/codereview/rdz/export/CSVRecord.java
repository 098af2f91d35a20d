/*
 * Holds one result row's values as strings; CSVExporter fills each field, then writeRecord
 * escapes, quotes and joins them.
 */
package com.ibm.rsar.analysis.codereview.rdz.export;

class
CSVRecord
{
   public String     providerId;
   public String     providerName;
   public String     categoryId;
   public String     categoryName;
   public String     ruleId;
   public String     ruleName;
   public String     severity;
   public String     file;
   public String     line;
}
