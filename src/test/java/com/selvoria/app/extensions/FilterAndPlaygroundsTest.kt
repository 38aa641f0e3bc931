/*
 * Drives the message filter, TTS and image generation screens inside MainActivity and checks what
 * reaches the repository, the fixture's HTTP server and the cache directory. Each screen is
 * mounted through show, which replaces the activity content under SelvoriaTheme. The helpers
 * field, click and until find inputs by their label, press buttons and poll while letting Compose
 * settle. The fixture f supplies the repository and a local HTTP server and is closed after every
 * test. The filter test saves its rules through the UI before chatting, so the chat pipeline sees
 * them, and the playground test stores its model rows before opening the screens that read them.
 */
package com.selvoria.app.extensions

import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.selvoria.app.MainActivity
import com.selvoria.app.R
import com.selvoria.app.ServiceContainer
import com.selvoria.app.ai.AiFixture
import com.selvoria.app.data.local.db.LocalAiModelEntity
import com.selvoria.app.ui.screens.extensions.ImageGenerationPlaygroundScreen
import com.selvoria.app.ui.screens.extensions.MessageFilterScreen
import com.selvoria.app.ui.screens.extensions.TtsPlaygroundScreen
import com.selvoria.app.ui.theme.SelvoriaTheme
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowMediaPlayer
import java.io.File
import java.net.InetSocketAddress

