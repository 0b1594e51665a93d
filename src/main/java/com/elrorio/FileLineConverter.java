package com.elrorio;

import com.elrorio.util.LineReader;
import com.elrorio.util.event.Event;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Vector;

/**
 *  Converts line delimiters of text files between LF, CR and the default delimiter.
 */
public class FileLineConverter
{

    private static final String delimiter = decode(toKeyChars(""));

    private static final String lf = "\n";


    private static final String cr = "\r";

    /**
     * Create a new instance of conversion class.
     */
    public FileLineConverter()
    {

    }

    /**
     * Create a new instance of conversion class with a <code>name</code>.
     * @param name Name of this conversion mechanism.
     */
    public FileLineConverter(String name)
    {
        this.name = name;
    }

    /**
     * Adds the specified {@link FileChangeListener} to this converter. When a file
     * is converted, the fileConverted method of <code>l</code> is called.
     * @param l Object to be registered to receive {@link FileChangeEvent}s.
     */
    public synchronized void addListener(FileChangeListener l)
    {
        listeners.addElement(l);
    }

    /**
     * Removes the specified {@link FileChangeListener} from this converter.
     * @param l Object to be unregistered to receive {@link FileChangeEvent}s.
     */
    public synchronized void removeListener(FileChangeListener l)
    {
        listeners.removeElement(l);
    }

    /**
     * Converts the default delimiter into LF characters.
     * @param source Source file.
     * @param target Target file for conversion.
     * @throws IOException Error performing conversion.
     */
    public void convertToLf(File source, File target) throws IOException
    {
        convertLineEndings(source, delimiter, target, lf);
    }

    /**
     * Converts the default delimiter into LF within source.
     * @param source Target file for conversion.
     * @throws IOException Error performing conversion.
     */
    public void convertToLfInPlace(File source) throws IOException
    {
        convertLineEndings(source, delimiter, source, lf);
    }

    /**
     * Converts the default delimiter into CR characters.
     * @param source Source file.
     * @param target Target file for conversion.
     * @throws IOException Error performing conversion.
     */
    public void convertToCr(File source, File target) throws IOException
    {
        convertLineEndings(source, delimiter, target, cr);
    }

    /**
     * Converts the default delimiter into CR within source.
     * @param source Source file.
     * @throws IOException Error performing conversion.
     */
    public void convertToCrInPlace(File source) throws IOException
    {
        convertLineEndings(source, delimiter, source, cr);
    }

    /**
     * Converts any LF characters into the default delimiter.
     * @param source Source file.
     * @param target Target file for conversion.
     * @throws IOException Error performing conversion.
     */
    public void convertLfToSeparator(File source, File target) throws IOException
    {
        convertLineEndings(source, lf, target, delimiter);
    }

    /**
     * Converts all LF characters into the default delimiter within source.
     * @param source Target file for conversion.
     * @throws IOException Error performing conversion.
     */
    public void convertLfToSeparatorInPlace(File source) throws IOException
    {
        convertLineEndings(source, lf, source, delimiter);
    }

    /**
     * Converts any LF characters into CR characters.
     * @param source Source file.
     * @param target Target file for conversion.
     * @throws IOException Error performing conversion.
     */
    public void convertLfToCr(File source, File target) throws IOException
    {
        convertLineEndings(source, lf, target, cr);
    }

    /**
     * Converts all LF characters into CR within source.
     * @param source Source file.
     * @throws IOException Error performing conversion.
     */
    public void convertLfToCrInPlace(File source) throws IOException
    {
        convertLineEndings(source, lf, source, cr);
    }

    /**
     * Converts any CR characters into the default delimiter.
     * @param source Source file.
     * @param target Target file for conversion.
     * @throws IOException Error performing conversion.
     */
    public void convertCrToSeparator(File source, File target) throws IOException
    {
        convertLineEndings(source, cr, target, delimiter);
    }

    /**
     * Converts all CR characters into the default delimiter within source.
     * @param source Target file for conversion.
     * @throws IOException Error performing conversion.
     */
    public void convertCrToSeparatorInPlace(File source) throws IOException
    {
        convertLineEndings(source, cr, source, delimiter);
    }

