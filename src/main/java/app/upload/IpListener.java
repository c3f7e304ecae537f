/*
 * Receives the outcome of an IP lookup for an upload task. On success it stores the client IP and
 * host in the task's stats and emits IP_HOST_DETECTED; on failure it emits IP_HOST_ERROR.
 */
package app.upload;

import app.core.measure.transfer.NetworkStats;
import app.netspeed.LookupCallback;

public class IpListener implements LookupCallback {

    public final UploadTask task;

    public IpListener(UploadTask task) {
        this.task = task;
    }
    @Override
    public void onFailure() {
        UploadTask.notifyListener(task, "IP_HOST_ERROR", null);
    }

    @Override
    public void onResolved(String clientIp, String clientHost, String url) {
        NetworkStats stats = task.stats;
        stats.clientIp = clientIp;
        stats.clientHost = clientHost;

        UploadTask.notifyListener(task, "IP_HOST_DETECTED", null);
    }
}
