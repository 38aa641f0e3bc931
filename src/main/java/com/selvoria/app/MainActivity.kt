package com.selvoria.app

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.fragment.app.FragmentActivity
import com.selvoria.app.ui.navigation.SelvoriaNavGraph
import com.selvoria.app.ui.theme.SelvoriaTheme

/** 唯一的 Activity：显示导航图，并把外部打开的会话与分享交给 [ServiceContainer]。 */
class MainActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handleIntent(intent)
        setContent { SelvoriaTheme { SelvoriaNavGraph() } }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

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
    }
}
