package jp.drarelor.updater.event;

import java.util.EventListener;

/**
 * Told, on the event dispatch thread, of packages that an update site has in a newer version.
 */
public interface UpdateNotifierListener extends EventListener{

    void packageUpdated( UpdateNotifierEvent event );
}
