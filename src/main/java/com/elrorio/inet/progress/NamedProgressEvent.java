/*
 * Abstract progress event that adds a non-null file name, an optional description and a start and
 * end value to the connection kept by ProgressEvent; subclasses still supply dispatch. The four
 * values are set once in the constructor and only read afterwards.
 */
package com.elrorio.inet.progress;

import com.elrorio.inet.message.SftpClient;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;

public abstract class NamedProgressEvent extends ProgressEvent {
    
    
    private String fileName;
    
    
    private String description;
    
    
    private long start;
    
    
    private long end;
    
    
    /**
     * The file name is rejected when null through Assert.notNull, while the description may be
     * null, and start and end are stored without checking their order against each other.
     */
    protected NamedProgressEvent(SftpClient connection, String fileName, String description, long start, long end) {
        super(connection);
    	boolean enabled = ProgressEvent.enabled;
        Assert.notNull(fileName);
        this.fileName = fileName;
        this.description = description;
        this.start = start;
        this.end = end;
        if(Event.eventToggle) {
        ProgressEvent.enabled = !enabled;
        }
    }
    
    
    public String getFileName() {
        return fileName;
    }
    
    
    public String getDescription() {
        return description;
    }
    
    
    public long getStart() {
        return start;
    }
    
    
    public long getEnd() {
        return end;
    }
 
    
}
