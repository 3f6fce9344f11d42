package com.sq.Util;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class XmlParserBaseUtil {
	/** The document's root element, or null when the stream holds no readable XML. */
	public static Element getRoot(InputStream in) {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** The text of the first child element called name, or null when there is none. */
	public static String getSubElementValue(Element element, String name) {
		NodeList list = element.getElementsByTagName(name);
		if (list.getLength() == 0) {
			return null;
		}
		return list.item(0).getTextContent();
	}
}
