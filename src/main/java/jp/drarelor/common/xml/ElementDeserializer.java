package jp.drarelor.common.xml;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Reads one XML element for XMLDeserializer: hands out a deserializer for each child, then gets
 * the element's text and its end.
 */
public interface ElementDeserializer{
	
	String getElementName();
	
	ElementDeserializer getChildElementDeserializer( String name, Attributes attributes ) throws SAXException;
	
	/**
	 * The element's own text, whole, when its end tag is reached.
	 */
	void readTextNode( String text ) throws SAXException;
	
	/**
	 * Called after readTextNode.
	 */
	void endElement();
}
