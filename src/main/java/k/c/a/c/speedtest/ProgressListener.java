package k.c.a.c.speedtest;

import app.sdk.core.domain.remote.ProgressInfo;

/**
 * Progress of a remote run: started, then finished or cancelled.
 */
public interface ProgressListener {
    void onCancelled();

    void onFinished(ProgressInfo progressInfo);

    void onStarted(ProgressInfo progressInfo);
}