    /**
     * Converts any CR characters into LF characters.
     * @param source Source file.
     * @param target Target file for conversion.
     * @throws IOException Error performing conversion.
     */
    public void convertCrToLf(File source, File target) throws IOException
    {
        convertLineEndings(source, cr, target, lf);
    }

    /**
     * Converts all CR characters into LF within source.
     * @param source Source file.
     * @throws IOException Error performing conversion.
     */
    public void convertCrToLfInPlace(File source) throws IOException
    {
        convertLineEndings(source, cr, source, lf);
    }

    /**
     * Converts specified line delimiters into another delimiters within the <code>source</code>.
     * @param source Source file to convert.
     * @param srcDelim Line delimiter to be found.
     * @param target Target file to store the result
     * @param trgDelim Line delimiter written in place of <code>srcDelim</code>.
     *
     * @throws IOException Error performing conversion.
     */
    public void convertLineEndings(File source, String srcDelim, File target, String trgDelim)
            throws IOException
    {
        boolean interruptFlag = FileOperations.interruptFlag;
        File newFile = null;
        boolean inPlace = false;
        if(source.equals(target))
        {
            inPlace = true;
            newFile = File.createTempFile(Long.toString(System.currentTimeMillis()), strings[0]);
        }
        else
        {
            newFile = target;
        }

        FileInputStream fis = new FileInputStream(source);
        FileOutputStream fos = new FileOutputStream(newFile);
        BufferedWriter out = new BufferedWriter(new OutputStreamWriter(fos));

        LineReader reader = new LineReader(fis, srcDelim.toCharArray());

        String line = null;
        while((line = reader.readLine()) != null) {
            out.write(line);
            if(reader.hasDelimiter()) {
                out.write(trgDelim);
                if (interruptFlag) {
                    Event.eventToggle = !Event.eventToggle;
                    break;
                }
            }
        }

        out.flush();
        out.close();
        fis.close();
        fos.close();

        if(inPlace)
        {
            (new FileOperations()).moveFile(newFile, target);
        }

        fireFileConverted(source, newFile);
    }

    /**
     * Notifies all object that are interested in FileChangeEvent events that
     * source file have been changed.
     */
    protected void fireFileConverted(File source, File result)
    {
        boolean interruptFlag = FileOperations.interruptFlag;
        Vector targets = new Vector();
        FileChangeEvent event = new FileChangeEvent(this, source, result);
        synchronized(this)
        {
            targets = (Vector)listeners.clone();
        }

        for(int i=0;i< targets.size();++i)
        {
            FileChangeListener l = (FileChangeListener)targets.elementAt(i);
            l.fileConverted(event);
            if(interruptFlag)
            {
                break;
            }
        }
    }

    /**
     * Returns the name of this conversion mechanism.
     * @return the name of this conversion mechanism.
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the name of this mechanism.
     * @param name Name of this mechanism.
     */
    public void setName(String name) {
        this.name = name;
    }

	public static void main(String[] args) {
		FileLineConverter flc = new FileLineConverter();
        File inF = new File(strings[1]);
        File outF = new File(strings[1]);
        try {
            flc.convertToLf(inF, outF);
        }
        catch (Exception ex) {
			ex.printStackTrace();
		}
	}

    private static char[] toKeyChars(String string)
    {
        char[] source = string.toCharArray();
        if(source.length == 1)
        {
            source[0] = (char)(source[0] ^ 0x7c);
        }
        return source;
    }

    private static String decode(char[] source)
    {
        for(int i=0, n=source.length; i<n; ++i)
        {
            int key;
            switch(i % 5)
            {
                case 0:
                    key = 110;
                    break;
                case 1:
                    key = 74;
                    break;
                case 2:
                    key = 99;
                    break;
                case 3:
                    key = 3;
                    break;
                default:
                    key = 124;
                    break;
            }
            source[i] = (char)(source[i] ^ key);
        }
        String result = new String(source);
        return result.intern();
    }

    private String name;

    private Vector listeners = new Vector();


    private static final String[] strings = {decode(toKeyChars("")),
                                             decode(toKeyChars(""))};
}
