/*
 * Registers an H.264 decoder with Robolectric's MediaCodec shadow and lists it in the shadowed
 * codec list, so a decoder lookup for video/avc finds one. The decoder copies each input buffer to
 * its output. The listing offers the baseline and constrained-baseline profiles at level 4 with
 * the flexible YUV420 color format. VideoJobsTest calls install() in setUp, before any video job
 * runs.
 */
package app.measure.video

import android.media.MediaCodecInfo.CodecCapabilities
import android.media.MediaCodecInfo.CodecProfileLevel
import android.media.MediaFormat
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaCodecList

/** The device's H.264 decoder: under Robolectric, the MediaCodec shadow's plain stand-in, which hands its input on. */
object VideoDecoders {
    @JvmStatic
    fun install() {
        // 65536 is the input and output buffer size of the codec config.
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, ShadowMediaCodec.CodecConfig(65536, 65536) { i, o -> o.put(i) })
        val levels = listOf(CodecProfileLevel.AVCProfileBaseline, CodecProfileLevel.AVCProfileConstrainedBaseline)
            .map { CodecProfileLevel().apply { profile = it; level = CodecProfileLevel.AVCLevel4 } }
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(MediaFormat.MIMETYPE_VIDEO_AVC).setCapabilities(
            MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                .setMediaFormat(MediaFormat().apply { setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_VIDEO_AVC) })
                .setProfileLevels(levels.toTypedArray()).setColorFormats(intArrayOf(CodecCapabilities.COLOR_FormatYUV420Flexible))
                .build()).build())
    }
}
