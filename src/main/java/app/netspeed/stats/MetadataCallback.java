/*
 * Stores the resolved host name and IP on the owning test, where MetadataLoader copies them into
 * the result; failure leaves both unchanged.
 */
package app.netspeed.stats;

import app.netspeed.LookupCallback;

public class MetadataCallback implements LookupCallback {

  public final PlayerTest owner;

  public MetadataCallback(PlayerTest owner) {
    this.owner = owner;
  }

  @Override
  public void onResolved(String ip, String hostName, String url) {
    owner.hostName = hostName;
    owner.ipAddress = ip;
  }

  @Override
  public void onFailure() {
  }
}
