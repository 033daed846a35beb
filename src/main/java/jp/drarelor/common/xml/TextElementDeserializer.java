package jp.drarelor.common.xml;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Base of an element that holds only text: a child element fails the parse. Subclasses override
 * readTextNode.
 */
public abstract class TextElementDeserializer implements ElementDeserializer{
	
	private String elementName;
	
	public TextElementDeserializer( String elementName ){
		this.elementName = elementName;
	}
	
	@Override
	public String getElementName(){
		return elementName;
	}
	
	@Override
	public ElementDeserializer getChildElementDeserializer( String name, Attributes attributes ) throws SAXException{
		throw new SAXException( "unknown element: " + name + " in " + elementName );
	}
	
	@Override
	public void endElement(){
	}
}
