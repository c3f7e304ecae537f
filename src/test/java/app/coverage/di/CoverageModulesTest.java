/*
 * Resolves coverage objects from the app's Koin graph and checks how they use their inputs. The
 * config mapper reads Firebase Remote Config defaults into a CoverageConfig. The tile provider
 * turns filter settings and the device model into query parameters on requests to a local coverage
 * server. Both tests fetch through KoinJavaComponent.get, so the objects come from the app's own
 * module definitions.
 */
package app.coverage.di;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import app.config.CoverageConfigMapper;
import app.network.coverage.CoverageConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import coverageserver.CoverageServer;
import coveragemap.ui.model.CoverageMapFilterSettings;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.java.KoinJavaComponent;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class CoverageModulesTest {

    @Test
    public void theAppsKoinResolvesTheTileProviderAndTheCoverageConfigFromRemoteConfig() {
        assertNotNull(KoinJavaComponent.get(NetworkTileProvider.class));
        CoverageConfigMapper mapper = KoinJavaComponent.get(CoverageConfigMapper.class);

        Map<String, Object> defaults = new HashMap<>();
        defaults.put("coverage_tab_coverage_default_zoom", 11.5);
        defaults.put("coverage_tab_coverage_min_zoom", 4);
        defaults.put("coverage_tab_coverage_max_zoom", 18);
        // The 5G flag is given here as the string true and below as the boolean false, and the
        // mapper reads each to the matching boolean.
        defaults.put("coverage_tab_5g_enabled", "true");
        defaults.put("coverage_tab_network_rank_min_zoom", 9);
        defaults.put("coverage_tab_network_rank_max_zoom", 15);
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(defaults);
        assertEquals(new CoverageConfig(11.5f, 4, 18, true, 9, 15), mapper.toCoverageConfig());

        defaults.put("coverage_tab_5g_enabled", false);
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(defaults);
        assertFalse(mapper.toCoverageConfig().coverage5gEnabled);
    }

    @Test
    public void aTileRequestSendsEachParamAsGivenAndAFailedOneGivesNoTile() throws Exception {
        ShadowBuild.setModel("Pixel 7a");
        CoverageServer server = CoverageServer.startForApp();
        try {
            NetworkTileProvider provider = KoinJavaComponent.get(NetworkTileProvider.class);
            // The colour map's value holds spaces, a comma and percent signs.
            provider.updateFilterSettings(new CoverageMapFilterSettings(true, true, false, true, 0, "", ""));
            // The server answers zoom 12, x 2022, y 1325, so a tile comes back and the request is
            // logged for the checks below.
            assertNotNull(provider.getTile(2022, 1325, 12));
            String request = server.requests.get(0);
            assertEquals(List.of("linear(b35806 22.5%,542788 45%)"), CoverageServer.params(request, "cmap"));
            // The model parameter carries the value set through ShadowBuild at the top of the
            // test.
            assertEquals(List.of("Pixel 7a"), CoverageServer.params(request, "model"));
            // With the service gone, no tile (the map asks again later).
            server.stop();
            assertNull(provider.getTile(2022, 1325, 12));
        } finally {
            // Runs even when an assertion fails, and clears the speedtest.server property so it
            // does not carry into later tests in the same JVM.
            server.stop();
            System.clearProperty("speedtest.server");
        }
    }
}
