/*
 * Callback contract for the three update outcomes, each of which receives an UpdateProgressEvent.
 */
package jp.drarelor.updater.event;

import java.util.EventListener;

public interface UpdateProgressListener extends EventListener{

    void updateCanceled( UpdateProgressEvent event );

    void updateSucceed( UpdateProgressEvent event );

    void updateFailed( UpdateProgressEvent event );
}
