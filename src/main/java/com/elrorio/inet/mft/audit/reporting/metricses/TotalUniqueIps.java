/*
 * Tracks the distinct local-path strings of transfer records whose comment matches a key that
 * depends on whether the report has a username. Unlike the counter metrics, it implements Metrics
 * directly, and its value is the size of a HashSet. Duplicates therefore add nothing, and reset
 * empties the set. clone and setUniqueIps both build new sets, while getUniqueIps exposes the live
 * one.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.common.TransferRecord;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

import java.util.HashSet;
import java.util.Set;

public class TotalUniqueIps implements Metrics {

    /**
     * Raw Set of strings taken from TransferRecord.getLocalPath; the HashSet drops repeats, so
     * getValue counts distinct entries.
     */
    private Set uniqueIps;
    private static final String NAME = unscramble(scrambleChars(""));
    public static final String USER_KEY = unscramble(scrambleChars(""));
    public static final String GENERAL_KEY = unscramble(scrambleChars(""));

    public TotalUniqueIps() {
        uniqueIps = new HashSet();
    }

    public String getName() {
        return NAME;
    }

    public long getValue() {
        return uniqueIps.size();
    }

    /**
     * Returns the internal set itself, so changes made by the caller alter this metric's value.
     */
    public Set getUniqueIps() {
        return uniqueIps;
    }

    public void setUniqueIps(Set uniqueIps) {
        Assert.notNull(uniqueIps);
        // Copies the given entries into a new HashSet, so later changes to the caller's set do not
        // reach this metric.
        this.uniqueIps = new HashSet(uniqueIps);
    }

    public void update(Report report, TransferRecord transferRecord) {
        String ip = transferRecord.getLocalPath();
        String comment = transferRecord.getComment();

        // A record with no local path is ignored before any key check.
        if (ip == null) return;

        // USER_KEY applies when StringTools.isValidString accepts the report's username, otherwise
        // GENERAL_KEY; the match ignores case and fails for a null comment.
        String effectiveKey = StringTools.isValidString(report.getUsername()) ? USER_KEY : GENERAL_KEY;
        if (effectiveKey.equalsIgnoreCase(comment)) {
            uniqueIps.add(ip);
        }
    }

    public void reset() {
        uniqueIps.clear();
    }

    public Object clone() {
        TotalUniqueIps clone = new TotalUniqueIps();
        // The clone gets its own set filled with the same entries, so later updates to either side
        // stay separate.
        clone.uniqueIps.addAll(uniqueIps);
        return clone;
    }
      private static char[] scrambleChars(String s) {
          char[] chars = s.toCharArray();
          // Changes only a one-character input, by XOR with a constant.
          if (chars.length==1) chars[0]^='Y';
          return chars;
      }
      // decodes a string constant scrambled with a repeating XOR key
      private static String unscramble(char[] chars) {
          int from=0;
          int length=chars.length;
          for (char ci, cj; from<length; from++) {
              ci=chars[from];
              // The XOR key cycles with period five; index 3 uses the case 3 key, as does index 8.
              switch (from%5) {
                 case 0:
                     cj='\\'; break;
                 case 1:
                     cj='f'; break;
                 case 2:
                     cj='l'; break;
                 case 3:
                     cj=24; break;
                 default:
                     cj='Y';
              }
              chars[from]=(char)(ci^cj);
          }
          return new String(chars).intern();
      }
}
