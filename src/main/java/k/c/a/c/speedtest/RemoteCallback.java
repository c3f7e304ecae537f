/*
 * Contract to bind a VideoResource, which may throw RemoteException, set a ProgressListener, and
 * unregister.
 */
package k.c.a.c.speedtest;

import android.os.RemoteException;

import app.common.video.VideoResource;

public interface RemoteCallback {
    void onBind(VideoResource serviceState) throws RemoteException;

    void setListener(ProgressListener progressListener);

    void unregister();
}
