package k.c.a.c.config;

/**
 * A test host: its URL, a label and an index. The system property "speedtest.server" (a base URL
 * such as http://127.0.0.1:8080) replaces the scheme and host of every endpoint, keeping the path;
 * unset, the URL is used as given.
 */
public final class TestEndpoint {
    public static final String SERVER_PROPERTY = "speedtest.server";

    private final String url;
    public final String name;
    public final int index;

    public TestEndpoint(String url, String name, int index) {
        this.url = url;
        this.name = name;
        this.index = index;
    }

    public String getUrl() {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.isEmpty()) return url;
        int pathStart = url.indexOf('/', url.indexOf("://") + 3);
        return server + (pathStart < 0 ? "/" : url.substring(pathStart));
    }
}
