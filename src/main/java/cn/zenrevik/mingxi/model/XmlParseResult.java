/*
 * Holds a connection result code with the XML file, path and source URL; toString prints only the
 * file and the code.
 */
package cn.zenrevik.mingxi.model;

import java.io.File;

public class XmlParseResult {
    public int connResult;
    public File xmlFile;
    public String path;
    public String sourceUrl;

    @Override
    public final String toString() {
        return "mXmlFile: " + xmlFile + "; " + "connRet: " + connResult;
    }
}
