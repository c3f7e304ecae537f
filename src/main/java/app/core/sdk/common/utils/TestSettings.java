package app.core.sdk.common.utils;

/**
 * Settings of a player test: whether the video's metadata is probed when the test finishes.
 */
public class TestSettings {

  private final boolean metadataEnabled;

  /**
   * Fixed at construction, so a test reads the same value throughout.
   */
  public TestSettings(boolean metadataEnabled) {
    this.metadataEnabled = metadataEnabled;
  }

  public boolean isMetadataEnabled() {
    return metadataEnabled;
  }
}
