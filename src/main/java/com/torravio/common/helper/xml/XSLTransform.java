package com.torravio.common.helper.xml;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.XMLConstants;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * Transforma un XML a otro formato usando XSL
 */
public class XSLTransform {

    /**
     * Metodo encargado de transformar un XML a otro formato
     * 
     * @param pXML
     *            XML a transformar
     * @param pXSL
     *            XSL con la transformacion
     * @return Resultado de la transformacion
     * @throws Exception
     */
    public static String apply(String pXML, String pXSL) throws Exception {
        TransformerFactory tFactory = TransformerFactory.newInstance();
        // Secure processing limits resource use during the transform; it is set before any
        // stylesheet is compiled so it applies to every stage.
        tFactory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        // An empty value blocks fetching any external DTD or stylesheet; factories that reject
        // these attributes keep running without them.
        setAttributeIfSupported(tFactory, XMLConstants.ACCESS_EXTERNAL_DTD, "");
        setAttributeIfSupported(tFactory, XMLConstants.ACCESS_EXTERNAL_STYLESHEET, "");
        ByteArrayInputStream xsl = new ByteArrayInputStream(pXSL.getBytes(StandardCharsets.UTF_8));
        // The stylesheet is fully read while compiling, so closing its stream right after is
        // harmless for a byte array.
        Transformer transformer = tFactory.newTransformer(new StreamSource(xsl));
        xsl.close();
        ByteArrayInputStream xml = new ByteArrayInputStream(pXML.getBytes(StandardCharsets.UTF_8));
        StreamSource sXML = new StreamSource(xml);
        xml.close();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The input is read as UTF-8 and the output decoded in the stylesheet's output encoding
        transformer.transform(sXML, new StreamResult(out));
        out.close();
        return new String(out.toByteArray(), transformer.getOutputProperty(OutputKeys.ENCODING));
    }

    /**
     * Swallows only IllegalArgumentException, which a factory throws for an attribute it does not
     * know.
     */
    private static void setAttributeIfSupported(TransformerFactory pFactory, String pName, Object pValue) {
        try {
            pFactory.setAttribute(pName, pValue);
        } catch (IllegalArgumentException e) {
            // Implementacion sin soporte para el atributo
        }
    }
}
