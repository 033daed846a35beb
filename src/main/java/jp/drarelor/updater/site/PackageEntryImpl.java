package jp.drarelor.updater.site;

import jp.drarelor.updater.version.Version;

/**
 * One package element of an update site, filled by UpdateSiteFetcher.
 */
public class PackageEntryImpl implements PackageEntry{
	
	private String name;
	private Version version;
	private String description;
	private String url;
	private String sourceURL;
	
	public String getName(){
		return name;
	}
	
	public void setName( String name ){
		this.name = name;
	}
	
	public Version getVersion(){
		return version;
	}
	
	public void setVersion( Version version ){
		this.version = version;
	}
	
	public String getDescription(){
		return description;
	}
	
	public void setDescription( String description ){
		this.description = description;
	}
	
	public String getURL(){
		return url;
	}
	
	public void setURL( String url ){
		this.url = url;
	}
	
	public String getSourceURL(){
		return sourceURL;
	}
	
	public void setSourceURL( String sourceURL ){
		this.sourceURL = sourceURL;
	}
	
	/**
	 * The last path segment of the URL, the name the downloaded archive is saved under; null
	 * without a URL.
	 */
	public String getFilename(){
		if( url == null ){
			return null;
		}
		return url.substring( url.lastIndexOf( '/' ) + 1 );
	}
}
