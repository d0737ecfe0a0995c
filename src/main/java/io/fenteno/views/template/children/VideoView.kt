/*
 * Plays a looping video in a PlayerView. Each instance builds its own player when constructed.
 * Setup loads the component's URL, starts playback, hides the controls and publishes the player to
 * PLYViewController.current. Detaching the view releases the player and clears that shared
 * reference, so the player's lifetime follows the view's.
 */
package io.fenteno.views.template.children

import android.content.Context
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import io.fenteno.views.template.PLYViewController
import io.fenteno.views.template.models.Video

internal class VideoView(override val context: Context) : ChildView<Video>(context) {

    override val view: PlayerView = object: PlayerView(context) {
        override fun onDetachedFromWindow() {
            super.onDetachedFromWindow()
            // Frees the player's resources, and the next line clears the shared reference so
            // nothing else still holds the released player.
            exoPlayer.release()
            PLYViewController.current?.video = null
        }
    }

    var bandwidthMeter: DefaultBandwidthMeter = DefaultBandwidthMeter.Builder(context).build()

    var exoPlayer = SimpleExoPlayer.Builder(context).apply {
        setBandwidthMeter(bandwidthMeter)
    }.build()

    override fun setup(component: Video, parent: ViewGroup) {
        super.setup(component, parent)

        val mediaItem: MediaItem = MediaItem.fromUri(Uri.parse(component.videoUrl))
        // addMediaItem appends to the playlist, so a second setup call queues another item rather
        // than replacing the first.
        exoPlayer.addMediaItem(mediaItem)
        exoPlayer.playWhenReady = true
        exoPlayer.prepare()
        exoPlayer.play()

        // Any value other than "fit", including null, zooms the video to fill the view and crops
        // the overflow.
        view.resizeMode = when(component.contentMode) {
            "fit" -> AspectRatioFrameLayout.RESIZE_MODE_FIT
            "fill" -> AspectRatioFrameLayout.RESIZE_MODE_ZOOM
            else -> AspectRatioFrameLayout.RESIZE_MODE_ZOOM
        }

        view.player = exoPlayer
        view.controllerAutoShow = false
        if(component.isMuted == true) {
            exoPlayer.volume = 0f
        } else {
            exoPlayer.volume = 1f
        }

        // A 1 ms timeout, together with the listener that hides the controller whenever it becomes
        // visible, keeps the controls from staying on screen.
        view.controllerShowTimeoutMs = 1
        // With REPEAT_MODE_ALL the playlist restarts from the beginning when it ends, so the video
        // loops.
        exoPlayer.repeatMode = Player.REPEAT_MODE_ALL
        view.hideController()
        view.setControllerVisibilityListener {
            if(it == View.VISIBLE) view.hideController()
        }

        PLYViewController.current?.video = exoPlayer
    }
}
