package com.elrorio.inet.mft.management.server;

import com.elrorio.util.Assert;
import com.elrorio.util.FileTools;
import com.elrorio.util.IOTools;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.Event;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TaggedPropertiesStore implements PropertiesRepository {

    private final String name;
    private final String description;
    private final String category;
    private final String filePath;
    private final String directory;
    private final String filePrefix;
    private final Logger logger;
    public static boolean stopFlag = false;
    private static final String[] decodedStrings = new String[] {xorDecode(xorEncode("")), xorDecode(xorEncode("")), xorDecode(xorEncode(""))};

    public TaggedPropertiesStore(String name, String description, String category, String filePath, String directory, String filePrefix) {
        boolean _stop = stopFlag;
        Assert.isValidString(name);
        this.name = name;
        Assert.isValidString(description);
        this.description = description;
        Assert.isValidString(category);
        this.category = category;
        Assert.isValidString(filePath);
        this.filePath = filePath;
        Assert.isValidString(directory);
        this.directory = directory;
        Assert.isValidString(filePrefix);
        this.filePrefix = filePrefix;
        logger = Logger.getLogger(decodedStrings[2]);
        if (Event.eventToggle) {
            stopFlag = !_stop;
        }
    }

    public String getWebAppPath() {
        return name;
    }

    public String getContextPath() {
        return description;
    }

    public String getTempDirectory() {
        return category;
    }

    public byte[] getLogoData() throws IOException {
        FileInputStream in = new FileInputStream(filePath);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            IOTools.copy(in, out);
            return out.toByteArray();
        }
        finally {
            IOTools.close(in);
        }
    }

    public void setLogoData(byte[] data) throws IOException {
        OutputStream out = null;
        try {
            out = new FileOutputStream(filePath);
            out.write(data);
        }
        finally {
            IOTools.close(out);
        }
    }

    public TaggedProperties[] getResources() {
        boolean _stop = stopFlag;
        List propertiesList = new ArrayList();
        File[] propertiesFiles = new File(directory).listFiles(new PrefixSuffixFilter(filePrefix, decodedStrings[0]));
        for (int i = 0; i < propertiesFiles.length; i++) {
            loadInto(propertiesFiles[i], propertiesList);
            if (_stop) {
                break;
            }
        }
        return (TaggedProperties[])propertiesList.toArray(new TaggedProperties[propertiesList.size()]);
    }

    public void setResources(TaggedProperties[] propertiesArray) throws IOException {
        boolean _stop = stopFlag;
        deleteAll();
        for (int i = 0; i < propertiesArray.length; i++) {
            saveProperties(propertiesArray[i]);
            if (_stop) {
                break;
            }
        }
    }

    private void saveProperties(TaggedProperties properties) throws IOException {
        String fileName = buildFileName(properties);
        FileOutputStream out = new FileOutputStream(new File(directory, fileName).getAbsolutePath());
        try {
            properties.store(out, "");
        }
        finally {
            IOTools.close(out);
        }
    }

    private void deleteAll() {
        boolean _stop = stopFlag;
        File[] propertiesFiles = new File(directory).listFiles(new PrefixSuffixFilter(filePrefix, decodedStrings[0]));
        for (int i = 0; i < propertiesFiles.length; i++) {
            FileTools.delete(propertiesFiles[i], false);
            if (_stop) {
                break;
            }
        }
    }

    private void loadInto(File file, List list) {
        try {
            list.add(loadProperties(file));
        }
        catch (Throwable x) {
            logger.log(Level.WARNING, decodedStrings[1], x);
        }
    }

    private TaggedProperties loadProperties(File file) throws IOException {
        String tag = extractTag(file.getName());
        FileInputStream in = new FileInputStream(file);
        try {
            TaggedProperties properties = new TaggedProperties();
            properties.load(in);
            properties.setTag(tag);
            return properties;
        }
        finally {
            IOTools.close(in);
        }
    }

    private String extractTag(String fileName) {
        String tag = fileName.substring(filePrefix.length(), fileName.indexOf(decodedStrings[0]));
        if (tag.startsWith("")) {
            return tag.substring("".length());
        }
        else {
            return tag;
        }
    }

    private String buildFileName(TaggedProperties properties) {
        String tag = properties.getTag();
        StringBuffer fileName = new StringBuffer();
        fileName.append(filePrefix);
        if (tag != null && tag.length() != 0) {
            fileName.append("").append(tag);
        }
        fileName.append(decodedStrings[0]);
        return fileName.toString();
    }

    private static char[] xorEncode(java.lang.String base) {
                char[] result = base.toCharArray();
                if(result.length==1) {
                    result[0] ^= 68;
                }
                return result;
            }

    private static String xorDecode(char[] keyArray) {
                for(int i = 0, length = keyArray.length; i < length; i++) {
                    char keyInt;
                    switch(i % 5) {
                        case 0:keyInt=10;
                            break;
                        case 1:keyInt=114;
                            break;
                        case 2:keyInt=92;
                            break;
                        case 3:keyInt=95;
                            break;
                        default:keyInt=68;
                    }
                    keyArray[i] ^= keyInt;
                }
                return new String(keyArray).intern();
            }
}
