/*
 * Fixed TestEndpoint constants, each built from a URL, a display label and an integer, reached
 * statically alongside a shared INSTANCE. The first five use integers 0 to 4 in declaration order,
 * while the two base endpoints both use 0.
 */
package k.c.a.c.config;

public final class TestServers {
    public static final TestServers INSTANCE = new TestServers();
    public static final TestEndpoint GOOGLE = new TestEndpoint("https://google.com", "google.com https", 0);
    public static final TestEndpoint FACEBOOK = new TestEndpoint("https://www.facebook.com", "facebook.com https", 1);
    public static final TestEndpoint GOOGLE_STORAGE = new TestEndpoint("https://storage.example/speedtest/data600mb.zip", "google storage https", 2);
    public static final TestEndpoint CLOUDFRONT = new TestEndpoint("https://cdn-one.example/data600mb.zip", "cloudfront https", 3);
    public static final TestEndpoint AKAMAI = new TestEndpoint("https://cdn-two.example/data600mb.zip", "akamai https", 4);
    /**
     * This endpoint reuses an earlier label and the integer 0 of the first endpoint, as does the
     * next one, so neither the label nor the integer alone tells endpoints apart.
     */
    public static final TestEndpoint CLOUDFRONT_BASE = new TestEndpoint("https://cdn-three.example", "cloudfront https", 0);
    public static final TestEndpoint AKAMAI_BASE = new TestEndpoint("https://cdn-four.example/000000", "akamai https", 0);
}
