package com.pritelor.ui

import android.content.Context
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.media.MediaPlayer
import android.net.Uri
import android.util.AttributeSet
import android.view.SurfaceHolder
import android.view.SurfaceView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import java.io.IOException

/**
 * Surface view that implements video displaying with a transparent surface format.
 *
 * To display video you should:
 *      1. Set resource by [videoSrc] attribute. Supported resources: android.net.Uri
 *      2. Set placeholder image by [videoPlaceholderBackground] attribute.
 * Also you should connect video player lifecycle to lifecycle of parent fragment,
 * so that the video stops on pause, by using this code in your fragment:
 *
 * override fun onCreateView {
 *      // [videoPlayerForCard] - the name of your video player view in layout xml file
 *      viewLifecycleOwner.lifecycle.addObserver(videoPlayerForCard)}
 */
class CenterCropVideoPlayer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : SurfaceView(context, attrs, defStyleAttr), LifecycleEventObserver {

    var videoSrc: Uri? = null
        set(value) {
            // Assigning the same URI again does not restart playback.
            if (value != field) {
                field = value
                startVideo()
            }
        }
    var videoPlaceholderBackground: Drawable? = null
    private var mediaPlayer: MediaPlayer? = null
    private var surfaceCallback: SurfaceHolder.Callback? = null

    private fun startVideo() {
        // Transparent format lets the placeholder background behind the surface show until the
        // first frame is drawn.
        holder.setFormat(PixelFormat.TRANSPARENT)
        videoSrc?.let { uri ->
            surfaceCallback?.let { holder.removeCallback(it) }
            surfaceCallback = object : SurfaceHolder.Callback {
                override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
                }

                // Losing the surface releases the player, because it cannot keep rendering without
                // a display.
                override fun surfaceDestroyed(surfaceHolder: SurfaceHolder) {
                    stopVideo()
                }

                override fun surfaceCreated(surfaceHolder: SurfaceHolder) {
                    val player = MediaPlayer()
                    try {
                        mediaPlayer = player.apply {
                            setDataSource(context, uri)
                            // The placeholder stays visible until preparation finishes; the
                            // prepared listener clears it.
                            background = videoPlaceholderBackground
                            setDisplay(surfaceHolder)
                            setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING)
                            // Returning true marks the error handled, so no completion callback
                            // follows; the player is dropped without being released.
                            setOnErrorListener { _, _, _ ->
                                background = videoPlaceholderBackground
                                mediaPlayer = null
                                true
                            }
                            setOnPreparedListener {
                                background = null
                                it.start()
                            }
                            isLooping = true
                            // Async preparation keeps the UI thread free; playback starts in the
                            // prepared listener.
                            prepareAsync()
                        }
                    } catch (e: IllegalStateException) {
                        // setDataSource or setDisplay can throw if the player is in a bad state,
                        // leaving no player to stop.
                        player.release()
                        mediaPlayer = null
                    } catch (e: IOException) {
                        player.release()
                        mediaPlayer = null
                    }
                }
            }.also { holder.addCallback(it) }
        }
    }

    fun stopVideo() {
        mediaPlayer?.apply {
            // Nulling the field after release stops a later call from releasing the same player
            // twice.
            stop()
            release()
            mediaPlayer = null
        }
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_RESUME) {
            startVideo()
        } else if (event == Lifecycle.Event.ON_PAUSE) {
            stopVideo()
        }
    }
}
