package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.audit.reporting.MetricFormat;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.audit.reporting.ReportBuildTask;
import com.elrorio.inet.mft.audit.reporting.ReportLoader;
import com.elrorio.inet.mft.audit.reporting.chart.AdditionalMetricFormat;
import com.elrorio.inet.mft.audit.reporting.chart.ChartFormat;
import com.elrorio.inet.mft.audit.reporting.chart.DefaultChartFormat;
import com.elrorio.inet.mft.audit.reporting.chart.ReportProcessor;
import com.elrorio.inet.mft.audit.reporting.chart.ReportRenderHandler;
import com.elrorio.inet.mft.audit.reporting.chart.StatisticsChartFormat;
import com.elrorio.inet.mft.audit.reporting.chart.StatisticsFormat;
import com.elrorio.inet.mft.audit.reporting.chart.TableFormat;
import com.elrorio.inet.mft.audit.reporting.chart.TransferByCompositionFormat;
import com.elrorio.inet.mft.audit.reporting.chart.TransferByVolumeFormat;
import com.elrorio.inet.mft.audit.reporting.chart.TransferFailuresFormat;
import com.elrorio.inet.mft.audit.reporting.chart.TransferPerformancePercentFormat;
import com.elrorio.inet.mft.audit.reporting.chart.TransferPerformanceTimeFormat;
import com.elrorio.inet.mft.audit.reporting.chart.TransferThroughputFormat;
import com.elrorio.inet.mft.audit.reporting.chart.TransferVolumeFormat;
import com.elrorio.inet.mft.audit.reporting.chart.TransfersByCompletionStatusFormat;
import com.elrorio.inet.mft.audit.reporting.chart.TransfersByDirectionFormat;
import com.elrorio.inet.mft.audit.reporting.chart.TransfersByOriginFormat;
import com.elrorio.inet.mft.audit.reporting.chart.TransfersByTransferTypeFormat;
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
  private static final PropertyDescriptor[] DESCRIPTORS;
  private static final String CSSCLASS;
  private static final TableFormat TABLE_FORMAT;
  private static final ChartFormat CHART_FORMAT;
  private static final MetricFormat[] METRIC_FORMATS;
  private String reportName;
  private String directory;
  private boolean clearDirectory;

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
	  
    TABLE_FORMAT = new TableFormat(null,CSSCLASS);
    CHART_FORMAT = new DefaultChartFormat(0);
    
    METRIC_FORMATS = new MetricFormat[] {
      new StatisticsFormat(TABLE_FORMAT, new StatisticsChartFormat()),
      new TransferVolumeFormat(TABLE_FORMAT, CHART_FORMAT),
      new TransferThroughputFormat(TABLE_FORMAT, CHART_FORMAT),
      new TransfersByCompletionStatusFormat(TABLE_FORMAT, CHART_FORMAT), 
      
      new TransfersByTransferTypeFormat(TABLE_FORMAT, CHART_FORMAT),
      new TransfersByOriginFormat(TABLE_FORMAT, CHART_FORMAT),
      new TransfersByDirectionFormat(TABLE_FORMAT, CHART_FORMAT),
      new TransferByCompositionFormat(TABLE_FORMAT, CHART_FORMAT),
      
      new TransferByVolumeFormat(TABLE_FORMAT, CHART_FORMAT),
      new TransferPerformanceTimeFormat(TABLE_FORMAT, CHART_FORMAT),
      new TransferPerformancePercentFormat(TABLE_FORMAT, CHART_FORMAT),
      new TransferFailuresFormat(TABLE_FORMAT, CHART_FORMAT),
      new AdditionalMetricFormat(TABLE_FORMAT, CHART_FORMAT) 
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
  
  protected synchronized void execute()
    throws Exception
  {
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
    FileTools.clearDirectory(new File(this.directory));
  }
  
  private Report buildReport()
    throws Exception
  {
    Report report = getReport();
    
    ReportBuildTask reportTask = new ReportBuildTask(this.domain, report);
    reportTask.run();
    // polls once a second until the report has been built
    while (!reportTask.isDone()) {
      try
      {
        Thread.sleep(1000L);
      }
      catch (InterruptedException interruptedException)
      {
        if (AbstractRemoteAction.loopGuard != 0) {
          break;
        }
      }
    }
    return reportTask.getReport();
  }
  
  private Report getReport()
    throws Exception
  {
    Report[] reports = new ReportLoader(this.domain).load().getReports();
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
    throw new Exception(strings[4]+ this.reportName + strings[3]);
  }
  
  private void formatReport(Report report)
    throws Exception
  {
    ReportProcessor procesor = new ReportProcessor(this.domain, new File(this.directory), METRIC_FORMATS);
    
    ReportRenderHandler handler = new ReportRenderHandler(this.domain, report);
    procesor.process(handler);
    if (handler.getResult() == null) {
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
  	    for (int i = 0; i < length; i++)
  	      str[i] ^= (i % 5 == 0 ? (char)0x28 : (char)
  	          i % 5 == 1 ? 'M' :
  	            i % 5 == 2 ? 'w' :
  	              i % 5 == 3 ? '\24' : '\5');
  	    return new String(str).intern();
  	  }
}
