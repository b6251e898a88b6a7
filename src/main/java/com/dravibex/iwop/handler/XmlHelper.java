/*
 * Parses XML text into a DOM, rewrites the text of elements whose id attribute is a key of a map,
 * and serialises the result back to a string. getDocument and transToStr log and return null on
 * any failure. replaceNodes does not check for null, so the caller must check getDocument's result
 * before passing it on.
 */
package com.dravibex.iwop.handler;

import com.daldenix.utils.Logger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * 水印 SVG 的解析与占位节点替换
 */
public class XmlHelper {

    /**
     * @return 解析失败时为 null
     */
    public Document getDocument(String xml) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Parses with namespace support, so elements carry their namespace URIs.
            factory.setNamespaceAware(true);
            return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
        } catch (Exception e) {
            Logger.i(1, "xml parse", e.getMessage());
            return null;
        }
    }

    /**
     * 把 id 为 map 键(time、location、weather)的节点文字换成对应的值，值为 null 的保留原文
     */
    public void replaceNodes(Document document, Map<String, String> nodeMap) {
        // "*" returns every element in document order, at any depth.
        NodeList nodes = document.getElementsByTagName("*");
        for (int i = 0; i < nodes.getLength(); i++) {
            Element element = (Element) nodes.item(i);
            String value = nodeMap.get(element.getAttribute("id"));
            // setTextContent replaces all children of the element, nested elements included, with
            // the single text value.
            if (value != null) element.setTextContent(value);
        }
    }

    public String transToStr(Document document) {
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            // The output starts at the root element, with no XML declaration.
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter writer = new StringWriter();
            transformer.transform(new DOMSource(document), new StreamResult(writer));
            return writer.toString();
        } catch (Exception e) {
            Logger.i(1, "xml to string", e.getMessage());
            return null;
        }
    }
}
