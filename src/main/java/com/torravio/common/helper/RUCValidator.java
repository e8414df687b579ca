/*
 * Fetches the page at the configured ruc.url with the RUC appended, and logs each name/value pair
 * in the page's result table. The constructor calls findMetaData first, which reduces the raw page
 * to a parseable table fragment. The constructor then parses that fragment as XML and walks it row
 * by row.
 */
package com.torravio.common.helper;

import com.torravio.common.logger.TorravioLogger;
import com.torravio.common.properties.PropertiesHandler;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeIterator;

public class RUCValidator {

    private String ruc;
    private String data = "";

    public static void main(String[] args) {
        try {
            new RUCValidator("1791859669001");
        } catch (Exception e) {
            TorravioLogger.getLogger().error(e);
        }
    }

    public RUCValidator(String pRUC) throws Exception {
        this.ruc = pRUC;
        this.findMetaData();
        XMLParser p = new XMLParser("<?xml version='1.0' encoding='ISO-8859-1'?>" + data);
        NodeIterator ni = p.findNodeIterator("/table/tr");
        Node n = null;
        do {
            n = ni.nextNode();
            if (n != null) {
                List<Node> nl = p.getChildNodes(n);
                if (nl.size() >= 2) {
                    String name = p.getValue(nl.get(0));
                    // Because & became _, an &oacute; entity reads as _OACUTE; after uppercasing,
                    // and this replacement turns it into a plain O.
                    name = name.toUpperCase().replaceAll("_OACUTE;", "O");
                    String val = p.getValue(nl.get(1));
                    val = (val != null) ? val.trim() : val;
                    // A cell holding only &nbsp; arrives as _nbsp; and is logged as null.
                    val = (val != null) ? (val.compareTo("_nbsp;") == 0 ? null : val) : val;
                    TorravioLogger.getLogger().info(name + " --> " + val);
                }
            }

        } while (n != null);

    }

    private void findMetaData() throws Exception {
        URL url = new URL(PropertiesHandler.getConfig("RUCValidator").getString("ruc.url") + ruc);
        URLConnection con = url.openConnection();
        con.setDoInput(true);
        InputStream in = con.getInputStream();
        try {
            byte b[] = new byte[9999];
            int car = 0;
            do {
                car = in.read(b);
                if (car > 0) {
                    // Each chunk is decoded as ISO-8859-1, the encoding the parse declares.
                    data += new String(b, 0, car, "ISO-8859-1");
                }
            } while (car > 0);
        } finally {
            in.close();
        }
        // Quotes every occurrence of hidden, which turns a bare attribute such as type=hidden into
        // valid XML.
        data = data.replaceAll("hidden", "'hidden'");
        // The +7 and +8 keep the closing tags; a page without a form or table gives indexOf -1,
        // and substring throws.
        data = data.substring(data.indexOf("<form"), data.indexOf("</form") + 7);
        data = data.substring(data.indexOf("<table"), data.indexOf("</table") + 8);
        // HTML entities are undefined in XML, so this replacement keeps them from breaking the
        // parse.
        data = data.replaceAll("&", "_");
    }

}
