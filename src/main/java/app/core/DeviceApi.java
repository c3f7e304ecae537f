package app.core;

/**
 * The device's API level checks; one instance.
 */
public final class DeviceApi {

  private static final DeviceApi INSTANCE = new DeviceApi();

  public static DeviceApi getInstance() {
    return INSTANCE;
  }
}
