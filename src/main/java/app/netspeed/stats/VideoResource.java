package app.netspeed.stats;

import android.text.TextUtils;

/**
 * A video to play, by its URL.
 */
public class VideoResource {

  public String url;

  public VideoResource(String url) {
    this.url = url;
  }

  public boolean isValid() {
    return !TextUtils.isEmpty(url);
  }

  @Override
  public String toString() {
    return "VideoResource{url='" + url + "'}";
  }
}
