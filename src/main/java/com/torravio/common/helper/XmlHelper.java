package com.torravio.common.helper;

import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Construccion de nodos XML con DOM.
 */
public final class XmlHelper {

    /**
     * Holds only static methods and is never instantiated.
     */
    private XmlHelper() {
    }

    /**
     * Creates an element as the root of a new DOM Document.
     *
     * @param tagName nombre del tag
     * @return el elemento creado
     */
    public static Node createNode(String tagName) throws ParserConfigurationException {
        // Each call builds its own Document. Nodes from two calls belong to different documents
        // and cannot be appended to each other without importNode.
        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element element = document.createElement(tagName);
        document.appendChild(element);
        return element;
    }

    /**
     * Sets an attribute on an element; the value is written with toString(), null as "".
     */
    public static void addAttribute(Node node, String name, Object value) {
        ((Element) node).setAttribute(name, text(value));
    }

    /**
     * Appends a child element holding the value as text; null is written as "".
     */
    public static void appendChild(Node node, String name, Object value) {
        // node must be an element inside a document. For a Document node getOwnerDocument returns
        // null.
        Element child = node.getOwnerDocument().createElement(name);
        child.setTextContent(text(value));
        node.appendChild(child);
    }

    /**
     * Writes the node as XML text, without the XML declaration.
     */
    public static String nodeToString(Node node) throws TransformerException {
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        // The output is a fragment without "<?xml ...?>", so it can be embedded in other text.
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        StringWriter writer = new StringWriter();
        transformer.transform(new DOMSource(node), new StreamResult(writer));
        return writer.toString();
    }

    private static String text(Object value) {
        return value == null ? "" : value.toString();
    }
}
