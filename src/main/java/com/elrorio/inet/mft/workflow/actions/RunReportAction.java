/*
 * Workflow action that builds one named audit report and writes it as files into a configured
 * directory. execute can first empty the directory. It then looks the report up by name in the
 * domain's catalog, runs a ReportTask and waits for it to finish. Last, it hands the built report
 * to a ReportFileWriter along with a fixed array of thirteen metric formats. All of those formats
 * share one static table format and one chart format, so every instance renders with the same
 * objects. A blank directory makes execute do nothing.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.audit.reporting.MetricFormat;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.audit.reporting.ReportCatalog;
import com.elrorio.inet.mft.audit.reporting.ReportTask;
import com.elrorio.inet.mft.audit.reporting.chart.ChartFormat;
import com.elrorio.inet.mft.audit.reporting.chart.DailyReportWriter;
import com.elrorio.inet.mft.audit.reporting.chart.DefaultReportFilter;
import com.elrorio.inet.mft.audit.reporting.chart.GeneralStatisticsReport;
import com.elrorio.inet.mft.audit.reporting.chart.HourlyReportWriter;
import com.elrorio.inet.mft.audit.reporting.chart.HtmlTable;
import com.elrorio.inet.mft.audit.reporting.chart.IndexedTally;
import com.elrorio.inet.mft.audit.reporting.chart.MonthlyStatisticsReport;
import com.elrorio.inet.mft.audit.reporting.chart.ReportCallback;
import com.elrorio.inet.mft.audit.reporting.chart.ReportFileWriter;
import com.elrorio.inet.mft.audit.reporting.chart.TopAttachmentsReceivedReport;
import com.elrorio.inet.mft.audit.reporting.chart.TopAttachmentsSentReport;
import com.elrorio.inet.mft.audit.reporting.chart.TopDownloadsReport;
import com.elrorio.inet.mft.audit.reporting.chart.TopErrorsReport;
import com.elrorio.inet.mft.audit.reporting.chart.TopExternalDownloadsChart;
import com.elrorio.inet.mft.audit.reporting.chart.TopExternalUploadsChart;
import com.elrorio.inet.mft.audit.reporting.chart.TopHostsChart;
import com.elrorio.inet.mft.audit.reporting.chart.TopUploadsChart;
import com.elrorio.inet.mft.audit.reporting.chart.TopUsersChart;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.FileTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.DirectoryField;

import java.io.File;

public class RunReportAction
  extends AbstractAction
{
  private static final String DESCRIPTION;
  /**
   * Three property descriptors plus the inherited log descriptor: a required plain field, an
   * optional directory field and an optional boolean field built with false.
   */
  private static final PropertyDescriptor[] DESCRIPTORS;
  /**
   * Decoded before TABLE_FORMAT is built further down the static block, which needs it as its CSS
   * class.
   */
  private static final String CSSCLASS;
  private static final HtmlTable TABLE_FORMAT;
  private static final ChartFormat CHART_FORMAT;
  private static final MetricFormat[] METRIC_FORMATS;
  private String reportName;
  private String directory;
  /**
   * Defaults to false, so old files stay in the output directory unless this is switched on.
   */
  private boolean clearDirectory;

  /**
   * Message fragments: 0 and 1 wrap the success message, 4 and 3 wrap the not-found error, and 2
   * is the error raised when no output file was produced.
   */
  private static final String[] strings;
  static {
	  String[] tmp = new String[5];
	  DESCRIPTION = decode(toCharArray3(""));
	  CSSCLASS = decode(toCharArray3(""));
	 tmp[0] = decode(toCharArray3(""));
	 tmp[1] = decode(toCharArray3(""));
	 tmp[2] = decode(toCharArray3(""));
		tmp[3] = decode(toCharArray3(""));
		tmp[4] = decode(toCharArray3(""));
	 strings = tmp;
	 
	 DESCRIPTORS = new PropertyDescriptor[] {
	   new PropertyDescriptor(decode( toCharArray3("")), true), 
	   new PropertyDescriptor(decode( toCharArray3("")), false, new DirectoryField()), 
	   new PropertyDescriptor(decode( toCharArray3("")), false, new BooleanField(false)), 
	   LOG_ACTION_DESCRIPTOR
	 };
	  
    TABLE_FORMAT = new HtmlTable(null,CSSCLASS);
    // Twelve of the thirteen metric formats share this chart format; GeneralStatisticsReport takes
    // a DefaultReportFilter instead.
    CHART_FORMAT = new IndexedTally(0);
    
    // The writer receives the formats in this order, so a new output has to be added to this
    // array.
    METRIC_FORMATS = new MetricFormat[] {
      new GeneralStatisticsReport(TABLE_FORMAT, new DefaultReportFilter()),
      new HourlyReportWriter(TABLE_FORMAT, CHART_FORMAT),
      new DailyReportWriter(TABLE_FORMAT, CHART_FORMAT),
      new MonthlyStatisticsReport(TABLE_FORMAT, CHART_FORMAT), 
      
      new TopUsersChart(TABLE_FORMAT, CHART_FORMAT),
      new TopHostsChart(TABLE_FORMAT, CHART_FORMAT),
      new TopUploadsChart(TABLE_FORMAT, CHART_FORMAT),
      new TopExternalUploadsChart(TABLE_FORMAT, CHART_FORMAT),
      
      new TopDownloadsReport(TABLE_FORMAT, CHART_FORMAT),
      new TopExternalDownloadsChart(TABLE_FORMAT, CHART_FORMAT),
      new TopAttachmentsSentReport(TABLE_FORMAT, CHART_FORMAT),
      new TopAttachmentsReceivedReport(TABLE_FORMAT, CHART_FORMAT),
      new TopErrorsReport(TABLE_FORMAT, CHART_FORMAT) 
    };
  }
  
	public PropertyDescriptor[] getPropertyDescriptors()
	{
		return DESCRIPTORS;
	}
  
  	public String getDescription()
  	{
  		return DESCRIPTION;
  	}
  
  public void setClearDirectory(boolean clearDirectory)
  {
    this.clearDirectory = clearDirectory;
  }
  
  public boolean getClearDirectory()
  {
    return this.clearDirectory;
  }
  
  public void setReportName(String reportName)
  {
    // The name passes through Assert.isValidString before it is stored; getReport later compares
    // it to catalog names without regard to case.
    Assert.isValidString(reportName);
    
    this.reportName = reportName;
  }
  
  public String getReportName()
  {
    return this.reportName;
  }
  
  public void setDirectory(String directory)
  {
    this.directory = directory;
  }
  
  public String getDirectory()
  {
    return this.directory;
  }
  
  /**
   * Synchronized so that two runs on one instance cannot clear and write the same directory at
   * once. The order matters: the directory is cleared before the report is looked up, so a name
   * missing from the catalog still leaves an emptied directory behind.
   */
  protected synchronized void execute()
    throws Exception
  {
    // When StringTools.isValidString rejects the directory, nothing is cleared, built or written,
    // and resultMessage keeps its earlier value.
    if (!StringTools.isValidString(this.directory)) {
      return;
    }
    prepareDirectory();
    formatReport(buildReport());
    this.resultMessage = (strings[0]+this.reportName+strings[1]);
  }
  
  private void prepareDirectory()
  {
    if (!this.clearDirectory) {
      return;
    }
    // Reached only when clearDirectory is true; the directory path is used exactly as configured.
    FileTools.clearDirectory(new File(this.directory));
  }
  
  private Report buildReport()
    throws Exception
  {
    // Throws before any task exists if no catalog entry matches reportName.
    Report report = getReport();
    
    ReportTask reportTask = new ReportTask(this.domain, report);
    // run() is called on this thread, and then isComplete is polled; a task that is already
    // complete skips the wait.
    reportTask.run();
    // polls once a second until the report has been built
    while (!reportTask.isComplete()) {
      try
      {
        Thread.sleep(1000L);
      }
      catch (InterruptedException interruptedException)
      {
        // An interrupt alone does not end the wait: while the guard is clear, the loop sleeps
        // again until the task reports completion.
        if (AbstractRemoteAction.loopGuard != 0) {
          break;
        }
      }
    }
    return reportTask.buildReport();
  }
  
  private Report getReport()
    throws Exception
  {
    // The catalog is queried on every run. For example, with reports named Daily and Weekly, a
    // reportName of daily matches the first because case is ignored; if names repeat, the first
    // match wins.
    Report[] reports = new ReportCatalog(this.domain).execute().getReports();
    for (int index = 0; index < reports.length; index++)
    {
      Report candidate = reports[index];
      if (candidate.getName().equalsIgnoreCase(this.reportName)) {
        return candidate;
      }
      // a set loop guard ends the search after one pass
      if (AbstractRemoteAction.loopGuard != 0) {
        break;
      }
    }
    // Reached only when no name matched; the message is strings[4] + reportName + strings[3].
    throw new Exception(strings[4]+ this.reportName + strings[3]);
  }
  
  private void formatReport(Report report)
    throws Exception
  {
    // The writer gets the domain, the output directory and the shared METRIC_FORMATS; the callback
    // records the file that was produced.
    ReportFileWriter procesor = new ReportFileWriter(this.domain, new File(this.directory), METRIC_FORMATS);
    
    ReportCallback handler = new ReportCallback(this.domain, report);
    procesor.writeReport(handler);
    procesor.destroy();
    // destroy has already run by this point, so a missing output file is reported only after the
    // writer is released.
    if (handler.getFile() == null) {
      throw new Exception(strings[2]);
    }
  }
  
  	// Single-character strings get an extra XOR on their only character.
  	private static char[] toCharArray3(String str) {
  	    char[] c = str.toCharArray();
  	    if (c.length == 1) {
  	      c[0] ^= 5;
  	    }
  	    return c;
  	  }
  	
  	// Reverses the rotating XOR applied to the string literals.
  	private static String decode(char[] str) {
  	    int length = str.length;
  	    // The key repeats every five characters: positions 0, 5 and 10 use the first key
  	    // character, and position 7 uses the third (7 % 5 = 2). The array is changed in place,
  	    // which touches only the fresh copy from toCharArray3.
  	    for (int i = 0; i < length; i++)
  	      str[i] ^= (i % 5 == 0 ? (char)0x28 : (char)
  	          i % 5 == 1 ? 'M' :
  	            i % 5 == 2 ? 'w' :
  	              i % 5 == 3 ? '\24' : '\5');
  	    // intern() returns the pooled instance, so equal decoded texts share one String object.
  	    return new String(str).intern();
  	  }
}
