package app.netspeed.stats;

import android.text.TextUtils;

/**
 * A video resource that's made of 2 files.
 */
public class PairedVideoResource extends VideoResource {

  /**
   * A complementary link that points to a file which will be played alongside the parent one.
   */
  public String secondUrl;

  public PairedVideoResource(String url, String secondUrl) {
    super(url);
    this.secondUrl = secondUrl;
  }

  @Override
  public boolean isValid() {
    // Valid only when both links are non-empty; a single link is not enough for a paired resource.
    return !TextUtils.isEmpty(url) && !TextUtils.isEmpty(secondUrl);
  }
}