/** Message filter rules applied to a chat's messages, and the TTS and image playgrounds against the model stand-in. */
@RunWith(RobolectricTestRunner::class)
class FilterAndPlaygroundsTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Built on first use inside a test body, which runs after the compose rule has launched
     * MainActivity; close also goes through this property.
     */
    private val f by lazy { AiFixture() }

    @After
    fun close() = f.close()

    /**
     * Resolves a string resource from the running activity and formats args into its placeholders,
     * so the lookups follow the app's own text rather than hard-coded labels.
     */
    private fun text(id: Int, vararg args: Any) = compose.activity.getString(id, *args)

    /**
     * Runs setContent on the UI thread and then waits for idle, so the next lookup sees the newly
     * composed screen; calling it again replaces the previous screen, as the playground test does.
     */
    private fun show(content: @Composable () -> Unit) {
        compose.runOnUiThread { compose.activity.setContent { SelvoriaTheme(content) } }
        compose.waitForIdle()
    }

    /** Waits for [condition], letting Compose settle between checks (the machine may be loaded). */
    private fun until(condition: () -> Boolean) = compose.waitUntil(20_000) { compose.waitForIdle(); condition() }

    /**
     * Matches the editable node whose semantics text includes the label; the interaction still
     * fails when used if no node, or more than one node, matches.
     */
    private fun field(label: Int) = compose.onNode(hasSetTextAction() and hasText(text(label)))

    private fun click(id: Int, scroll: Boolean = false) {
        // The playground forms are taller than the test window: their buttons are scrolled to first.
        compose.onNodeWithText(text(id)).apply { if (scroll) performScrollTo() }.performClick()
        // Waiting for idle after the click lets the state change it triggers recompose before the
        // caller's next lookup.
        compose.waitForIdle()
    }

    /**
     * Saves two filter rules through the screen, then chats once and checks that both the stored
     * messages and the session's last-message preview carry the replaced text.
     */
    @Test
    fun filterRulesRewriteTheUserMessageAndTheReplyOfAChat() = runBlocking {
        show { MessageFilterScreen(onNavigateBack = {}) }
        compose.onNodeWithContentDescription(text(R.string.msgfilter_new)).performClick()
        field(R.string.msgfilter_pattern_label).performTextInput("密码")
        click(R.string.common_save)
        // Seeing the saved pattern in the list confirms the first rule is stored before the editor
        // is opened for the second one.
        until { compose.onAllNodes(hasText("密码")).fetchSemanticsNodes().isNotEmpty() }
        // A second rule for the assistant's replies only.
        compose.onNodeWithContentDescription(text(R.string.msgfilter_new)).performClick()
        field(R.string.msgfilter_pattern_label).performTextInput("回复")
        // Choosing the assistant role option limits this rule to replies, so 回复 is masked there
        // and not in the user's text.
        compose.onNodeWithText("assistant").performClick()
        click(R.string.common_save)
        until { compose.onAllNodes(hasText("回复")).fetchSemanticsNodes().isNotEmpty() }

        // The chat model and session are created only after both rules are saved, so the pipeline
        // run by chat reads both of them.
        f.model("m1", "stub-chat")
        f.session("s1")
        // Traced through the assertion: the user text 我的密码是 1234 is stored as 我的**是 1234, each
        // match becoming **, and the reply's leading 回复 is masked by the assistant-only rule,
        // giving **：我的**是 1234.
        f.chat("s1", "我的密码是 1234")
        // The stand-in answers "回复：" and the text; the list preview is the filtered reply.
        assertEquals(listOf("我的**是 1234", "**：我的**是 1234"), f.repo.messageDao.listBySession("s1").map { it.content })
        // Reading lastMessage back from the session DAO extends the check from the message rows to
        // the preview stored for the session list.
        assertEquals("**：我的**是 1234", f.repo.sessionDao.getById("s1")!!.lastMessage)
    }

    /**
     * Stores a TTS model and two image models, then uses the TTS playground to synthesize and play
     * speech and the image playground to generate two images, checking the request sent and the
     * files written.
     */
    @Test
    fun speechIsSynthesizedAndImagesAreGeneratedThroughThePlaygrounds() = runBlocking {
        // Template row: each model below copies it and overrides id, name, model and purpose, so
        // all of them point at the fixture server unless baseUrl is replaced.
        val base = LocalAiModelEntity(id = "", name = "", protocol = "openai", baseUrl = f.server.baseUrl(), model = "", createdAt = AiFixture.NOW)
        // Only this row is marked active and given the wav format, and the playground's model
        // label later shows its name 语音.
        f.repo.aiModelDao.upsert(base.copy(id = "tts", name = "语音", model = "stub-tts", purpose = "tts", active = true, ttsFormat = "wav"))
        f.repo.aiModelDao.upsert(base.copy(id = "img", name = "画师", model = "stub-image", purpose = "image_generation"))
        // Tried first: a server that answers with image URLs only, whose download fails (HTTP 500),
        // so the next model is tried.
        val urlOnly = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            // The handler ignores the request path and body and returns the same single-entry JSON
            // to every call.
            createContext("/") { ex ->
                val body = """{"data":[{"url":"${f.server.baseUrl()}/fail500/a.png"}]}""".toByteArray()
                // The length passed is the byte count of the encoded body, which is what
                // sendResponseHeaders expects for a fixed-length response.
                ex.sendResponseHeaders(200, body.size.toLong())
                ex.responseBody.use { it.write(body) }
            }
            start()
        }
        // Port 0 at creation let the OS pick a free port, read back here from address; priority -1
        // together with the same model name puts this row ahead of img.
        f.repo.aiModelDao.upsert(base.copy(id = "url", name = "链接", baseUrl = "http://127.0.0.1:${urlOnly.address.port}", model = "stub-image", purpose = "image_generation", priority = -1))

        // Every media source is reported as 1500 ms long with no preparation delay, so the shadow
        // player can load the synthesized file and show its controls.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1500, 0) }
        show { TtsPlaygroundScreen(onNavigateBack = {}) }
        // The voices load in the background; the first one is picked when none is chosen.
        until { compose.onAllNodes(hasText("alloy")).fetchSemanticsNodes().isNotEmpty() }
        // Replacement rather than input, so any default text in the field is cleared and exactly
        // 你好 is sent.
        field(R.string.tts_input_text).performTextReplacement("你好")
        click(R.string.tts_preview, scroll = true)
        // The model label naming 语音 signals that the preview has finished and shows which row
        // served it.
        until { compose.onAllNodes(hasText(text(R.string.tts_model_label, "语音"))).fetchSemanticsNodes().isNotEmpty() }
        @Suppress("UNCHECKED_CAST")
        val speech = f.server.lastRequest("/audio/speech") as Map<String, Any?>
        // Comparing the two fields as one pair reports both values if either is wrong; alloy is
        // expected because it is the first voice that loaded.
        assertEquals("你好" to "alloy", speech["input"] to speech["voice"])
        // The result plays in the player (a media file of 1.5 s), which then offers to pause.
        until { compose.onAllNodes(hasContentDescription(text(R.string.chat_media_play))).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription(text(R.string.chat_media_play)).performScrollTo().performClick()
        // The pause description replacing play shows that playback actually started on the shadow
        // player.
        until { compose.onAllNodes(hasContentDescription(text(R.string.chat_media_pause))).fetchSemanticsNodes().isNotEmpty() }

        // Swaps the TTS screen for the image screen in the same activity; the image rows stored at
        // the start are read by this screen.
        show { ImageGenerationPlaygroundScreen(onNavigateBack = {}) }
        field(R.string.imggen_prompt_hint).performTextInput("海边的灯塔")
        // Picks the option labelled 2, and the results text checked below expects that many
        // images.
        compose.onNodeWithText("2").performScrollTo().performClick()
        click(R.string.imggen_generate, scroll = true)
        until { compose.onAllNodes(hasText(text(R.string.imggen_results_count, 2))).fetchSemanticsNodes().isNotEmpty() }
        // Generated images are written under cacheDir/image_gen; exactly two files, each
        // non-empty, means nothing from the failed first attempt was kept there.
        val dir = File(compose.activity.cacheDir, "image_gen")
        assertEquals(2, dir.listFiles()!!.size)
        assertTrue(dir.listFiles()!!.all { it.length() > 0 })
        // Stopped with no delay only after generation ends, since the first image request is sent
        // to this server.
        urlOnly.stop(0)
    }
}
