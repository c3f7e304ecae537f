/*
 * Gathers video metadata on the calling thread and hands a filled VideoTestResult to the finish
 * callback. When the test has a video URL and metadata is enabled, a MediaMetadataRetriever reads
 * the video size and bitrate. A MediaExtractor then scans the tracks for a video MIME type,
 * profile and level, and a decoder created for that type supplies the codec name. Whatever the
 * owner then holds, gathered now or before, is copied into the result before the callback runs.
 */
package app.netspeed.stats;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.text.TextUtils;

import app.core.DeviceApi;
import app.core.sdk.common.utils.ThreadGuard;

import java.io.IOException;
import java.util.Collections;

/**
 * Loads the metadata associated with the test's video and hands the
 * collected information to the callback.
 */
public class MetadataLoader implements Runnable {

  public final PlayerTest owner;
  public final VideoTestResult info;
  public final PlayerTest.FinishCallback callback;

  public MetadataLoader(PlayerTest owner, VideoTestResult info, PlayerTest.FinishCallback callback) {
    this.owner = owner;
    this.info = info;
    this.callback = callback;
  }

  @Override
  public void run() {
    MediaMetadataRetriever metadataRetriever = null;
    MediaExtractor mediaExtractor = null;
    MediaCodec mediaCodec = null;

    // With an empty URL or metadata disabled, nothing is read, but the result is still filled from
    // the owner and delivered.
    if (!TextUtils.isEmpty(owner.videoUrl) && owner.testConfig.isMetadataEnabled()) {
      String uri = owner.videoUrl;

      if (owner.listener != null) {
        owner.listener.onGettingInformation();
      }

      owner.addEvent("GETTING_INFORMATION", null);

      DeviceApi.getInstance();
      metadataRetriever = new MediaMetadataRetriever();
      // A RuntimeException from setDataSource skips both reads, and the retriever is still
      // released in the finally block.
      try {
        ThreadGuard.Holder.INSTANCE.check(Thread.currentThread());
        metadataRetriever.setDataSource(uri, Collections.<String, String>
            emptyMap());

        try {
          // Width and height are set only together: if either key is missing, extractMetadata
          // gives null, parseInt throws NumberFormatException, and neither is set.
          final int width = Integer.parseInt(metadataRetriever.extractMetadata(
              MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
          final int height = Integer.parseInt(metadataRetriever.extractMetadata(
              MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));

          owner.setVideoSize(width, height);
        } catch (NumberFormatException e) {
          //No video resolution information available.
        }

        try {
          // On a missing or non-numeric bitrate the owner keeps its earlier value.
          owner.bitrate = Long.parseLong(metadataRetriever.extractMetadata(
              MediaMetadataRetriever.METADATA_KEY_BITRATE));
        } catch (NumberFormatException e) {
          //No video bitrate information available.
        }
      } catch (RuntimeException e) {
        //The retriever could not read the video.
      } finally {
        ThreadGuard.Holder.INSTANCE.check(Thread.currentThread());
        try { metadataRetriever.release(); } catch (IOException ignored) { }
      }

      DeviceApi.getInstance();
      mediaExtractor = new MediaExtractor();
      try {
        mediaExtractor.setDataSource(uri);
        // Only a MIME type starting with "video/" is kept, so "audio/mp4a-latm" is passed over;
        // once it is set, later tracks cannot replace it.
        for (int i = 0; i < mediaExtractor.getTrackCount(); i++) {
          MediaFormat format = mediaExtractor.getTrackFormat(i);
          //Video mime type retrieval.
          if (TextUtils.isEmpty(owner.mimeType) && format.containsKey(MediaFormat.KEY_MIME)) {
            final String mimeType = format.getString(MediaFormat.KEY_MIME);
            if (mimeType.startsWith("video/")) {
              owner.mimeType = mimeType;
            }
          }

          //Media codec profile retrieval.
          if (!TextUtils.isEmpty(owner.mimeType) && owner.codecProfile == -1) {
            DeviceApi.getInstance();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && format.containsKey(MediaFormat.KEY_PROFILE)) {
              owner.codecProfile = format.getInteger(
                  MediaFormat.KEY_PROFILE);
            }
          }

          //Media codec level retrieval.
          if (!TextUtils.isEmpty(owner.mimeType) && owner.codecLevel == -1) {
            DeviceApi.getInstance();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && format.containsKey(MediaFormat.KEY_LEVEL)) {
              owner.codecLevel = format.getInteger(
                  MediaFormat.KEY_LEVEL);
            }
          }
        }

        if (!TextUtils.isEmpty(owner.mimeType)) {
          DeviceApi.getInstance();
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // The decoder is created only to read its name, needs API 18, and is released in the
            // finally block.
            mediaCodec = MediaCodec.createDecoderByType(owner.mimeType);
            owner.codecName = mediaCodec.getName();
          }
        }
      } catch (IOException | IllegalArgumentException ignored) {

      } finally {
        mediaExtractor.release();
        if (mediaCodec != null) {
          mediaCodec.release();
        }
      }
    }

    info.hostName = owner.hostName;
    info.ipAddress = owner.ipAddress;

    info.bitrate = owner.bitrate;

    info.videoHeight = owner.videoHeight;
    info.videoWidth = owner.videoWidth;

    info.mimeType = owner.mimeType;
    info.codecName = owner.codecName;

    info.codecProfile = owner.codecProfile;
    info.codecLevel = owner.codecLevel;

    // With no callback, the result is filled but never delivered.
    if (callback != null) {
      callback.onTestFinished(info);
    }
  }
}
