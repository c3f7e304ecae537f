/*
 * Holds the measurements and network details of one finished speed test. The copy constructor
 * takes its fields from a CurrentSpeedTestResult, stamps the current time and derives a display
 * name from the connection type. The empty constructor leaves every field at its default for
 * callers that fill it in themselves.
 */
package app.speedtest.model;

import app.speedtest.model.CurrentSpeedTestResult;

import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.R;

public class SpeedTestResult
{
    public long resultId;
    public String name;

    public long timeMillis;
    public double latitude;
    public double longitude;

    public int networkTypeInt;
    public String carrierName;
    public String networkNameSim;

    public long minMedianLatency;
    public long downloadSpeed;
    public long uploadSpeed;

    public long uploadTestDuration;
    public long downloadTestDuration;

    public long downloadSize;
    public long uploadSize;

    public String publicIp;
    public String internalIp;
    public String ssid;

    public String appsPerformanceJson;

    public int networkType;

    /**
     * Every field keeps its default: name is null and timeMillis is 0 until set.
     */
    public SpeedTestResult() {

    }

    /**
     * The printed keys do not match the field names, and carrierName is not printed, so read log
     * lines by key rather than by field name.
     */
    @Override
    public String toString() {
        return "SpeedTestResult{" +
                "mId=" + resultId +
                ", mName='" + name + '\'' +
                ", mTimeMillis=" + timeMillis +
                ", mLatitude=" + latitude +
                ", mLongitude=" + longitude +
                ", mNetworkConnectionTypeInt=" + networkTypeInt +
                ", mNetworkNameSim='" + networkNameSim + '\'' +
                ", mMinMedianLatency=" + minMedianLatency +
                ", mDownloadSpeedTrimmed=" + downloadSpeed +
                ", mUploadSpeedTrimmed=" + uploadSpeed +
                ", mPublicIp='" + publicIp + '\'' +
                ", mInternalIp='" + internalIp + '\'' +
                ", mSsid='" + ssid + '\'' +
                ", mAppsPerformanceAsJsonString='" + appsPerformanceJson + '\'' +
                ", mUploadTestDuration='" + uploadTestDuration + '\'' +
                ", mDownloadTestDuration='" + downloadTestDuration + '\'' +
                ", mNetworkTypeInt='" + networkType + '\'' +
                ", mDownloadSize='" + downloadSize + '\'' +
                ", mUploadSize='" + uploadSize + '\'' + '}';
    }

    public SpeedTestResult(CurrentSpeedTestResult trimmedResult) {
        // Stamped when this object is built, not taken from the trimmed result.
        timeMillis = System.currentTimeMillis();

        latitude = trimmedResult.latitude;
        longitude = trimmedResult.longitude;


        // networkTypeInt and networkType come from two different source fields; only
        // networkTypeInt decides the name below.
        networkTypeInt = trimmedResult.networkConnectionType;
        carrierName = trimmedResult.carrierName;
        networkNameSim = trimmedResult.networkNameSim;

        networkType = trimmedResult.networkType;

        publicIp = trimmedResult.publicIp;
        ssid = trimmedResult.ssid;

        internalIp = trimmedResult.internalIp;

        minMedianLatency = trimmedResult.minMedianLatency;

        downloadSpeed = trimmedResult.downloadSpeed;
        uploadSpeed = trimmedResult.uploadSpeed;
        uploadTestDuration = trimmedResult.uploadTestDuration;
        downloadTestDuration = trimmedResult.downloadTestDuration;

        downloadSize = trimmedResult.downloadSize;
        uploadSize = trimmedResult.uploadSize;

        // name has not been assigned yet in this constructor, so it is null and this branch always
        // runs.
        if (name == null || name.isEmpty()) {
            // Connection type 0 gets the localized mobile label; any other value uses the SSID, so
            // type 1 with a null ssid gives the name "".
            if (networkTypeInt == 0) {
                name = Application.getContext().getString(R.string.mobile_label);
            } else { //is Wifi network
                name = ssid != null ? ssid : "";
            }
        }
    }
}
