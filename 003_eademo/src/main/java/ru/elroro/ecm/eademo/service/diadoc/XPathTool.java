/*
 * Wraps JDK XML parsing and XPath evaluation in synchronized methods, because the shared XPath and
 * DocumentBuilderFactory fields are not thread-safe. Callers parse bytes into a Document once and
 * then read string values from it with either read method. Every failure is rethrown as a
 * RuntimeException.
 */
package ru.elroro.ecm.eademo.service.diadoc;

import java.io.ByteArrayInputStream;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.w3c.dom.Document;

@Component
public class XPathTool {

    private static final Logger log = LoggerFactory.getLogger(XPathTool.class);

    private XPath xPath = XPathFactory.newInstance().newXPath();
    private DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();

    /**
     * Sets the access attributes on the shared factory on each call, then builds a new
     * DocumentBuilder. The factory keeps its other defaults, so parsing is not namespace-aware.
     */
    public synchronized Document parseXml(byte[] array) {
        try {
            // Do not resolve external DTDs and schemas
            builderFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
            builderFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_SCHEMA, "");
            DocumentBuilder builder = builderFactory.newDocumentBuilder();
            return builder.parse(new ByteArrayInputStream(array));
        } catch (Exception e) {
            throw new RuntimeException("XPATH parsing error", e);
        }
    }

    /**
     * Returns the string value of the first node the expression selects, or an empty string when
     * nothing matches.
     */
    public synchronized String read(Document xmlDocument, String expression) {
        try {
            return xPath.evaluate(expression, xmlDocument);
        } catch (XPathExpressionException e) {
            throw new RuntimeException("XPATH error", e);
        }
    }

    /**
     * Compiles the expression on each call and returns the same string result as read.
     */
    public synchronized String readAttribute(Document xmlDocument, String expression) {
        try {
            XPathExpression expr = xPath.compile(expression);
            return (String) expr.evaluate(xmlDocument, XPathConstants.STRING);
        } catch (XPathExpressionException e) {
            throw new RuntimeException("XPATH reading attribute error", e);
        }
    }


}
