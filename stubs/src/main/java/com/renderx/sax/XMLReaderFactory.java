/* Stand-in for XEP's class of this name (XEP can't be had here): only what the plugin calls. */
package com.renderx.sax;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class XMLReaderFactory {

    /** A namespace-aware SAX reader from the JDK. */
    public static XMLReader createXMLReader() throws SAXException {
	SAXParserFactory factory = SAXParserFactory.newInstance();
	factory.setNamespaceAware(true);
	try {
	    return factory.newSAXParser().getXMLReader();
	}
	catch (ParserConfigurationException e) {
	    throw new SAXException(e);
	}
    }
}
