package com.torravio.common.helper;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.traversal.DocumentTraversal;
import org.w3c.dom.traversal.NodeFilter;
import org.w3c.dom.traversal.NodeIterator;
import org.xml.sax.InputSource;

/**
 * Lectura de un texto XML con DOM y XPath.
 */
public class XMLParser {

    /**
     * Parsed once in the constructor and reused by every XPath query on this instance.
     */
    private final Document document;

    /**
     * Parses the text. Since it is read as characters, an encoding in the XML declaration is
     * ignored.
     *
     * @param xml texto XML
     */
    public XMLParser(String xml) throws Exception {
        // A new factory with default settings for each parse, so the parser is not namespace-aware
        // and element names are matched without namespaces.
        document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(xml)));
    }

    /**
     * Iterates, in document order, over the nodes the XPath expression selects. The iterator walks
     * the document and accepts only the selected nodes, so attribute nodes selected by the
     * expression are not returned.
     *
     * @param xpath expresion XPath, p.e. "/table/tr"
     */
    public NodeIterator findNodeIterator(String xpath) throws Exception {
        NodeList nodes = (NodeList) XPathFactory.newInstance().newXPath()
                .evaluate(xpath, document, XPathConstants.NODESET);
        // Holds the XPath result so that the filter below can test each visited node for
        // membership.
        final Set<Node> selected = new HashSet<Node>();
        for (int i = 0; i < nodes.getLength(); i++) {
            selected.add(nodes.item(i));
        }
        // The cast requires a DOM implementation that supports traversal. SHOW_ALL hands every
        // node type to the filter, and the filter alone decides what is returned.
        return ((DocumentTraversal) document).createNodeIterator(document, NodeFilter.SHOW_ALL,
                new NodeFilter() {
                    public short acceptNode(Node n) {
                        return selected.contains(n) ? NodeFilter.FILTER_ACCEPT : NodeFilter.FILTER_SKIP;
                    }
                }, false);
    }

    /**
     * Element children of the node, in order (text and comments are left out).
     */
    public List<Node> getChildNodes(Node node) {
        List<Node> children = new ArrayList<Node>();
        NodeList list = node.getChildNodes();
        for (int i = 0; i < list.getLength(); i++) {
            // Only elements are kept, so whitespace text between cells does not shift the indexes
            // callers use.
            if (list.item(i).getNodeType() == Node.ELEMENT_NODE) {
                children.add(list.item(i));
            }
        }
        return children;
    }

    /**
     * Text content of the node and its descendants; null for a null node.
     */
    public String getValue(Node node) {
        return node == null ? null : node.getTextContent();
    }
}
