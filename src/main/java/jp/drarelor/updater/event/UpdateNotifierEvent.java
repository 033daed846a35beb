package jp.drarelor.updater.event;

import java.util.EventObject;
import java.util.List;

import jp.drarelor.updater.site.PackageEntry;
import jp.drarelor.updater.site.UpdateSite;

/**
 * Carries the fetched update site and the newest entry of each installed package it updates.
 */
public class UpdateNotifierEvent extends EventObject{

    private UpdateSite updateSite;

    private List<PackageEntry> updatedPackageList;

    public UpdateNotifierEvent( Object source, UpdateSite updateSite, List<PackageEntry> updatedPackageList ){
        super( source );
        this.updateSite = updateSite;
        this.updatedPackageList = updatedPackageList;
    }

    public UpdateSite getUpdateSite(){
        return updateSite;
    }

    public List<PackageEntry> getUpdatedPackageList(){
        return updatedPackageList;
    }

}
