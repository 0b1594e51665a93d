/*
 * Manages stored audit reports per domain and answers report requests from management sessions.
 * Like the other handlers here, it turns a ReportServiceDescriptor into a reporting ReportService
 * object and describes such an object back into a descriptor. handle(BindingRequest) registers the
 * instance on a domain. handle(SourceEvent) registers it on each new session for three request
 * messages and installs the message assemblers. GetReports reads the domain's catalog. StoreReport
 * and DeleteReport change it and then persist the descriptor, which is also saved after each
 * completed report. Every request message is marked handled in a finally block, whatever the
 * outcome.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.CommandEventHandler2;
import com.elrorio.inet.SourceEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.audit.reporting.ReportCatalog;
import com.elrorio.inet.mft.audit.reporting.ReportCompletedEvent;
import com.elrorio.inet.mft.audit.reporting.ReportCompletedListener;
import com.elrorio.inet.mft.audit.reporting.ReportDeleteCommand;
import com.elrorio.inet.mft.audit.reporting.ReportStoreCommand;
import com.elrorio.inet.mft.common.BindableEventHandler;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.ReportServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.messages.DeleteReportMsg;
import com.elrorio.inet.mft.management.messages.GetReportsMsg;
import com.elrorio.inet.mft.management.messages.ReportsMsg;
import com.elrorio.inet.mft.management.messages.StoreReportMsg;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.logging.Level;

public class ReportService
  extends ServerHandlerBase
  implements ConnectionRequestHandler2, ReportCompletedListener, CommandEventHandler2, GetReportsMsg.Handler, StoreReportMsg.Handler, DeleteReportMsg.Handler
{
  /**
   * Created once in the static initializer and shared by every session that handle(SourceEvent)
   * prepares.
   */
  protected static final ManagerMsgAssembler[] messageAssemblers;
  /**
   * Holds the class at index 4, which isCommandMessage compares with the service object and which
   * is used for permission checks and saveDescriptor. commandClass holds index 5, which
   * isSupported compares with the descriptor.
   */
  static Class descriptorClass = null;
  static Class commandClass = null;
  /**
   * Bound on each domain in handle(BindingRequest), from index 2. getReportsClass (10),
   * storeReportMsgClass (11) and deleteReportMsgClass (9) are bound per session, while
   * reportCompletedClass (1) and reportsClass (0) are bound in initBindings.
   */
  static Class storeReportClass = null;
  static Class getReportsClass = null;
  static Class storeReportMsgClass = null;
  static Class deleteReportMsgClass = null;
  static Class reportCompletedClass = null;
  static Class reportsClass = null;
  private static final String[] encodedStrings;

  public ReportService(EventContext eventContext, String name, DataFileFactory dataFileFactory) {
    super(eventContext, name, dataFileFactory);
    initBindings();
  }

  public synchronized void onServiceRequest(ServiceRequestEvent event) {
    if (!isSupported(event.getServiceDescriptor())) {
      return;
    }

    try {
      // A PermissionException here skips creating the reporting service and produces the
      // ServerOptions failure below.
      checkPermission(event, descriptorClass == null ? 
        descriptorClass = truncateMessage(encodedStrings[4]) : descriptorClass);

      ReportServiceDescriptor descriptor = (ReportServiceDescriptor)event.getServiceDescriptor();

      // Fully qualified because the reporting class shares its simple name with this class.
      event.setResult(new com.elrorio.inet.mft.audit.reporting.ReportService(event.getRequest(), descriptor));
    } catch (PermissionException e) {
      event.setFailure(new ServerOptions());
    } catch (Throwable t) {
      // Any non-permission failure, including a failing descriptor cast, is logged at WARNING and
      // wrapped in a ServerException.
      logger2.log(Level.WARNING, encodedStrings[6], t);
      event.setFailure(new ServerException(t));
    }
  }

  public synchronized void describeService(AuthenticationResultEvent event) {
    // Exact class match only; services of other classes are ignored.
    if (!isCommandMessage(event.getService())) {
      return;
    }

    com.elrorio.inet.mft.audit.reporting.ReportService reportService = (com.elrorio.inet.mft.audit.reporting.ReportService)event.getService();

    ReportServiceDescriptor descriptor = new ReportServiceDescriptor();
    // The reporting service fills a new descriptor with its reports, so each call returns a fresh
    // snapshot.
    reportService.fillReports(descriptor);
    event.setDescriptor(descriptor);
  }

  public synchronized void checkPermission(DescriptorBindEvent event) {
    // The index-5 class is passed first and the index-4 class second.
    denyIfMatched(event, commandClass == null ? 
      commandClass = truncateMessage(encodedStrings[5]) : commandClass, 
      descriptorClass == null ? descriptorClass = truncateMessage(encodedStrings[4]) : descriptorClass);
  }

  public synchronized void handle(BindingRequest r) {
    // Registers this instance on the domain carried by the request under the index-2 class.
    r.getDomain().bind(storeReportClass == null ? 
      storeReportClass = truncateMessage(encodedStrings[2]) : storeReportClass, this);
  }

  public synchronized void onReportCompleted(ReportCompletedEvent event) {
    try {
      // Persists the descriptor after each completed report. Failures are logged at WARNING and
      // not propagated, so the event source sees no exception.
      saveDescriptor(event.getDomain(), descriptorClass == null ? 
        descriptorClass = truncateMessage(encodedStrings[4]) : descriptorClass);
    } catch (Exception e) {
      logger2.log(Level.WARNING, encodedStrings[7], e);
    }
  }

  /**
   * Not synchronized: it only registers bindings on the new session and touches no state of this
   * instance besides the lazily loaded class fields.
   */
  public void handle(SourceEvent event)
  {
    Session source = event.getSource();
    source.bind(getReportsClass == null ? 
      getReportsClass = truncateMessage(encodedStrings[10]) : getReportsClass, this);
    source.bind(storeReportMsgClass == null ? 
      storeReportMsgClass = truncateMessage(encodedStrings[11]) : storeReportMsgClass, this);
    source.bind(deleteReportMsgClass == null ? 
      deleteReportMsgClass = truncateMessage(encodedStrings[9]) : deleteReportMsgClass, this);
    // Lets the session build and parse the four report message types that the handlers below
    // receive and send.
    registerAssemblers(source, messageAssemblers);
  }

  public synchronized void handle(GetReportsMsg msg) {
    try {
      // A DomainNotFoundException from the lookup is answered with sendEmptyError. Any other
      // exception gets sendError with a fixed message from encodedStrings.
      Domain domain = getService(msg.getDomainName());
      // Runs a catalog query on the domain and replies with the resulting reports, tagged with the
      // request's connection and id.
      Report[] reports = new ReportCatalog(domain).execute().getReports();
      ReportsMsg response = new ReportsMsg(msg.getConnection(), msg.getId(), reports);
      response.send();
    }
    catch (DomainNotFoundException e) {
      sendEmptyError(msg.getConnection(), msg.getId());
    } catch (Exception e) {
      sendError(msg.getConnection(), msg.getId(), encodedStrings[3], "");
    }
    finally {
      // In the finally block, so the message is marked handled after success, after an error
      // reply, or if the reply itself throws.
      msg.setHandled();
    }
  }

  public synchronized void handle(StoreReportMsg msg) {
    try {
      Domain domain = getService(msg.getDomainName());
      // The report is stored before the descriptor is saved. If saveDescriptor then fails, the
      // client gets an error reply even though the store command already ran.
      new ReportStoreCommand(domain, msg.getReport()).execute();

      saveDescriptor(domain, 
        descriptorClass == null ? descriptorClass = truncateMessage(encodedStrings[4]) : descriptorClass);

      // The OK reply is sent only after both the store and the save succeed.
      sendOk(msg.getConnection(), msg.getId());
    } catch (DomainNotFoundException e) {
      sendEmptyError(msg.getConnection(), msg.getId());
    } catch (Exception e) {
      sendError(msg.getConnection(), msg.getId(), encodedStrings[8], "");
    }
    finally {
      msg.setHandled();
    }
  }

  public synchronized void handle(DeleteReportMsg msg) {
    try {
      Domain domain = getService(msg.getDomainName());
      // Deletes by report name, then saves the descriptor. As with store, a save failure produces
      // an error reply after the delete has already run.
      new ReportDeleteCommand(domain, msg.getReportName()).execute();

      saveDescriptor(domain, 
        descriptorClass == null ? descriptorClass = truncateMessage(encodedStrings[4]) : descriptorClass);

      sendOk(msg.getConnection(), msg.getId());
    } catch (DomainNotFoundException e) {
      sendEmptyError(msg.getConnection(), msg.getId());
    } catch (Exception e) {
      sendError(msg.getConnection(), msg.getId(), encodedStrings[12], "");
    }
    finally {
      // Marks the message handled on every path, including when the error reply throws.
      msg.setHandled();
    }
  }

  protected void initBindings() {
    // Base bindings come first. After that, this instance listens for completed reports and for
    // the index-0 type on the shared event context.
    super.initBindings();
    eventContext.bind(reportCompletedClass == null ? 
      reportCompletedClass = truncateMessage(encodedStrings[1]) : reportCompletedClass, this);
    eventContext.bind(reportsClass == null ? reportsClass = truncateMessage(encodedStrings[0]) : reportsClass, this);
  }

  protected boolean isSupported(ServiceDescriptor descriptor) {
    // Compares the descriptor's exact class with the cached index-5 class; subclasses do not
    // match.
    return (commandClass == null ? commandClass = truncateMessage(encodedStrings[5]) 
      : commandClass).equals(descriptor.getClass());
  }

  private boolean isCommandMessage(BindableEventHandler event) {
    // Compares the service's exact class with the cached index-4 class.
    return (descriptorClass == null ? descriptorClass = truncateMessage(encodedStrings[4]) 
      : descriptorClass).equals(event.getClass());
  }

  /**
   * Loads a class by name and rethrows any failure unchecked, with a missing class reported as a
   * NoClassDefFoundError.
   */
  static Class truncateMessage(String className) {
    try {
      try {
        return Class.forName(className);
      } catch (ClassNotFoundException e) {
        throw new NoClassDefFoundError().initCause(e);
      }
    } catch (Throwable error) {
      throw rethrowUnchecked(error);
    }
  }

  /**
   * Only a one-character string is altered before decoding.
   */
  private static char[] toXorChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x70;
    }
    return chars;
  }

  // Decodes an obfuscated string: each char is XORed with a key chosen by its position modulo 5.
  private static String xorDecode(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 49;
          break;
        case 1:
          key = 101;
          break;
        case 2:
          key = 12;
          break;
        case 3:
          key = 93;
          break;
        default:
          key = 112;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

  private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
    throw (T) thrown;
  }

  static
  {
    // Thirteen entries, indices 0 to 12, all filled at class load before any constructor runs.
    encodedStrings = new String[] { xorDecode(
      toXorChars("")), 
      xorDecode(
      toXorChars("")), 
      xorDecode(
      toXorChars("")), 
      xorDecode(
      toXorChars("")), 
      xorDecode(
      toXorChars("")), 
      xorDecode(
      toXorChars("")), 
      xorDecode(
      toXorChars("")), 
      xorDecode(
      toXorChars("")), 
      xorDecode(
      toXorChars("")), 
      xorDecode(
      toXorChars("")), 
      xorDecode(
      toXorChars("")), 
      xorDecode(
      toXorChars("")), 
      xorDecode(
      toXorChars("")) };

    // Assemblers for all four report messages, both requests and the ReportsMsg reply, are built
    // once here and shared.
    messageAssemblers = new ManagerMsgAssembler[] { new GetReportsMsg.Assembler(), new ReportsMsg.Assembler(), new StoreReportMsg.Assembler(), new DeleteReportMsg.Assembler() };
  }
}
