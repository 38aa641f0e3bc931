/*
 * UI tests on the AI config screens for three features: signing in to a provider account through a
 * stub OAuth server, managing AI models in server mode through a stub backend, and setting a
 * per-model proxy. The provider list is replaced by one stub provider whose API base is the stub
 * model server and whose authorize and token URLs point at the OAuth stub. close puts the built-in
 * list back. Sign-in plays the browser itself: it takes the URL of the intent the app started,
 * fetches that page, pulls out the code and types it into the app.
 */
package com.selvoria.app.aicfg

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.selvoria.app.R
import com.selvoria.app.ServiceContainer
import com.selvoria.app.data.local.AppMode
import com.selvoria.app.data.local.oauth.LocalOAuthProviders
import com.selvoria.app.data.local.oauth.OAuthLoginMode
import com.selvoria.app.data.local.oauth.OAuthProviderSpec
import com.selvoria.stubs.BackendServer
import com.selvoria.stubs.OAuthServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.URL

/** Provider accounts against the sign-in stand-in, server-mode AI models against the backend stand-in, model proxies. */
@RunWith(RobolectricTestRunner::class)
class AccountsAndServerModeTest : AiConfigTestBase() {
    /**
     * The OAuth stub lives for one test and is closed in close.
     */
    private val oauth = OAuthServer(0)
    /**
     * The built-in list is captured when the test is constructed, so close can restore the global
     * list that other tests read.
     */
    private val builtIn = LocalOAuthProviders.providers

    /**
     * Restores the provider list before the base class closes the model server and the database.
     */
    override fun close() {
        LocalOAuthProviders.providers = builtIn
        oauth.close()
        super.close()
    }

    private fun useStubProvider() {
        // BROWSER mode makes the login button open the authorize URL in another activity; the
        // listed models are the ones created for the account after sign-in.
        LocalOAuthProviders.providers = listOf(
            OAuthProviderSpec(
                id = "stub", name = "登录替身", loginMode = OAuthLoginMode.BROWSER, apiBaseUrl = server.baseUrl(), models = listOf("stub-chat"),
                authorizeUrl = oauth.authorizeUrl(), tokenUrl = oauth.tokenUrl(), clientId = "selvoria", redirectUri = oauth.baseUrl() + "/cb",
            ),
        )
    }

    /** Taps the provider's login button and plays the browser: the page the app opened shows the code. */
    private fun signInPage(): String {
        compose.onNodeWithText("登录").performClick()
        // Robolectric records started activities instead of running them; the next one is the
        // browser intent, whose data is the authorize URL.
        val url = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.data.toString()
        // Fetching the authorize URL returns a page with the code inside a code tag, and the first
        // capture group is that code; the !! fails the test if the page has none.
        return Regex("<code>(.*)</code>").find(URL(url).readText())!!.groupValues[1]
    }

    @Test
    fun oauthLoginStoresAnAccountWithModelsAndDeletingRemovesThem() {
        useStubProvider()
        openFromCenter(R.string.aiconfig_account_title)
        val code = signInPage()
        compose.onNodeWithText("授权码").performTextInput(code)
        compose.onNodeWithText(str(R.string.common_confirm)).performClick()
        // waitFor keeps the app idling until the token exchange has stored an account.
        waitFor { db { db.oauthAccountDao().listAll() }.size == 1 }
        val account = db { db.oauthAccountDao().listAll() }.single()
        assertEquals("user@oauth.stub", account.label)
        // The account's expiry lies in the future, so the token is stored as valid.
        assertTrue(account.expiresAt!! > System.currentTimeMillis())
        val models = db { aiModelDao.listByOAuthAccount(account.id) }
        assertEquals(listOf("stub-chat"), models.map { it.model })
        // The account's model row holds the access token as its API key; the stub issues tokens
        // that start with at-.
        assertTrue(models.single().apiKey.startsWith("at-"))
        waitForText("user@oauth.stub")
        scrollTo(hasText(str(R.string.aiconfig_status_connected)))

        // Edit the label.
        scrollTo(hasContentDescription(str(R.string.common_edit)))
        compose.onNodeWithContentDescription(str(R.string.common_edit)).performClick()
        compose.onNodeWithText(str(R.string.aimodels_name)).performTextClearance()
        compose.onNodeWithText(str(R.string.aimodels_name)).performTextInput("工作账号")
        compose.onNodeWithText(str(R.string.common_save)).performClick()
        waitForText("工作账号")

        compose.onNodeWithContentDescription(str(R.string.common_delete)).performClick()
        // The delete icon opens a confirmation; the node that has both the delete text and a click
        // action is the dialog's button, not the icon.
        compose.onNode(hasText(str(R.string.common_delete)) and hasClickAction()).performClick()
        waitFor { db { db.oauthAccountDao().listAll() }.isEmpty() }
        // Deleting the account also removed its models: no AI model rows remain.
        assertEquals(emptyList<String>(), db { aiModelDao.listAll() }.map { it.id })
    }

