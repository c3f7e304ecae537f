package app.speedtest.model;

/**
 * The live result of the running speed test, merged from the engine's job results step by step;
 * the saved {@link SpeedTestResult} is built from it.
 */
public class CurrentSpeedTestResult {
    public double latitude;
    public double longitude;
    public int networkConnectionType;
    public int networkType;
    public String carrierName;
    public String networkNameSim;
    public String publicIp;
    public String ssid;
    public String internalIp;
    /**
     * Set to -1 when no latency endpoint answered.
     */
    public long minMedianLatency;
    /**
     * The download and upload fields stay 0 until their step's result is merged.
     */
    public long downloadSpeed;
    public long uploadSpeed;
    public long downloadTestDuration;
    public long uploadTestDuration;
    public long downloadSize;
    public long uploadSize;
}
