/*
 * Receives cancel, start and finish notifications, the latter two carrying ProgressInfo.
 */
package k.c.a.c.speedtest;

import app.common.video.ProgressInfo;

public interface ProgressListener {
    void onCancelled();

    void onFinished(ProgressInfo progressInfo);

    void onStarted(ProgressInfo progressInfo);
}
