/*
 * Starts the program, then registers the audio's data source with Robolectric's MediaPlayer
 * shadow. It builds the service, binds to it and sends the load intent. Binding comes before the
 * start command because the returned ServiceCallback is what the asserts query. idle lets the
 * player prepare and start before the checks.
 */
package com.pritelor.player.service

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import audioclient.ServiceCallback
import com.selbero.azimov.HostController
import com.selbero.azimov.ProgramStart
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/**
 * Media: GenericAudioService, sent a load intent, plays the audio through its player
 * (ExoMediaPlayer over the playback stand-in) and shows the media notification with its title.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = HostController::class)
class AudioServiceJobTest {
    @After
    fun stop() = ProgramStart.stop()

    @Test
    fun loadedAudioPlaysWithItsNotification() {
        ProgramStart.start()
        val context = ApplicationProvider.getApplicationContext<Context>()
        val audio = Uri.parse("https://127.0.0.1:38471/media/keynote.mp3")
        // Registered under the same Uri the intent carries, with a 60 000 ms duration and no
        // preparation delay. getDuration later returns that duration.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, audio), ShadowMediaPlayer.MediaInfo(60_000, 0))

        val service = Robolectric.buildService(GenericAudioService::class.java).create().get()
        // onBind takes an empty intent; its result is used as the ServiceCallback that answers the
        // asserts.
        val client = service.onBind(Intent()) as ServiceCallback
        // The action and extra keys are the service's strings. The title extra is what the
        // notification's title must show.
        service.onStartCommand(Intent("AudioService.action.LOAD_AUDIO", audio).putExtra("AudioService.extra.TITLE", "Keynote"), 0, 1)
        ProgramStart.idle()

        assertTrue(client.isReady())
        assertTrue(client.isPlaying())
        // The registered 60 000 ms comes back as a long.
        assertEquals(60_000L, client.getDuration())
        val shown = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications
        // The notification is matched by its EXTRA_TITLE, since the shadow manager returns every
        // notification posted.
        assertTrue(shown.any { it.extras.getCharSequence(Notification.EXTRA_TITLE)?.toString() == "Keynote" })
    }
}
