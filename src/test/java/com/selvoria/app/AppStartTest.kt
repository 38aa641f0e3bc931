/*
 * Starts MainActivity under Robolectric with native graphics and checks that the sessions tab
 * label and the sessions search field are on the first screen. When a screenshot path is given as
 * a system property, it also renders the whole window to a PNG at that path.
 */
package com.selvoria.app

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** The app starts: MainActivity shows its first screen (local mode: the sessions tab). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {
    /**
     * The rule launches MainActivity before each test and exposes both the Compose tree and the
     * activity, whose getString resolves the labels looked up below.
     */
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun firstScreenShowsTheSessionsTab() {
        // The bottom bar, and the sessions list page of the sessions tab.
        compose.onAllNodesWithText(compose.activity.getString(R.string.nav_sessions)).onFirst().assertExists()
        compose.onNodeWithText(compose.activity.getString(R.string.sessions_search_hint)).assertExists()
        // The README's start command runs this test: it saves what shows.
        System.getProperty("selvoria.screenshot")?.let { path ->
            val view = compose.activity.window.decorView
            // NATIVE graphics mode is what lets the draw below put real pixels into a bitmap the
            // size of the decor view.
            val bmp = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bmp))
            // PNG is lossless, so the quality argument has no effect; use closes the file stream
            // even if compression throws.
            File(path).outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }
}
