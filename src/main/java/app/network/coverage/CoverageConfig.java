/*
 * Immutable value holding the coverage map zoom bounds, the 5G flag and the network rank zoom
 * range, compared and hashed over all six fields.
 */
package app.network.coverage;

/**
 * Zoom settings of the coverage map.
 */
public final class CoverageConfig {
    public final float coverageDefaultZoom;
    public final float coverageMinZoom;
    public final float coverageMaxZoom;
    public final boolean coverage5gEnabled;
    public final int networkRankMinZoom;
    public final int networkRankMaxZoom;

    public CoverageConfig(float coverageDefaultZoom, float coverageMinZoom, float coverageMaxZoom, boolean coverage5gEnabled,
            int networkRankMinZoom, int networkRankMaxZoom) {
        this.coverageDefaultZoom = coverageDefaultZoom;
        this.coverageMinZoom = coverageMinZoom;
        this.coverageMaxZoom = coverageMaxZoom;
        this.coverage5gEnabled = coverage5gEnabled;
        this.networkRankMinZoom = networkRankMinZoom;
        this.networkRankMaxZoom = networkRankMaxZoom;
    }

    /**
     * Floats are compared with ==, so a distinct object with a NaN zoom never matches, while 0.0
     * and -0.0 do; all six fields must agree.
     */
    public boolean equals(Object obj) {
        if (this != obj) {
            return obj instanceof CoverageConfig &&
                    coverageDefaultZoom == ((CoverageConfig) obj).coverageDefaultZoom &&
                    coverageMinZoom == ((CoverageConfig) obj).coverageMinZoom &&
                    coverageMaxZoom == ((CoverageConfig) obj).coverageMaxZoom &&
                    coverage5gEnabled == ((CoverageConfig) obj).coverage5gEnabled &&
                    networkRankMinZoom == ((CoverageConfig) obj).networkRankMinZoom &&
                    networkRankMaxZoom == ((CoverageConfig) obj).networkRankMaxZoom;
        }
        return true;
    }

    public int hashCode() {
        // Folds the fields in declaration order with multiplier 31, the boolean counting as 1 or
        // 0. With every zoom float 0, 5G on and both ranks 0, the result is ((0 + 1) * 31 + 0) *
        // 31 + 0 = 961.
        int result = ((Float.hashCode(coverageDefaultZoom) * 31 + Float.hashCode(coverageMinZoom)) * 31 + Float.hashCode(coverageMaxZoom)) * 31;

        return (((result + (coverage5gEnabled ? 1 : 0)) * 31 + networkRankMinZoom) * 31 + networkRankMaxZoom);
    }

    public String toString() {
        return "CoverageConfig(coverageDefaultZoom=" + coverageDefaultZoom + ", coverageMinZoom=" + coverageMinZoom + ", coverageMaxZoom=" + coverageMaxZoom + ", coverage5gEnabled=" + coverage5gEnabled + ", networkRankMinZoom=" + networkRankMinZoom + ", networkRankMaxZoom=" + networkRankMaxZoom + ")";
    }
}
