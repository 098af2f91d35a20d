/*
 * Writes the results held in an AnalysisHistory as CSV text. export writes a header row, then
 * walks the history's selected providers, their categories and nested subcategories down to rules,
 * writing one row per code review result. Each level is copied and sorted (elements by id ignoring
 * case, results by resource then line), so row order does not depend on the history's collection
 * order. For each rule a severity label is picked from its SEVERITY parameter and a platform
 * preference, and the category path from the provider's top category down is joined with "|".
 * Values pass through a CSVRecord to writeRecord, which escapes and quotes them.
 */
package com.ibm.rsar.analysis.codereview.rdz.export;

import com.ibm.rsaz.analysis.core.AnalysisConstants;
import com.ibm.rsaz.analysis.core.AnalysisCorePlugin;
import com.ibm.rsaz.analysis.core.CoreMessages;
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
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;

/**
 * This class export detailed analysis results into a CSV file
 * 
 */
public class 
CSVExporter implements IAnalysisWriter, IReportConstants
{   
   // Properties
   private               String   id;
   /**
    * Id, label and description are only stored by the setters and returned by the getters; the
    * export path does not read them.
    */
   private               String   label;
   private               String   description;

   private static final  String   PROVIDERID       = "PROVIDER-ID";
   private static final  String   PROVIDER         = "PROVIDER";
   private static final  String   CATEGORYID       = "CATEGORY-ID";
   private static final  String   CATEGORY         = "CATEGORY";
   /**
    * Joins category ids, and separately labels, along the path from the top category down, e.g.
    * A|B|C.
    */
   private static final  String   CATEGORYSEPARATOR= "|";
   private static final  String   RULEID           = "RULE-ID";
   private static final  String   RULE             = "RULE";
   private static final  String   SEVERITY         = "SEVERITY";
   private static final  String   FILE             = "FILE";
   private static final  String   LINE             = "LINE";
   private static final  String   COMMA            = ",";
   private static final  String   LINE_SEPARATOR   = AnalysisConstants.LINE_SEPARATOR;   // platform dependent
   private static final  String   REPORT_FILE_TYPE = "csv";
   
   
   
   /**
    * @see com.ibm.rsaz.analysis.core.reporting.IAnalysisWriter#export
    */
   public void
   export( IProgressMonitor     monitor
         , BufferedWriter       writer
         , AnalysisHistory      history
         , AbstractAnalysisProvider        provider
         ,String title)throws IOException
   {
    
      collectRecords( monitor                 // writes the header and one line per result
                    , history
                    , writer );               // the CSV output, may be null
   }
   
   
   /**
    * This method writes a record formatted as a CSV record
    * 
    * @param monitor (in)      Progress monitor.                                                                    [not null]
    * @param writer  (in)      Where to write the detail line.                                                   [not null]
    * @param record  (in)      Contains the information of the detail result line to create.                     [not null]
    */
   private void
   writeRecord( IProgressMonitor    monitor
              , BufferedWriter      writer 
              , CSVRecord           record  )throws IOException
   {
      // The separator goes before each row rather than after, so the header stays alone on the
      // first line and the output ends without a trailing separator.
      writer.write( LINE_SEPARATOR );
      
      // Columns follow the header order. Each value is escaped before it is quoted, so only inner
      // quotes are doubled: a rule label Use "x" becomes "Use ""x""".
      final String rec = record.providerId + COMMA
            + quote(escapeQuotes(record.providerName )) + COMMA
            + quote(escapeQuotes(record.categoryId   )) + COMMA
            + quote(escapeQuotes(record.categoryName )) + COMMA
            + quote(escapeQuotes(record.ruleId       )) + COMMA
            + quote(escapeQuotes(record.ruleName     )) + COMMA
            + quote(escapeQuotes(record.severity     )) + COMMA
            + quote(escapeQuotes(record.file         )) + COMMA
            + quote(escapeQuotes(record.line         ));
      writer.write( rec );
   }
   
   
   private void
   collectRecords(IProgressMonitor monitor,AnalysisHistory history, BufferedWriter writer)throws IOException
   {
      // Output the header line
      if ( writer !=null )
      {
         // The nine header names match the nine values writeRecord emits, in the same order.
         writer.write( PROVIDERID + COMMA + PROVIDER + COMMA + CATEGORYID + COMMA + CATEGORY + COMMA
                     + RULEID + COMMA + RULE + COMMA + SEVERITY + COMMA + FILE + COMMA + LINE );
      }

      // Output analysis results
      Collection<AbstractAnalysisElement> elements = history.getSelectAnalysisElements();
      // With no selected elements, only the header is written.
      if (elements == null)
         return;
      
      // Sorting a copy leaves the history's collection in its own order.
      List<AbstractAnalysisElement> elemList =  new ArrayList<AbstractAnalysisElement>( elements );
      Collections.sort(elemList, new AnalysisElementComparator());

      for (AbstractAnalysisElement element: elemList)
      {
         // Only providers among the selected elements produce rows; the categories directly under
         // a provider are taken from the provider and are not checked against the history at this
         // level.
         if ( element instanceof AbstractAnalysisProvider )
         {
            AbstractAnalysisProvider provider = (AbstractAnalysisProvider) element;
            List<AbstractAnalysisElement> ownedElements = provider.getOwnedElements();
            if (ownedElements != null)
            {
               List<AbstractAnalysisElement> catList =  new ArrayList<AbstractAnalysisElement>( ownedElements );
               Collections.sort(catList, new AnalysisElementComparator());
               for (AbstractAnalysisElement ownedElement: catList)
               {
                  if (ownedElement instanceof AbstractAnalysisCategory)
                  {
                     AbstractAnalysisCategory category = (AbstractAnalysisCategory) ownedElement;
                     // The category is passed as both the top category and the current one; the
                     // top one later marks where the upward walk that builds the category path
                     // stops.
                     collectRecords(monitor, history, provider, category, category, writer);
                  }
               }
            }
         }
      }
   }
   
   
   
   
   private void
   collectRecords(IProgressMonitor monitor, AnalysisHistory history, AbstractAnalysisProvider provider, AbstractAnalysisCategory category, AbstractAnalysisCategory subCategory, BufferedWriter writer) throws IOException
   {
      // Recurses through nested categories; a null owned list ends that branch with no rows.
      List<AbstractAnalysisElement> ownedElements = subCategory.getOwnedElements();
      if (ownedElements == null)
      {
         return;
      }
      
      List<AbstractAnalysisElement> elemList =  new ArrayList<AbstractAnalysisElement>( ownedElements );
      Collections.sort(elemList, new AnalysisElementComparator());

      for (AbstractAnalysisElement child: elemList)
      {
         // Children the history does not contain are skipped together with everything below them.
         if ( ! history.containsAnalysisElement(child) )
            continue;

         
         if (child instanceof AbstractAnalysisCategory)
         {
            // Keeps the same top category so that the path for deeper rules still starts there.
            collectRecords(monitor, history, provider, category, (AbstractAnalysisCategory)child, writer);
         }
         else if (child instanceof AbstractAnalysisRule)
         {
            AbstractAnalysisRule rule = (AbstractAnalysisRule)child;
            
            // The preference is read again for each rule. When it is true the five-level labels
            // are used, otherwise the three-level ones; it defaults to false.
            IEclipsePreferences platformPrefs = InstanceScope.INSTANCE.getNode(AnalysisCorePlugin.getPluginId());
            boolean useSeverityLevels = platformPrefs.getBoolean("com.ibm.rsaz.analysis.core.analysisSeverityLevels", false);
            
            // Determine the rule severity label
            String severity = CoreMessages.label_parameter_severity_unclassified;
            // A missing parameter, a null value, or a value other than "0" to "4" leaves the label
            // unclassified.
            AnalysisParameter severityParameter = rule.getParameter( "SEVERITY" );
            if (severityParameter != null)
            {
               String severityValue = severityParameter.getValue();
               if ( severityValue != null )
               {
                  if (useSeverityLevels) { 
                     if ("4".equals(severityValue)) //$NON-NLS-1$
                     {
                        severity = CoreMessages.label_parameter_severity_blocker;
                     }
                     else if ("3".equals(severityValue))  //$NON-NLS-1$
                     {
                        severity = CoreMessages.label_parameter_severity_critical;
                     }
                     else if ("2".equals(severityValue)) //$NON-NLS-1$
                     {
                        severity = CoreMessages.label_parameter_severity_major;
                     }
                     else if ("1".equals(severityValue)) //$NON-NLS-1$
                     {
                        severity = CoreMessages.label_parameter_severity_minor;
                     }
                     else if ("0".equals(severityValue)) //$NON-NLS-1$
                     {
                        severity = CoreMessages.label_parameter_severity_info;
                     }
                  } else {
                     // Without severity levels, values 2 to 4 all collapse into one label, e.g. a
                     // rule with value "3" is reported as severe rather than critical.
                     if ("4".equals(severityValue) || "3".equals(severityValue) || "2".equals(severityValue)) { //$NON-NLS-1$ 
                        severity = CoreMessages.label_parameter_severity_severe;
                     }
                     else if ("1".equals(severityValue))  { //$NON-NLS-1$
                        severity = CoreMessages.label_parameter_severity_warning;
                     }
                     else if ("0".equals(severityValue)){ //$NON-NLS-1$
                        severity = CoreMessages.label_parameter_severity_recommendation;
                     }
                  }
               }
            }
            
            // A null collection gives no rows for this rule; otherwise the copy is ordered by
            // AnalysisResultComparator.
            Collection<AbstractAnalysisResult> results = history.getResults(rule);
            if (results != null)
            {
               List<AbstractAnalysisResult> resultList =  new ArrayList<AbstractAnalysisResult>( results );
               Collections.sort(resultList, new AnalysisResultComparator());
               
               for (AbstractAnalysisResult result:resultList)
               {
                  // Other result types produce no row, because file and line come from the code
                  // review result.
                  if (result instanceof BasicCodeReviewResult){
                     BasicCodeReviewResult res = (BasicCodeReviewResult)result;
                     
                     // Build the category hierarchy
                     String categoryId = new String();
                     String categoryName = new String();
                     // Walks from the current subcategory up through its owners, prepending each
                     // id and label. E.g. if top category A owns B, and B owns C, which holds the
                     // rule, the walk gives "C", then "B|C", then "A|B|C", and stops because A is
                     // the top category.
                     AbstractAnalysisCategory cat = subCategory;
                     while (cat != null )
                     {
                        if ( categoryId.length() > 0 )
                        {
                           categoryId = cat.getId() + CATEGORYSEPARATOR + categoryId;
                           categoryName = cat.getLabel() + CATEGORYSEPARATOR + categoryName;
                        }
                        else
                        {
                           categoryId = cat.getId();
                           categoryName = cat.getLabel();
                        }
                        // The walk ends at the top category, or earlier if an owner is not a
                        // category, so nothing above the top category enters the path.
                        if (cat != category && cat.getOwner() instanceof AbstractAnalysisCategory)
                        {
                           cat = (AbstractAnalysisCategory)cat.getOwner();
                        }
                        else
                           cat = null;
                     }
                     CSVRecord record = new CSVRecord();
                     record.providerId    = provider.getId();
                     record.providerName  = provider.getLabel();
                     record.categoryId    = categoryId;
                     record.categoryName  = categoryName;
                     record.ruleId        = rule.getId();
                     record.ruleName      = rule.getLabel();
                     record.severity      = severity;
                     record.file          = res.getResourceName();
                     record.line          = Integer.toString( res.getLineNumber() );
                     
                     // With a null writer the record is built but nothing is written.
                     if ( writer != null )
                        writeRecord( monitor, writer, record );
                  }
               }
            }
         }
      }
   }
   
   
   private String
   quote( String s )
   {
      // Wraps the already escaped value in double quotes, so commas inside it stay within one
      // field.
      return "\"" + s + "\"";
   }
   
   
   private String
   escapeQuotes( String s )
   { 
      // replaceAll takes a regular expression, but a double quote has no special meaning in one,
      // so each quote is doubled as CSV quoting expects: ab"c becomes ab""c.
      return s.replaceAll("\"", "\"\"");
   }
   


   /**
    * @return a description of the output format
    */
   public String getDescription()
   {
      // Returns whatever setDescription stored; null until it is called.
      return description;
   }


   /**
    * @return the output file type
    */
   public String
   getFileType()
   {
      // The file type is the same regardless of the id, label or description set.
      return REPORT_FILE_TYPE;
   }


   /**
    * @return the identifier of this analysis Writer
    */
   public String getId()
   {
      // null until setId is called.
      return id;
   }
   
   
   /**
    * @return the label to be displayed for this report 
    */
   public String
   getLabel()
   {
      return label;
   }
   
   
   /**
    * @param s  the description to set
    */
   public void setDescription(String s)
   {
      description = s;
   }
   
   
   /**
    * @param s  the id to set
    */
   public void setId(String s)
   {
      id = s;
   }
   
   
   /**
    * @param s  the label to set
    */
   public void setLabel(String s)
   {
      label = s;
   }
}
