package com.elrorio.inet.mft.management.client.gui;

import com.incors.plaf.alloy.AlloyLookAndFeel;

import java.net.URL;

import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.help.HelpSetException;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.UIManager;

/**
 * Starts a standalone help viewer. A static initializer builds the help set path, message strings
 * and look-and-feel data through decode. main builds the application with that path and calls run.
 * The constructor installs the Alloy look and feel before creating the help broker, and run shows
 * the broker, polls until its window is closed, then ends the process.
 */
public final class HelpApplication
{
  public static void main(String[] args)
  {
    try
    {
      // Any exception from setup or run is printed with a prefix instead of being rethrown.
      new HelpApplication(helpSetPath).run();
    } catch (Exception x) {
      System.out.println(strings[0] + x);
    }
  }

  public HelpApplication(String helpsetPath) throws Exception {
    // The look and feel is installed first so that Swing windows created later by the help broker
    // use it.
    initUI();
    this.helpBroker = createHelpBroker(helpsetPath);
  }

  public void run()
  {
    // MainFrame.singleStep is read once; it decides whether an interrupt stops the polling.
    boolean r = MainFrame.singleStep;
    this.helpBroker.setDisplayed(true);
    // Polls every 500 ms because the help window gives no blocking call to wait on.
    while (this.helpBroker.isDisplayed()) {
      try {
        Thread.sleep(500L);
      }
      catch (InterruptedException e)
      {
        // When the flag is false an interrupt is ignored and polling continues.
        if (r)
        {
          break;
        }
      }
    }
    // System.exit ends the JVM even if Swing threads are still alive.
    System.exit(0);
  }

  private void initUI() throws Exception {
    // The theme property is set before setLookAndFeel so the theme applies when the look and feel
    // is installed.
    AlloyLookAndFeel.setProperty(themeKey, themeValue);
    JFrame.setDefaultLookAndFeelDecorated(true);
    JDialog.setDefaultLookAndFeelDecorated(true);
    // Installs the look and feel by the class name held in lookAndFeelInfo.
    UIManager.setLookAndFeel(lookAndFeelInfo.getClassName());
  }

  private HelpBroker createHelpBroker(String helpsetPath) throws HelpSetException {
    // The class named by strings[1] is loaded once and cached, and its class loader is used to
    // locate the help set resources.
    ClassLoader classLoader = (helpAppClass == null ? (helpAppClass = classForName(strings[1])) : helpAppClass).getClassLoader();
    // A HelpSetException from here or the HelpSet constructor reaches the constructor and then
    // main.
    URL hsURL = HelpSet.findHelpSet(classLoader, helpsetPath);
    HelpSet hs = new HelpSet(classLoader, hsURL);
    return hs.createHelpBroker();
  }

  /**
   * Rethrows ClassNotFoundException as NoClassDefFoundError with the cause kept.
   */
  static Class classForName(String className)
  {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    }
  }

  // XORs the first char of a one-char string before the key is applied
  private static char[] toChars(String s)
  {
    char[] chars = s.toCharArray();
    // For a one-char string the net XOR is 0x2b then 76, which is 103.
    if (chars.length == 1) {
      chars[0] ^= 0x2b;
    }
    return chars;
  }

  // Applies the repeating five-value XOR key
  private static String decode(char[] chars)
  {
    // Keys follow i % 5; cases 3 and the default both use 43.
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 76;
          break;
        case 1:
          key = 125;
          break;
        case 2:
          key = 74;
          break;
        case 3:
          key = 43;
          break;
        default:
          key = 43;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

  public static final String helpSetPath;
  private final HelpBroker helpBroker;
  static Class helpAppClass;
  private static final String themeKey;
  private static final String themeValue;
  private static final UIManager.LookAndFeelInfo lookAndFeelInfo;
  private static final String[] strings;

  /**
   * Runs once at class load, so helpSetPath is set before main reads it.
   */
  static
  {
    String[] values = new String[2];
    helpSetPath = decode(toChars(""));
    values[0] = decode(toChars(""));
    values[1] = decode(toChars(""));
    strings = values;
    themeKey = new String(new char[]{});
    themeValue = new String(new char[]{});
    lookAndFeelInfo = new UIManager.LookAndFeelInfo(decode(toChars("")),
        decode(toChars("")));
  }
}
