/*
 * Hosts the whole Compose UI in one activity and keeps it behind a biometric lock when the lock
 * preference is on, while launch and share intents are turned into pending values on
 * ServiceContainer. attachBaseContext applies the chosen locale before any resources are read.
 * onCreate then decides the lock state, builds the prompt once, consumes the launching intent and
 * sets the content. onNewIntent feeds later intents through the same handling. Because the
 * unlocked flag is Compose state, a successful prompt swaps the lock screen for the navigation
 * graph without recreating the activity.
 */
package com.selvoria.app

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.activity.compose.setContent
import androidx.biometric.BiometricPrompt
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.fragment.app.FragmentActivity
import com.selvoria.app.ui.navigation.SelvoriaNavGraph
import com.selvoria.app.ui.screens.settings.AppLock
import com.selvoria.app.ui.screens.settings.AppLockScreen
import com.selvoria.app.ui.theme.SelvoriaTheme
import java.util.Locale

/**
 * 唯一的 Activity：显示导航图，并把外部打开的会话与分享交给 [ServiceContainer]。
 * 应用锁开启时，验证通过前只显示锁屏：导航图不组合，深链与分享也要等解锁后才被消费。
 */
class MainActivity : FragmentActivity() {
    /**
     * Starts as true, but onCreate always overwrites it before setContent first reads it.
     */
    private var unlocked by mutableStateOf(true)
    private lateinit var lockPrompt: BiometricPrompt

    override fun attachBaseContext(newBase: Context) {
        // 设置页选的界面语言（空为跟随系统）。
        val tag = runCatching { ServiceContainer.prefs.language }.getOrDefault("")
        // If prefs cannot be read yet, runCatching yields an empty tag, so the system
        // configuration is kept.
        if (tag.isEmpty()) return super.attachBaseContext(newBase)
        // Works on a copy of the base configuration, so only the new context carries the chosen
        // locale.
        val config = Configuration(newBase.resources.configuration).apply { setLocale(Locale.forLanguageTag(tag)) }
        super.attachBaseContext(newBase.createConfigurationContext(config))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 只有同一进程里的重建（旋转屏幕、换语言）沿用已验证的状态；新打开或进程被回收后恢复都要再验证。
        unlocked = !ServiceContainer.prefs.appLockEnabled || (savedInstanceState != null && unlockedInProcess)
        // The prompt is built once here and reused by every unlock request; success sets both the
        // Compose state and the process-wide flag.
        lockPrompt = AppLock.prompt(this, onSuccess = { unlocked = true; unlockedInProcess = true }, onEnd = {})
        handleIntent(intent)
        setContent { SelvoriaTheme { if (unlocked) SelvoriaNavGraph() else AppLockScreen(::requestUnlock) } }
    }

    private fun requestUnlock() {
        // When the device cannot authenticate, the user only sees a toast and remains on the lock
        // screen.
        if (!AppLock.canAuthenticate(this)) {
            Toast.makeText(this, R.string.app_lock_unavailable, Toast.LENGTH_LONG).show()
            return
        }
        lockPrompt.authenticate(AppLock.promptInfo(getString(R.string.app_lock_prompt_title), getString(R.string.app_lock_prompt_subtitle)))
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    /**
     * The session-id extra and the share payload are checked independently, so one intent can set
     * both. A SEND intent with neither text nor stream sets no share, and VIEW uses only the data
     * Uri.
     */
    private fun handleIntent(intent: Intent?) {
        intent ?: return
        intent.getStringExtra(EXTRA_SESSION_ID)?.let { ServiceContainer.setPendingSessionId(it) }
        when (intent.action) {
            Intent.ACTION_SEND -> {
                val text = intent.getStringExtra(Intent.EXTRA_TEXT)
                @Suppress("DEPRECATION")
                val uri = intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)
                if (text != null || uri != null) ServiceContainer.setPendingShare(PendingShare(text = text, uri = uri))
            }
            Intent.ACTION_VIEW -> intent.data?.let { ServiceContainer.setPendingShare(PendingShare(uri = it)) }
        }
    }

    companion object {
        /** 小组件与通知打开某个会话时携带的会话 id。 */
        const val EXTRA_SESSION_ID = "session_id"
        /**
         * Kept in the companion, so it survives activity recreation inside the process but is
         * false again in a new process.
         */
        private var unlockedInProcess = false
    }
}
