/*
 * Checks that the background and input-layout preferences change what the chat screen draws.
 * Native graphics mode makes the decor view render real pixels, so redPixels can count them in a
 * bitmap. The preferences are set through ServiceContainer, either before the chat opens or while
 * it is open, to show that the screen follows both.
 */
package com.selvoria.app.chat

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import com.selvoria.app.MainActivity
import com.selvoria.app.R
import com.selvoria.app.ServiceContainer
import com.selvoria.app.data.local.ChatInputLayoutMode
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** The style settings (chat background, input layout) as the chat screen shows them. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ChatStyleTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()
    private val d = ChatDriver(compose)

    @After
    fun close() = d.close()

    /** How many pixels of the window are pure red. */
    private fun redPixels(): Int {
        val view = compose.activity.window.decorView
        // The bitmap is the size of the decor view, so the whole window is sampled.
        val bmp = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bmp))
        val pixels = IntArray(bmp.width * bmp.height).also { bmp.getPixels(it, 0, bmp.width, 0, 0, bmp.width, bmp.height) }
        // Pixels count only when they are near pure red: 255,0,0 counts, while 200,0,0 or
        // 255,40,40 does not.
        return pixels.count { Color.red(it) > 230 && Color.green(it) < 30 && Color.blue(it) < 30 }
    }

    @Test
    fun theChosenBackgroundIsDrawnBehindTheChat() {
        // As the style screen stores a picked picture: a copy in the app's files, its path in the preferences.
        val picture = File(compose.activity.filesDir, "chat_background_1").apply {
            // A 16×16 red PNG, written as the app's own copy of a picked picture would be.
            outputStream().use { Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        ServiceContainer.prefs.setChatBackground(picture.path)
        d.open()
        // The file holds only 256 pixels, so more than 1000 red pixels shows that it is scaled up
        // behind the chat.
        d.until { redPixels() > 1000 }

        // Removed, the chat has its plain background again.
        ServiceContainer.prefs.setChatBackground(null)
        // Clearing the preference while the chat is open must remove the picture without
        // reopening.
        d.until { redPixels() == 0 }
    }

    @Test
    fun theExpandedLayoutOpensTheComposerWithItsActionsShown() {
        val action = d.str(R.string.chat_upload_only)
        ServiceContainer.prefs.chatInputLayoutMode = ChatInputLayoutMode.EXPANDED
        d.open("s1")
        d.waitFor(action)

        ServiceContainer.prefs.chatInputLayoutMode = ChatInputLayoutMode.COMPACT
        // A different session id makes the screen open again and read the compact mode.
        d.open("s2")
        d.waitFor("会话s2")
        // waitFor only proves the title is up; idling first lets the composer settle before its
        // absence is checked.
        compose.waitForIdle()
        assertFalse(d.has(action))
    }
}
