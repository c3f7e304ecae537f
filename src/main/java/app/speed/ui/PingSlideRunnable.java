/*
 * Slides the ping circle so its centre sits at four fifths of the screen width, e.g. 864 px on a
 * 1080 px screen, with the label centred under it.
 */
package app.speed.ui;

public final class PingSlideRunnable implements Runnable {
  public final SpeedTestFragment fragment;

  public PingSlideRunnable(SpeedTestFragment fragment) {
    this.fragment = fragment;
  }

  @Override public final void run() {
    float anchor = fragment.screenWidth;
    float widthDifference = fragment.pingCircle.getWidth() - fragment.pingLabel.getWidth();
    float targetX = anchor - anchor / 5.0F - fragment.pingCircle.getWidth() / 2.0F;
    fragment.pingCircle.animate().x(targetX).setDuration(500L).start();
    fragment.pingLabel.animate().x(widthDifference / 2.0F + targetX).setDuration(500L).start();
  }
}
