/*
 * Downloads update-site XML documents from a list of URLs and merges them into one UpdateSite.
 * fetch() walks the sites in the order they were added, opening each through the configured proxy
 * and parsing it with a chain of nested deserializers. The document level accepts only an
 * update-site root, the root hands package and package-def elements to their own deserializers,
 * and those register finished entries on the shared UpdateSite. Any I/O or parse error propagates
 * and abandons the whole fetch, so no partial UpdateSite is returned.
 */
package jp.drarelor.updater.site;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import jp.drarelor.common.xml.ElementDeserializer;
import jp.drarelor.common.xml.TextElementDeserializer;
import jp.drarelor.common.xml.XMLDeserializer;
import jp.drarelor.updater.version.Version;
import jp.drarelor.updater.version.VersionFormatException;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class UpdateSiteFetcher {
	
	public static final String ROOT_ELEMENT = "update-site";
	public static final String PACKAGE_ENTRY_ELEMENT = "package";
	public static final String DESCRIPTION_ELEMENT = "description";
	public static final String PACKAGE_DEF_ENTRY_ELEMENT = "package-def";
	
	private List<URL> siteUrlList = new ArrayList<URL>();
	
	/**
	 * NO_PROXY means connections go direct until setProxy is called.
	 */
	private Proxy proxy = Proxy.NO_PROXY;
	
	public UpdateSiteFetcher(){
	}
	
	public void addSite( URL url ){
		siteUrlList.add( url );
	}
	
	public void addSite( String url ) throws MalformedURLException{
		siteUrlList.add( new URL( url ) );
	}
	
	public void setProxy( Proxy proxy ){
		this.proxy = proxy;
	}

    public void setProxy( String proxyHost, int proxyPort ) {
        this.proxy = new Proxy( Proxy.Type.HTTP, new InetSocketAddress( proxyHost, proxyPort ) );
    }
	
	/**
	 * Iterates over a copy of the URL list taken under its lock, so sites added during the fetch
	 * are not included. Every site feeds the same UpdateSite, so packages with one name from
	 * several sites end up in one version-ordered set.
	 */
	public UpdateSite fetch() throws IOException, SAXException, ParserConfigurationException{
		List<URL> updateSiteUrlList;
		synchronized( siteUrlList ){
			updateSiteUrlList = new ArrayList<URL>( siteUrlList );
		}
		
		UpdateSite updateSite = new UpdateSite();
		
		for( URL url : updateSiteUrlList ){
			fetch( updateSite, url );
		}
		
		return updateSite;
	}
	
	/**
	 * The input stream is closed in finally even when parsing throws. The URL's string form
	 * becomes the source URL recorded on each package from this site.
	 */
	private void fetch( UpdateSite updateSite, URL url ) throws IOException, SAXException, ParserConfigurationException{
		URLConnection connection = null;
		InputStream is = null;
		try{
			connection = url.openConnection( proxy );
			connection.connect();
			
			is = connection.getInputStream();
			UpdateSiteDeserializer updateSiteDeserializer = new UpdateSiteDeserializer( url.toString(), updateSite );
			XMLDeserializer deserializer = new XMLDeserializer();
			deserializer.deserialize( new InputSource( is ), updateSiteDeserializer );
		} finally {
			if( is != null ){ is.close(); }
		}
	}
	
	/**
	 * Top-level handler: any root element other than update-site is rejected with a SAXException.
	 */
	public static class UpdateSiteDeserializer implements ElementDeserializer{
		
		private String sourceURL;
		
		private UpdateSite updateSite;
		
		public UpdateSiteDeserializer( String sourceURL, UpdateSite updateSite ){
			this.sourceURL = sourceURL;
			this.updateSite = updateSite;
		}
		
		public String getElementName(){
			return null;
		}

		public ElementDeserializer getChildElementDeserializer( String name, Attributes attributes ) throws SAXException{
			if( ROOT_ELEMENT.equals( name ) ){
				return new UpdateSiteRootDeserializer( sourceURL, updateSite );
			}
			throw new SAXException( "unknwon element: " + name );
		}

		public void readTextNode( String text ) throws SAXException{
		}

		public void endElement(){
		}
	}
	
	public static class UpdateSiteRootDeserializer implements ElementDeserializer{       
		private String sourceURL;
		private UpdateSite updateSite;
		
		public UpdateSiteRootDeserializer( String sourceURL, UpdateSite updateSite ){
			this.sourceURL = sourceURL;
			this.updateSite = updateSite;
		}
		
		@Override
		public String getElementName(){
			return ROOT_ELEMENT;
		}

		/**
		 * Each package gets a fresh PackageEntryImpl stamped with this site's URL before its
		 * attributes are read. A malformed version string raises VersionFormatException in the
		 * PackageEntryDeserializer constructor; it is rewrapped here so it leaves as a
		 * SAXException, the parser's exception type. Any child name other than package or
		 * package-def is rejected.
		 */
		@Override
		public ElementDeserializer getChildElementDeserializer( String name, Attributes attributes ) throws SAXException{
			try{
				if( PACKAGE_ENTRY_ELEMENT.equals( name ) ){
					PackageEntryImpl packageEntry = new PackageEntryImpl();
					packageEntry.setSourceURL( sourceURL );
					return new PackageEntryDeserializer( updateSite, packageEntry, attributes );
				} else if( PACKAGE_DEF_ENTRY_ELEMENT.equals( name ) ){
					return new PackageDefEntryDeserializer( updateSite, new PackageDefEntryImpl(), attributes );
				}
			} catch( VersionFormatException e ){
				throw new SAXException( e.getMessage(), e );
			}
			throw new SAXException( "unknown element: " + name );
		}

		@Override
		public void readTextNode( String text ) throws SAXException{
		}

		@Override
		public void endElement(){
		}
	}
	
	public static class PackageEntryDeserializer implements ElementDeserializer{
		private UpdateSite updateSite;
		private PackageEntryImpl entry;
		
		/**
		 * Reads attributes eagerly. Version and name are required and throw when absent, and
		 * version is parsed before name is checked. The url attribute is optional and may be
		 * stored as null.
		 */
		public PackageEntryDeserializer( UpdateSite updateSite, PackageEntryImpl entry, Attributes attributes ) throws SAXException, VersionFormatException{
			this.updateSite = updateSite;
			this.entry = entry;
			
			String version = attributes.getValue( "version" );
			if( version == null ){
				throw new SAXException( "version attribute missing: element=" + getElementName() );
			}
			entry.setVersion( new Version( version ) );
			
			String name = attributes.getValue( "name" );
			if( name == null ){
				throw new SAXException( "name attribute missing: element=" + getElementName() );
			}
			entry.setName( name );
			
			entry.setURL( attributes.getValue( "url" ) );
		}

		/**
		 * Only a description child is allowed; text passed to its readTextNode overwrites the
		 * entry's description.
		 */
		@Override
		public ElementDeserializer getChildElementDeserializer( String name, Attributes attributes ) throws SAXException{
			if( DESCRIPTION_ELEMENT.equals( name ) ){
				return new TextElementDeserializer( DESCRIPTION_ELEMENT ){
					@Override
					public void readTextNode( String text ) throws SAXException{
						entry.setDescription( text );
					}
				};
			}
			throw new SAXException( "unknwon element: " + name );
		}

		@Override
		public String getElementName(){
			return PACKAGE_ENTRY_ELEMENT;
		}

		@Override
		public void readTextNode( String str ) throws SAXException{
		}

		/**
		 * The entry reaches the UpdateSite only here, when the element ends, so a description read
		 * from its child is already set.
		 */
		@Override
		public void endElement(){
			updateSite.addPackage( entry );
		}
	}
	
	public static class PackageDefEntryDeserializer implements ElementDeserializer{
		
		private UpdateSite updateSite;
		private PackageDefEntryImpl entry;
		
		/**
		 * Both name and label attributes are required; missing either throws before the definition
		 * can be registered.
		 */
		public PackageDefEntryDeserializer( UpdateSite updateSite, PackageDefEntryImpl entry, Attributes attributes ) throws SAXException{
			this.updateSite = updateSite;
			this.entry = entry;
			
			String name = attributes.getValue( "name" );
			if( name == null ){
				throw new SAXException( "name attribute missing: element=" + getElementName() );
			}
			entry.setName( name );
			
			String label = attributes.getValue( "label" );
			if( label == null ){
				throw new SAXException( "label attribute missing: element=" + getElementName() );
			}
			entry.setLabel( label );
		}

		@Override
		public ElementDeserializer getChildElementDeserializer( String name, Attributes attributes ) throws SAXException{
			if( DESCRIPTION_ELEMENT.equals( name ) ){
				return new TextElementDeserializer( DESCRIPTION_ELEMENT ){
					@Override
					public void readTextNode( String text ) throws SAXException{
						entry.setDescription( text );
					}
				};
			}
			throw new SAXException( "unknown element: " + name );
		}

		@Override
		public String getElementName(){
			return PACKAGE_DEF_ENTRY_ELEMENT;
		}

		@Override
		public void readTextNode( String str ) throws SAXException{
		}

		/**
		 * Registers the definition when the element ends; a repeated name overrides the earlier
		 * definition in the site's lookup table.
		 */
		@Override
		public void endElement(){
			updateSite.addPackageDef( entry );
		}
	}
}
