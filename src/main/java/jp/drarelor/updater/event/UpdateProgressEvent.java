/*
 * Carries the outcome of an update to listeners as a type code (CANCELED, FAILED or SUCCEEDED)
 * and, when built from a Throwable, the failure cause.
 */
package jp.drarelor.updater.event;

import java.util.EventObject;

public class UpdateProgressEvent extends EventObject{

    private int type;

    private Throwable throwable;

    public final static int CANCELED = -1;

    public final static int FAILED = -2;


    public final static int SUCCEEDED = 1;

    public UpdateProgressEvent( Object source, int type ){
        super( source );
        this.type = type;
    }

    /**
     * Always marks the event FAILED and keeps the cause; with the int constructor, getThrowable
     * returns null.
     */
    public UpdateProgressEvent( Object source, Throwable throwable ){
        super( source );
        this.type = FAILED;
        this.throwable = throwable;
    }

    public int getType(){
        return type;
    }

    public Throwable getThrowable(){
        return throwable;
    }

}
