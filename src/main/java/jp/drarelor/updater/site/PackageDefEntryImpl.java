/*
 * Holds a package definition's name, label and description in plain fields. The parser sets them
 * one at a time, and readers get them back through the PackageDefEntry getters; a field that was
 * never set stays null.
 */
package jp.drarelor.updater.site;

/**
 * One package-def element of an update site, filled by UpdateSiteFetcher.
 */
public class PackageDefEntryImpl implements PackageDefEntry{
	
	private String name;
	private String label;
	private String description;
	
	public String getName(){
		return name;
	}
	
	public void setName( String name ){
		this.name = name;
	}
	
	public String getLabel(){
		return label;
	}
	
	public void setLabel( String label ){
		this.label = label;
	}
	
	public String getDescription(){
		return description;
	}
	
	public void setDescription( String description ){
		this.description = description;
	}
}
