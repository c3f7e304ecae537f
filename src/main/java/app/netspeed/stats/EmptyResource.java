package app.netspeed.stats;

/**
 * A video resource with an empty URL.
 */
public class EmptyResource extends VideoResource {

  /**
   * isValid would normally reject this resource because its URL is empty.
   */
  public EmptyResource() {
    super("");
  }
}
