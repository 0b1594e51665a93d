/*
 * Holds a set of DirectoryMonitor objects and offers them through the MonitorsHolder and
 * MonitorSource interfaces. The array comes from the constructor or setMonitors, which reject
 * null. The getter returns an empty array while the field is unset, and toString gives a display
 * name built once at class load.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.inet.mft.monitor.MonitorSource;
import com.elrorio.inet.mft.monitor.MonitorsHolder;
import com.elrorio.util.Assert;

/**
 * Set of directory monitors.
 *
 * @see com.elrorio.inet.mft.monitor.DirectoryMonitor
 */
public class DirectoryMonitorServiceDescriptor
        implements ServiceDescriptor, MonitorsHolder, MonitorSource {


    private DirectoryMonitor[] monitors;


    /**
     * Creates the set of directory monitors.
     *
     * @param monitors The set of monitors.
     */
    public DirectoryMonitorServiceDescriptor(DirectoryMonitor[] monitors) {
        setMonitors(monitors);
    }

    public DirectoryMonitorServiceDescriptor() {
    }

    public DirectoryMonitorServiceDescriptor(DirectoryMonitorServiceDescriptor source)
            throws CloneNotSupportedException
    {
        // Array clone copies only references, so both descriptors share the same monitor objects.
        // A source made with the no-argument constructor has a null array, and this line then
        // throws NullPointerException.
        monitors = source.monitors.clone();
    }


    /**
     * {@inheritDoc}
     */
    public DirectoryMonitor[] getMonitors() {
        // A new empty array is made on each call while unset; the field itself stays null.
        return monitors != null ? monitors : new DirectoryMonitor[0];
    }

    /**
     * {@inheritDoc}
     */
    public void setMonitors(DirectoryMonitor[] monitors) {
        Assert.notNull(monitors);

        // The caller's array is kept without copying.
        this.monitors = monitors;
    }


    private static final String displayName = xorDecode(
            toXorChars("")
    );


    public String toString() {
        return displayName;
    }

	static private char[] toXorChars(String source) {
		char[] chars = source.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x28;
		}
		return chars;
	}

	// Removes the repeating five-key XOR mask from an embedded string.
	static private String xorDecode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			// Keys repeat every five positions: index 6 uses the case-1 key 102.
			switch (i % 5) {
				case 0:
					key = 84;
					break;
				case 1:
					key = 102;
					break;
				case 2:
					key = 81;
					break;
				case 3:
					key = 99;
					break;
				default:
					key = 40;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

}
