/*
 * Passes ExoPlayer's video callbacks to ExoPlayerTest. A negative firstFrameTime means no frame
 * yet, so only the first render is timed and logged. Every decoded size goes to setVideoSize, the
 * same setter the track format feeds.
 */
package com.raltatia.sdk.common.measurements.videotest;

import com.google.android.exoplayer2.video.VideoListener;

import app.netspeed.stats.ExoPlayerTest;

/**
 * Records the first rendered frame and the size of the decoded video.
 */
public class ExoPlayerVideoListener implements VideoListener {

  public final ExoPlayerTest owner;

  public ExoPlayerVideoListener(ExoPlayerTest owner) {
    this.owner = owner;
  }

  @Override
  public void onRenderedFirstFrame() {
    if (owner.firstFrameTime < 0) {
      owner.firstFrameTime = owner.getElapsedTime();
      owner.addEvent("FIRST_FRAME", null);
    }
  }

  @Override
  public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
    owner.setVideoSize(width, height);
  }
}
