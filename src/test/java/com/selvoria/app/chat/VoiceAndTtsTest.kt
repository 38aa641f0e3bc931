/*
 * Tests voice input and reading replies aloud on the chat screen, with speech models upserted
 * beside the chat model. Recording writes a voice_ file to the cache dir; the test overwrites it
 * with synthesized WAV bytes, so the transcription yields a known phrase that lands in the draft.
 * For playback, the shadow media player gets fixed media info, and the test follows the tts cache
 * folder to see synthesis and regeneration. A taller screen qualifier keeps the action panel on
 * screen.
 */
package com.selvoria.app.chat

import android.Manifest
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import com.selvoria.app.MainActivity
import com.selvoria.app.ServiceContainer
import com.selvoria.app.data.local.synthesizeSpeech
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import java.io.File

/** Voice input (record, cancel, transcribe through the stt model) and reading replies aloud (tts model), on the stand-in. */
@RunWith(RobolectricTestRunner::class)
// A phone-sized screen: the chat's action panel does not fit Robolectric's default 470dp height.
@Config(qualifiers = "w411dp-h891dp")
class VoiceAndTtsTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()
    private val d = ChatDriver(compose)

    @After
    fun close() = d.close()

    /** A model row of [purpose] on the stand-in, beside the chat model. */
    private fun speechModel(id: String, purpose: String) = runBlocking {
        // The row is copied with the purpose and marked active, then upserted, so the app finds it
        // when it needs that purpose.
        d.f.model(id, "stub-$purpose", priority = 1).copy(purpose = purpose, active = true).also { d.f.repo.aiModelDao.upsert(it) }
    }

    /**
     * !! fails the test if the cache dir cannot be listed.
     */
    private fun recordings() = compose.activity.cacheDir.listFiles { f -> f.name.startsWith("voice_") }!!.toList()

    /** The composer's action button (microphone while the input is empty). */
    private fun micButton() = compose.onNode(hasClickAction() and hasAnySibling(hasContentDescription("展开面板")) and !hasSetTextAction())

    @Test
    fun aRecordingIsTranscribedIntoTheInput() {
        d.open()
        speechModel("stt1", "stt")
        // The "recording": a WAV made by the stand-in's speech endpoint, which its transcription reads back.
        val wav = runBlocking { d.f.repo.synthesizeSpeech(speechModel("tts1", "tts"), "明天去海边", null, null, null, null) }
        // The permission is granted before the first press, so recording starts without a prompt.
        shadowOf(compose.activity.application).grantPermissions(Manifest.permission.RECORD_AUDIO)

        // Cancel throws the recording away.
        micButton().performClick()
        d.waitFor("正在录音")
        // Starting to record creates exactly one voice_ file, and cancelling deletes it.
        assertEquals(1, recordings().size)
        d.click("删除")
        d.waitGone("正在录音")
        assertTrue(recordings().isEmpty())

        micButton().performClick()
        d.waitFor("正在录音")
        // The bytes are replaced before finishing, so the transcription reads the synthesized
        // phrase.
        recordings().single().writeBytes(wav)
        d.click("完成")
        // The transcript lands in s1's draft, and afterwards the recording file is removed.
        compose.waitUntil(15_000) { ServiceContainer.prefs.chatInputDraft("s1") == "明天去海边" }
        assertTrue(recordings().isEmpty())
    }

    @Test
    fun anAssistantReplyIsReadAloudAndRegenerated() {
        // Every source reports a 1500 ms duration, which lets the shadow player prepare and play.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1500, 0) }
        d.open()
        speechModel("tts1", "tts")
        d.send("讲个故事")
        d.waitFor("回复：讲个故事")
        // The speaker under the reply synthesizes it; then the player shows, plays and pauses.
        compose.waitUntil(15_000) { compose.onAllNodesWithContentDescription("播放").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription("播放").performClick()
        val ttsDir = File(compose.activity.cacheDir, "tts")
        // A second play control appears once synthesis has finished and the player is shown.
        compose.waitUntil(15_000) { compose.onAllNodesWithContentDescription("播放").fetchSemanticsNodes().size == 2 }
        val first = ttsDir.listFiles()!!.single()
        // The synthesized file carries the reply's text in UTF-8, which ties it to this reply.
        assertTrue(String(first.readBytes(), Charsets.UTF_8).contains("回复：讲个故事"))
        compose.onAllNodesWithContentDescription("播放")[0].performClick()
        compose.onNodeWithContentDescription("暂停").performClick()
        // After the pause, the count is back to two play controls.
        compose.waitUntil(15_000) { compose.onAllNodesWithContentDescription("播放").fetchSemanticsNodes().size == 2 }

        // Regenerating replaces the audio file.
        compose.onNodeWithContentDescription("重新生成语音").performClick()
        // The condition reads the screen too, so the test idles the main looper while it waits.
        compose.waitUntil(15_000) { compose.onAllNodesWithContentDescription("重新生成语音").fetchSemanticsNodes().size == 1 && ttsDir.listFiles()!!.let { it.size == 1 && it[0] != first } }
    }
}
