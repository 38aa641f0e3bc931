package com.selvoria.app.ui.screens.settings

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Article
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.PrivacyTip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.selvoria.app.R
import com.selvoria.app.ui.components.GlassCard

/** 关于：应用名与版本，开源许可与隐私声明的入口。 */
@Composable
fun AboutScreen(onBack: () -> Unit, onLicense: () -> Unit, onPrivacy: () -> Unit) {
    val context = LocalContext.current
    val c = MaterialTheme.colorScheme
    SettingsScaffold(stringResource(R.string.settings_about), onBack) { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(stringResource(R.string.app_name), style = MaterialTheme.typography.headlineMedium, color = c.onSurface)
            GlassCard(Modifier.fillMaxWidth()) {
                AboutRow(Icons.Filled.Info, c.primary, stringResource(R.string.settings_about_version, getAppVersion(context)),
                    stringResource(R.string.settings_about_producer)) {}
                AboutRow(Icons.AutoMirrored.Filled.Article, c.secondary, stringResource(R.string.about_open_source_license), "", onLicense)
                AboutRow(Icons.Filled.PrivacyTip, c.tertiary, stringResource(R.string.about_privacy_statement),
                    stringResource(R.string.about_privacy_statement_subtitle), onPrivacy)
            }
            Text(stringResource(R.string.about_footer), style = MaterialTheme.typography.bodySmall, color = c.onSurfaceVariant)
        }
    }
}

/** 已安装的版本名（清单里的 versionName）。 */
fun getAppVersion(context: Context): String =
    context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
