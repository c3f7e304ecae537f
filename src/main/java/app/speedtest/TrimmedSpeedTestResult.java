package app.speedtest;

/**
 * The engine's live result of a test run: where and on what network it ran, and the latency,
 * speeds (kbit/s), durations and sizes measured so far.
 */
public class TrimmedSpeedTestResult {
    public double latitude;
    public double longitude;
    public int networkConnectionType;
    public int networkType;
    public String carrierName;
    public String networkNameSim;
    public String publicIp;
    public String ssid;
    public String internalIp;
    public long minMedianLatency;
    public long downloadSpeed;
    public long uploadSpeed;
    public long uploadTestDuration;
    public long downloadTestDuration;
    public long downloadSize;
    public long uploadSize;
}
