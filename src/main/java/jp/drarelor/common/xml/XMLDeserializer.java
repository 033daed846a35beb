package jp.drarelor.common.xml;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Deque;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses a document with the JDK's SAX parser, handing each element to the deserializer that its
 * parent's deserializer returns.
 */
public class XMLDeserializer{
	
	/**
	 * The given deserializer stands above the root element. An exception from any deserializer
	 * fails the parse.
	 */
	public void deserialize( InputSource source, ElementDeserializer documentDeserializer ) throws IOException, SAXException, ParserConfigurationException{
		final Deque<ElementDeserializer> deserializerStack = new ArrayDeque<ElementDeserializer>();
		final Deque<StringBuilder> textStack = new ArrayDeque<StringBuilder>();
		deserializerStack.push( documentDeserializer );
		
		SAXParserFactory.newInstance().newSAXParser().parse( source, new DefaultHandler(){
			@Override
			public void startElement( String uri, String localName, String qName, Attributes attributes ) throws SAXException{
				deserializerStack.push( deserializerStack.peek().getChildElementDeserializer( qName, attributes ) );
				textStack.push( new StringBuilder() );
			}
			
			@Override
			public void characters( char[] ch, int start, int length ){
				textStack.peek().append( ch, start, length );
			}
			
			@Override
			public void endElement( String uri, String localName, String qName ) throws SAXException{
				ElementDeserializer deserializer = deserializerStack.pop();
				deserializer.readTextNode( textStack.pop().toString() );
				deserializer.endElement();
			}
		} );
	}
}
