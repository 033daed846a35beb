/*
 * Collects package entries and package definitions from update sites and indexes both by name.
 * Each package name maps to a set of that name's entries ordered newest version first, while the
 * flat lists keep insertion order. Definitions are looked up one per name.
 */
package jp.drarelor.updater.site;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

public class UpdateSite {
	
	/**
	 * Reverses the natural Version order, so first() on a name's set returns the highest version.
	 */
	private static final Comparator<PackageEntry> packageComparator = new Comparator<PackageEntry>(){
		@Override
		public int compare(PackageEntry e1, PackageEntry e2){
			return e2.getVersion().compareTo(e1.getVersion());
		}
	};
	
	private List<PackageEntry> packageList = new ArrayList<PackageEntry>();
	/**
	 * A TreeSet treats a comparator result of 0 as equality, so a second entry with the same name
	 * and an equal version is not added to its set, though it still appears in packageList.
	 */
	private Map<String, SortedSet<PackageEntry>> packageTable = new HashMap<String, SortedSet<PackageEntry>>();
	
	private List<PackageDefEntry> packageDefList = new ArrayList<PackageDefEntry>();
	private Map<String, PackageDefEntry> packageDefTable = new HashMap<String, PackageDefEntry>();
	
	public void addPackage( PackageEntry entry ){
		packageList.add( entry );
		
		SortedSet<PackageEntry> entrySet;
		if( packageTable.containsKey( entry.getName() ) ){
			entrySet = packageTable.get( entry.getName() );
		} else {
			entrySet = new TreeSet<PackageEntry>( packageComparator );
			packageTable.put( entry.getName(), entrySet );
		}
		
		entrySet.add( entry );
	}
	
	public List<PackageEntry> getPackageList(){
		return Collections.unmodifiableList( packageList );
	}
	
	/**
	 * Returns the live set itself, or null when no entry with that name was added.
	 */
	public SortedSet<PackageEntry> getPackageSet( String name ){
		return packageTable.get( name );
	}
	
	public void addPackageDef( PackageDefEntry entry ){
		packageDefList.add( entry );
		// A later definition with the same name replaces the earlier one in the table, while both
		// remain in the list.
		packageDefTable.put( entry.getName(), entry );
	}
	
	public List<PackageDefEntry> getPacakgeDefList(){
		return Collections.unmodifiableList( packageDefList );
	}
	
	public PackageDefEntry getPackageDef( String name ){
		return packageDefTable.get( name );
	}
}
