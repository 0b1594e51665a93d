/*
 * Bundles fourteen separate counter metrics behind one Metrics object, so a report can feed,
 * clear, copy and read them together. Each transfer record given to update is handed to every
 * counter in turn, and each counter decides by its own rules what, if anything, to add. The
 * getters and setters only forward to the matching counter. All counted state therefore lives in
 * those counters, and this class holds just the references to them. The report name is built once,
 * at class initialization, by the private character-decoding pair at the end.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.common.TransferRecord;
import com.elrorio.util.event.Event;

import java.util.Set;

public class GeneralStatistics implements Metrics {
  /**
   * Built when the class is initialized: the literal goes through prepareChars and then
   * decodeString, and the interned result is what getName and toString return.
   */
  private static final String NAME = decodeString(prepareChars(""));
  private TotalSessions totalSessions = new TotalSessions();
  private TotalUploads totalUploads = new TotalUploads();
  /**
   * Unlike the other counters, this one also keeps the collection of addresses behind its total,
   * which getUniqueIps and setUniqueIps expose.
   */
  private TotalUniqueIps totalUniqueIps = new TotalUniqueIps();
  private TotalDownloads totalDownloads = new TotalDownloads();
  private TotalBytesUploaded totalBytesUploaded = new TotalBytesUploaded();
  private TotalBytesDownloaded totalBytesDownloaded = new TotalBytesDownloaded();
  /**
   * The counters that have no initializer here are created in the constructor, so every field is
   * non-null once construction ends; update, reset and all accessors depend on that.
   */
  private TotalFileAttachmentsSent totalAttachmentsSent;
  private TotalFileAttachmentsReceived totalAttachmentsReceived = new TotalFileAttachmentsReceived();
  private TotalFileAttachmentBytesSent totalBytesAttachmentSent;
  private TotalFileAttachmentBytesReceived totalBytesAttachmentReceived;
  private TotalExternalUploads totalExternalUploads;
  private TotalExternalDownloads totalExternalDownloads;
  private TotalExternalBytesUploads totalExternalBytesUploaded;
  private TotalExternalBytesDownloaded totalExternalBytesDownloaded;

  public GeneralStatistics() {
    totalAttachmentsSent = new TotalFileAttachmentsSent();
    totalBytesAttachmentReceived = new TotalFileAttachmentBytesReceived();
    totalBytesAttachmentSent = new TotalFileAttachmentBytesSent();
    totalExternalBytesDownloaded = new TotalExternalBytesDownloaded();
    totalExternalBytesUploaded = new TotalExternalBytesUploads();
    totalExternalDownloads = new TotalExternalDownloads();
    totalExternalUploads = new TotalExternalUploads();
  }

  public String getName() {
    // NAME is static; the this qualifier does not make it per-instance.
    return this.NAME;
  }

  public long getTotalSessions() {
    return totalSessions.getValue();
  }

  /**
   * Each setter overwrites the counter's value with the given number instead of adding to it.
   */
  public void setTotalSessions(long value) {
    this.totalSessions.setValue(value);
  }

  public long getTotalUniqueIps() {
    return totalUniqueIps.getValue();
  }

  /**
   * Raw Set: the element type is not checked here, and the returned object is whatever the counter
   * hands back.
   */
  public Set getUniqueIps() {
    return totalUniqueIps.getUniqueIps();
  }

  public void setUniqueIps(Set uniqueIps) {
    totalUniqueIps.setUniqueIps(uniqueIps);
  }

  public long getTotalUploads() {
    return totalUploads.getValue();
  }

  public void setTotalUploads(long value) {
    this.totalUploads.setValue(value);
  }

  public long getTotalDownloads() {
    return totalDownloads.getValue();
  }

  public void setTotalDownloads(long value) {
    this.totalDownloads.setValue(value);
  }

  public long getTotalBytesUploaded() {
    return totalBytesUploaded.getValue();
  }

  public void setTotalBytesUploaded(long value) {
    this.totalBytesUploaded.setValue(value);
  }

  public long getTotalBytesDownloaded() {
    return totalBytesDownloaded.getValue();
  }

  public void setTotalBytesDownloaded(long value) {
    this.totalBytesDownloaded.setValue(value);
  }

  public long getTotalExternalUploads() {
    return totalExternalUploads.getValue();
  }

  public void setTotalExternalUploads(long value) {
    this.totalExternalUploads.setValue(value);
  }

  public long getTotalExternalDownloads() {
    return totalExternalDownloads.getValue();
  }

  public void setTotalExternalDownloads(long value) {
    this.totalExternalDownloads.setValue(value);
  }

  public long getTotalExternalBytesUploaded() {
    return totalExternalBytesUploaded.getValue();
  }

  public void setTotalExternalBytesUploaded(long value) {
    this.totalExternalBytesUploaded.setValue(value);
  }

  public long getTotalExternalBytesDownloaded() {
    return totalExternalBytesDownloaded.getValue();
  }

  public void setTotalExternalBytesDownloaded(long value) {
    this.totalExternalBytesDownloaded.setValue(value);
  }

  public long getTotalAttachmentsSent() {
    return totalAttachmentsSent.getValue();
  }

  public void setTotalAttachmentsSent(long value) {
    this.totalAttachmentsSent.setValue(value);
  }

  public long getTotalAttachmentsReceived() {
    return totalAttachmentsReceived.getValue();
  }

  public void setTotalAttachmentsReceived(long value) {
    this.totalAttachmentsReceived.setValue(value);
  }

  public long getTotalBytesAttachmentSent() {
    return totalBytesAttachmentSent.getValue();
  }

  public void setTotalBytesAttachmentSent(long value) {
    this.totalBytesAttachmentSent.setValue(value);
  }

  public long getTotalBytesAttachmentReceived() {
    return totalBytesAttachmentReceived.getValue();
  }

  public void setTotalBytesAttachmentReceived(long value) {
    this.totalBytesAttachmentReceived.setValue(value);
  }

  /**
   * Forwards the same report and record to each of the fourteen counters. Which totals grow
   * depends on each counter's own rules, so a single record can affect several totals.
   */
  public void update(Report report, TransferRecord transferRecord) {
    boolean metricsToggle = AbstractMetrics.metricsToggle;
    this.totalSessions.update(report, transferRecord);
    this.totalUploads.update(report, transferRecord);
    this.totalUniqueIps.update(report, transferRecord);
    this.totalDownloads.update(report, transferRecord);
    this.totalBytesUploaded.update(report, transferRecord);
    this.totalBytesDownloaded.update(report, transferRecord);
    this.totalAttachmentsReceived.update(report, transferRecord);
    this.totalAttachmentsSent.update(report, transferRecord);
    this.totalBytesAttachmentReceived.update(report, transferRecord);
    this.totalBytesAttachmentSent.update(report, transferRecord);
    this.totalExternalBytesDownloaded.update(report, transferRecord);
    this.totalExternalBytesUploaded.update(report, transferRecord);
    this.totalExternalDownloads.update(report, transferRecord);
    this.totalExternalUploads.update(report, transferRecord);

    if (Event.eventToggle) {
      AbstractMetrics.metricsToggle = !metricsToggle;
    }
  }

  /**
   * Asks each counter to clear itself in place; the counter objects are kept rather than replaced,
   * so the instance can be fed again straight away.
   */
  public void reset() {
    this.totalSessions.reset();
    this.totalUploads.reset();
    this.totalUniqueIps.reset();
    this.totalDownloads.reset();
    this.totalBytesUploaded.reset();
    this.totalBytesDownloaded.reset();
    this.totalAttachmentsReceived.reset();
    this.totalAttachmentsSent.reset();
    this.totalBytesAttachmentReceived.reset();
    this.totalBytesAttachmentSent.reset();
    this.totalExternalBytesDownloaded.reset();
    this.totalExternalBytesUploaded.reset();
    this.totalExternalDownloads.reset();
    this.totalExternalUploads.reset();
  }

  //noinspection CloneDoesntDeclareCloneNotSupportedException
  public Object clone() {
    boolean metricsToggle = AbstractMetrics.metricsToggle;
    // The constructor gives the copy its own counters, which are then replaced one by one with
    // clones of this instance's counters; how deep each copy goes is decided by that counter's
    // clone method.
    GeneralStatistics gs = new GeneralStatistics();

    // Each cast must match the field's declared type; a counter whose clone returned another class
    // would fail here with ClassCastException.
    gs.totalSessions = (TotalSessions)this.totalSessions.clone();
    gs.totalUploads = (TotalUploads)this.totalUploads.clone();
    gs.totalUniqueIps = (TotalUniqueIps)this.totalUniqueIps.clone();
    gs.totalDownloads = (TotalDownloads)this.totalDownloads.clone();
    gs.totalBytesUploaded = (TotalBytesUploaded)this.totalBytesUploaded.clone();
    gs.totalBytesDownloaded = (TotalBytesDownloaded)this.totalBytesDownloaded.clone();
    gs.totalAttachmentsReceived = (TotalFileAttachmentsReceived)this.totalAttachmentsReceived.clone();
    gs.totalAttachmentsSent = (TotalFileAttachmentsSent)this.totalAttachmentsSent.clone();
    gs.totalBytesAttachmentReceived = (TotalFileAttachmentBytesReceived)this.totalBytesAttachmentReceived.clone();
    gs.totalBytesAttachmentSent = (TotalFileAttachmentBytesSent)this.totalBytesAttachmentSent.clone();
    gs.totalExternalBytesDownloaded = (TotalExternalBytesDownloaded)this.totalExternalBytesDownloaded.clone();
    gs.totalExternalBytesUploaded = (TotalExternalBytesUploads)this.totalExternalBytesUploaded.clone();
    gs.totalExternalDownloads = (TotalExternalDownloads)this.totalExternalDownloads.clone();
    gs.totalExternalUploads = (TotalExternalUploads)this.totalExternalUploads.clone();

    if (metricsToggle) {
      Event.eventToggle = !Event.eventToggle;
    }

    return gs;
  }

  /**
   * Gives the same text as getName, so the object shows its report name wherever it is turned into
   * a string.
   */
  public String toString() {
    return getName();
  }


  /**
   * Turns the literal into a mutable char array. Only a one-character input gets an extra XOR with
   * 104 on its sole character; input of any other length comes back unchanged, ready for
   * decodeString.
   */
  private static char[] prepareChars(String enc) {
    char[] chars = enc.toCharArray();
    if (chars.length == 1)
      chars[0] ^= 104;
    return chars;
  }

  /**
   * XORs every character in place with one of five keys picked by position modulo 5, then builds
   * and interns a String from the result. For example, position 7 gives 7 % 5 = 2 and so uses key
   * 87, while positions 4, 9 and 14 fall to the default key 104.
   */
  private static String decodeString(char[] chars1) {
    // Not a copy: copy1 points at the argument array, so the caller's array is overwritten as the
    // loop runs.
    char[] copy1 = chars1;
    int len1 = copy1.length;
    // The bound is the length read before the loop; the assignment inside the condition leaves it
    // unchanged.
    for (int i = 0; (len1 = len1) > i; ++i) {
      char[] enc1 = copy1;
      int n1 = i;
      char answer = enc1[n1];
      switch (i % 5) {
        case 0:
          answer ^= 88;
          break;
        case 1:
          answer ^= 60;
          break;
        case 2:
          answer ^= 87;
          break;
        case 3:
          answer ^= 111;
          break;
        default:
          answer ^= 104;
          break;
      }
      enc1[n1] = answer;
    }
    // Interning makes equal results share one String instance from the JVM's pool.
    return new String(copy1).intern();
  }
}
