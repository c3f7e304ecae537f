package app.netspeed.stats;

import android.text.TextUtils;

/**
 * A video to play, by its URL.
 */
public class VideoResource {

  public String url;

  /**
   * The system property "speedtest.server" (a base URL, see README) replaces the scheme and host of
   * the URL, keeping its path; unset, the URL is used as given.
   */
  public VideoResource(String url) {
    String server = System.getProperty("speedtest.server");
    int pathStart = url == null ? -1 : url.indexOf('/', url.indexOf("://") + 3);
    this.url = server == null || server.isEmpty() || pathStart < 0 ? url : server + url.substring(pathStart);
  }

  public boolean isValid() {
    return !TextUtils.isEmpty(url);
  }

  @Override
  public String toString() {
    return "VideoResource{url='" + url + "'}";
  }
}
