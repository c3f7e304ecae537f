/*
 * Translates ExoPlayer callbacks into ExoPlayerTest state. The player state and error callbacks
 * return at once when the test is finished, so late events leave it alone. A negative
 * owner.loadTime stands for playback not yet started. Before that point BUFFERING and READY mean
 * loading; after it they mean a stall and its end.
 */
package com.raltatia.sdk.common.measurements.videotest;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.util.MimeTypes;

import app.netspeed.stats.ExoPlayerTest;

/**
 * Drives an ExoPlayerTest from its player's events: the first READY starts playback, a rebuffer
 * after that is a stall, the end finishes the test, an error fails it. The video track's format
 * gives the MIME type, codec, size and bitrate found in the container.
 */
public class ExoPlayerEventListener implements Player.EventListener {

  public final ExoPlayerTest owner;

  public ExoPlayerEventListener(ExoPlayerTest owner) {
    this.owner = owner;
  }

  @Override
  public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
    if (owner.isFinished()) return;
    if (playbackState == Player.STATE_BUFFERING) {
      owner.addEvent("BUFFERING", null);
      // Before playback starts, buffering is initial loading and goes to the listener as
      // onBuffering; once loadTime is 0 or more it counts as a stall.
      if (owner.loadTime >= 0) {
        owner.onStalled();
      } else if (owner.listener != null) {
        owner.listener.onBuffering();
      }
    } else if (playbackState == Player.STATE_READY) {
      // Called on every READY, also when no stall came before it.
      owner.onStallEnded();
      if (owner.loadTime < 0) {
        owner.addEvent("PLAYER_READY", null);
        owner.startPlayback();
      }
    } else if (playbackState == Player.STATE_ENDED) {
      owner.addEvent("VIDEO_ENDED", null);
      if (owner.listener != null) owner.listener.onEnded();
      owner.stop(0);
    }
  }

  @Override
  public void onPlayerError(ExoPlaybackException error) {
    if (owner.isFinished()) return;
    owner.errorCount++;
    // When the exception wraps a cause, the cause's toString is kept; otherwise the exception's
    // own is kept.
    owner.errorMessage = String.valueOf(error.getCause() != null ? error.getCause() : error);
    owner.resetPlayer();
    owner.failTest();
    owner.release();
  }

  @Override
  public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
    for (int i = 0; i < trackSelections.length; i++) {
      TrackSelection selection = trackSelections.get(i);
      if (selection == null || selection.length() == 0) continue;
      Format format = selection.getFormat(0);
      if (!MimeTypes.isVideo(format.sampleMimeType)) continue;
      owner.mimeType = format.sampleMimeType;
      owner.codecName = format.codecs;
      // ExoPlayer marks unknown bitrate and sizes as Format.NO_VALUE (-1), so the > 0 checks keep
      // any earlier known value. With several video selections the last one wins.
      if (format.bitrate > 0) owner.bitrate = format.bitrate;
      if (format.width > 0 && format.height > 0) owner.setVideoSize(format.width, format.height);
      owner.addEvent("VIDEO_FORMAT", format.codecs);
    }
  }
}