    @Test
    fun aRefusedCodeShowsTheErrorBanner() {
        useStubProvider()
        openFromCenter(R.string.aiconfig_account_title)
        signInPage()
        // A code the stub never issued makes the token request fail with HTTP 400, which the
        // banner reports.
        compose.onNodeWithText("授权码").performTextInput("not-issued#x")
        compose.onNodeWithText(str(R.string.common_confirm)).performClick()
        waitForText("登录失败（HTTP 400）", substring = true)
        assertEquals(0, db { db.oauthAccountDao().listAll() }.size)
        compose.onNodeWithContentDescription(str(R.string.common_close)).performClick()
        // Closing dismisses the banner, so no node with the failure text remains.
        waitFor { compose.onAllNodesWithText("登录失败", substring = true).fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun serverModeModelsAreAddedAndAppliedThroughTheBackend() {
        // The backend stub accepts only the one username and password pair given here, and use
        // closes it at the end.
        BackendServer(0, mapOf("alice" to "secret")).use { backend ->
            val prefs = ServiceContainer.prefs
            prefs.serverUrl = backend.baseUrl()
            // Logging in through the API client gives the token that server-mode calls need;
            // serverUrl must be set first, since the login call goes to it.
            prefs.token = runBlocking { ServiceContainer.repository.api.login(mapOf("username" to "alice", "password" to "secret")) }.token
            // In server mode the model screens read and write through the backend instead of the
            // local database.
            prefs.setAppMode(AppMode.SERVER)
            openFromCenter(R.string.aimodels_management_title)
            compose.onNodeWithContentDescription(str(R.string.aimodels_new_model)).performClick()
            // performScrollTo brings each field below the fold into view before typing.
            compose.onNodeWithText(str(R.string.aimodels_name)).performScrollTo().performTextInput("远端模型")
            compose.onNodeWithText(str(R.string.aimodels_base_url)).performScrollTo().performTextInput(server.baseUrl())
            compose.onNodeWithText(str(R.string.aimodels_model_label)).performScrollTo().performTextInput("stub-chat")
            compose.onNodeWithText(str(R.string.common_save)).performClick()
            waitForText("远端模型")

            compose.onNodeWithText(str(R.string.common_apply)).performClick()
            // Applying marks the model active on the backend; the test polls until the backend's
            // list shows it.
            waitFor { runBlocking { ServiceContainer.repository.api.listAiModels() }.singleOrNull()?.active == true }
            compose.onNodeWithText(str(R.string.aiconfig_test)).performClick()
            // The test call reaches the stub model server, whose echo of ping is the success text.
            waitForText(str(R.string.localai_test_success, "回复：ping"))
            compose.onNodeWithText(str(R.string.common_close)).performClick()
            // Nothing was written to the local model table in server mode.
            assertEquals(0, db { aiModelDao.listAll() }.size)

            // The parameters screen edits the model in use, on the backend too.
            compose.onNodeWithContentDescription(str(R.string.common_back)).performClick()
            openEntry(R.string.aiconfig_model_params)
            // The parameters screen shows the active backend model's name.
            waitForText(str(R.string.aiconfig_model_name) + "：远端模型")
            compose.onNodeWithText(str(R.string.aiconfig_temperature)).performTextInput("0.5")
            compose.onNodeWithText(str(R.string.aiconfig_system_prompt)).performTextInput("简短回答")
            compose.onNodeWithText(str(R.string.aiconfig_save_config)).performClick()
            waitFor {
                // Both parameters reached the backend model: temperature 0.5 and the system
                // prompt.
                runBlocking { ServiceContainer.repository.api.listAiModels() }.single().let { it.temperature == 0.5f && it.systemPrompt == "简短回答" }
            }
        }
    }

    @Test
    fun aModelProxyNeedsAnAddressAndIsSaved() {
        seed("m", "stub-chat")
        openFromCenter(R.string.model_proxy_title)
        waitForText(str(R.string.model_proxy_direct))
        compose.onNodeWithText(str(R.string.model_proxy_direct)).performClick()
        // onNode fails unless exactly one node matches, so the proxy switch is the only toggleable
        // node here.
        compose.onNode(isToggleable()).performClick()
        compose.onNodeWithText(str(R.string.model_proxy_save)).performClick()
        // Saving with the switch on and no address shows the address-required error instead of
        // saving.
        compose.onNodeWithText(str(R.string.model_proxy_url_required)).assertExists()
        compose.onNodeWithText(str(R.string.model_proxy_url)).performTextInput("http://127.0.0.1:7890")
        compose.onNodeWithText(str(R.string.model_proxy_save)).performClick()
        // The address is stored on the model row as proxyUrl.
        waitFor { db { aiModelDao.getById("m") }!!.proxyUrl == "http://127.0.0.1:7890" }
        // The screen then shows the proxy as enabled, with its address.
        waitForText(str(R.string.model_proxy_enabled, "http://127.0.0.1:7890"))
    }
}
