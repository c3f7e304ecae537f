package app.upload;

/**
 * Where an upload goes: the target URL and the name of its server.
 */
public class UploadConfig {
    /**
     * Both fields are set once and neither is checked for null.
     */
    public final String url;
    public final String serverName;

    public UploadConfig(String url, String serverName) {
        this.url = url;
        this.serverName = serverName;
    }
}
