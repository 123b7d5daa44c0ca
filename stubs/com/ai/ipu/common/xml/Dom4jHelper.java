/*
 * Stand-in for the maker's XML helper: reads a document with dom4j's SAXReader, and getAll() gives the
 * root element E as a map: "E_attr" -> its attributes, "E" -> the list of its child elements' maps.
 */
package com.ai.ipu.common.xml;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class Dom4jHelper {
    private final Document document;

    public Dom4jHelper(InputStream in) throws DocumentException {
        document = new SAXReader().read(in);
    }

    public HashMap<String, Object> getAll() {
        return toMap(document.getRootElement());
    }

    @SuppressWarnings("unchecked")
    private static HashMap<String, Object> toMap(Element element) {
        Map<String, String> attrs = new HashMap<String, String>();
        for (Attribute attr : (List<Attribute>) element.attributes()) {
            attrs.put(attr.getName(), attr.getValue());
        }
        List<Map<String, Object>> children = new ArrayList<Map<String, Object>>();
        for (Element child : (List<Element>) element.elements()) {
            children.add(toMap(child));
        }
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put(element.getName() + "_attr", attrs);
        map.put(element.getName(), children);
        return map;
    }
}
