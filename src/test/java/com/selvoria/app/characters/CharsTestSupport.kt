package com.selvoria.app.characters

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.ext.junit.rules.ActivityScenarioRule
import com.selvoria.app.MainActivity
import com.selvoria.app.ServiceContainer
import com.selvoria.app.data.repository.Resource
import com.selvoria.app.data.repository.UnifiedRepository
import com.selvoria.app.ui.theme.SelvoriaTheme
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows
import java.io.File

/** Room and the first Compose frames are slow on a cold Robolectric JVM. */
internal const val TIMEOUT = 20_000L

internal typealias AppRule = AndroidComposeTestRule<ActivityScenarioRule<MainActivity>, MainActivity>

/** Shows [content] in MainActivity inside the app's theme (ServiceContainer is the app's own). */
internal fun AppRule.show(content: @Composable () -> Unit) {
    runOnUiThread { activity.setContent { SelvoriaTheme { content() } } }
    waitForIdle()
}

/** Waits for a node showing [text]; the repositories answer on the IO dispatcher. */
internal fun AppRule.awaitText(text: String, substring: Boolean = false) =
    waitUntil(TIMEOUT) { onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty() }

internal fun AppRule.awaitNoText(text: String) =
    waitUntil(TIMEOUT) { onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }

internal fun AppRule.awaitDescription(text: String) =
    waitUntil(TIMEOUT) { onAllNodesWithContentDescription(text).fetchSemanticsNodes().isNotEmpty() }

/** Waits for [condition]; idling first lets the main-thread continuations of the view models run. */
internal fun AppRule.awaitTrue(condition: () -> Boolean) = waitUntil(TIMEOUT) { runOnIdle(condition) }

/** Answers the document picker that the last click opened with [file], as the system picker would. */
internal fun AppRule.pickDocument(file: File) {
    val shadow = Shadows.shadowOf(activity)
    val request = shadow.nextStartedActivityForResult
    shadow.receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    waitForIdle()
}

internal fun AppRule.str(id: Int, vararg args: Any): String = activity.getString(id, *args)

/** Calls the app's repository facade and returns the data of its Success (fails otherwise). */
internal fun <T> repo(block: suspend UnifiedRepository.() -> Resource<T>): T = runBlocking {
    when (val r = ServiceContainer.unified.block()) {
        is Resource.Success -> r.data
        else -> throw AssertionError("repository call failed: $r")
    }
}
