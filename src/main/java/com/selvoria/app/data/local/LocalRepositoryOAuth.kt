/*
 * Adds provider accounts by three routes: browser login with PKCE, a pasted API key, or an
 * imported Qwen credentials file. All three end in addOAuthAccount, which writes the account and
 * one model row per provider model in one transaction. beginLogin must run first, because its
 * attempt carries the verifier and state that completeOAuthLogin sends. New model rows take
 * priorities after all existing ones, and deleteOAuthAccount removes them together with the
 * account.
 */
package com.selvoria.app.data.local

import androidx.room.withTransaction
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.selvoria.app.data.local.db.LocalAiModelEntity
import com.selvoria.app.data.local.db.LocalOAuthAccountEntity
import com.selvoria.app.data.local.oauth.OAuthProviderSpec
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64
import java.util.UUID

/*
 * 服务商账号（local_oauth_accounts）：浏览器登录、API Key 与 Qwen 凭据导入都落成一个账号，并按服务商的模型表
 * 为它建模型行（oauth_account_id 指向账号，api_key 为令牌或 Key）；删除账号时这些模型一并删除。
 * 凭据 JSON 原样存入 encrypted_credentials 列。
 */

/** 一次浏览器登录：在浏览器打开 [url]，服务商页面给出的授权码交给 [completeOAuthLogin]。 */
data class OAuthLoginAttempt(val provider: OAuthProviderSpec, val verifier: String, val state: String, val url: String)

/** 授权码 + PKCE（S256）的登录地址。 */
fun OAuthProviderSpec.beginLogin(): OAuthLoginAttempt {
    /**
     * URL-safe Base64 without padding is used for both values; 32 random bytes encode to 43
     * characters.
     */
    val encoder = Base64.getUrlEncoder().withoutPadding()
    val verifier = encoder.encodeToString(ByteArray(32).also { SecureRandom().nextBytes(it) })
    /**
     * The challenge is the URL-safe Base64 of the SHA-256 of the verifier text, which matches the
     * S256 method sent in the URL.
     */
    val challenge = encoder.encodeToString(MessageDigest.getInstance("SHA-256").digest(verifier.toByteArray()))
    /**
     * The state is a random UUID, kept in the attempt for the token request.
     */
    val state = UUID.randomUUID().toString()
    val url = authorizeUrl.toHttpUrl().newBuilder()
        .addQueryParameter("response_type", "code")
        .addQueryParameter("client_id", clientId)
        .addQueryParameter("redirect_uri", redirectUri)
        .addQueryParameter("scope", scope)
        .addQueryParameter("code_challenge", challenge)
        .addQueryParameter("code_challenge_method", "S256")
        .addQueryParameter("state", state)
        .build().toString()
    /**
     * Only the challenge goes into the URL. The verifier stays in the attempt until the pasted
     * code is exchanged, so the attempt must be kept until then.
     */
    return OAuthLoginAttempt(this, verifier, state, url)
}

/** 用粘贴的授权码（可带 "#state"）换取令牌并保存账号；服务商拒绝时抛出带其答复的异常。 */
suspend fun LocalRepository.completeOAuthLogin(attempt: OAuthLoginAttempt, pasted: String): LocalOAuthAccountEntity {
    val spec = attempt.provider
    // Example: pasted "abc#xyz" sends code "abc" and state "xyz". Pasted "abc" sends code "abc"
    // and attempt.state, because substringAfter returns its default when there is no '#'.
    val body = gson.toJson(
        mapOf(
            "grant_type" to "authorization_code",
            "code" to pasted.trim().substringBefore('#'),
            "state" to pasted.trim().substringAfter('#', attempt.state),
            "client_id" to spec.clientId,
            "redirect_uri" to spec.redirectUri,
            "code_verifier" to attempt.verifier,
        )
    ).toRequestBody("application/json; charset=utf-8".toMediaType())
    // The blocking execute runs on the IO dispatcher, and use closes the response.
    val text = withContext(Dispatchers.IO) {
        httpClient.newCall(Request.Builder().url(spec.tokenUrl).post(body).build()).execute().use { r ->
            val answer = r.body?.string().orEmpty()
            // A non-2xx status throws IllegalStateException with the status code and the first 200
            // characters of the reply.
            if (!r.isSuccessful) error("登录失败（HTTP ${r.code}）：${answer.take(200)}")
            answer
        }
    }
    // A reply that is not a JSON object throws here.
    val tokens = JsonParser.parseString(text).asJsonObject
    val access = tokens.get("access_token")?.asString ?: error("登录失败：服务商没有返回 access_token")
    // expires_in is in seconds and becomes absolute millis, so 3600 gives now + 3,600,000. If it
    // is missing, expiresAt is null.
    val expiresAt = tokens.get("expires_in")?.asLong?.let { System.currentTimeMillis() + it * 1000 }
    // The label is the account email when the reply has account.email_address, otherwise the
    // provider name.
    val email = tokens.getAsJsonObject("account")?.get("email_address")?.asString
    return addOAuthAccount(spec, email ?: spec.name, tokens, expiresAt, access)
}

/**
 * The key serves both as the stored credential {"api_key": key} and as each model's api key, with
 * no expiry.
 */
suspend fun LocalRepository.addApiKeyAccount(spec: OAuthProviderSpec, key: String): LocalOAuthAccountEntity =
    addOAuthAccount(spec, spec.name, JsonObject().apply { addProperty("api_key", key) }, null, key)

/** Qwen Code 的 oauth_creds.json：access_token、refresh_token、expiry_date（毫秒）、resource_url（接口主机）。 */
suspend fun LocalRepository.importQwenCredentials(spec: OAuthProviderSpec, json: String): LocalOAuthAccountEntity {
    val creds = JsonParser.parseString(json).asJsonObject
    val access = creds.get("access_token")?.asString ?: error("凭据文件里没有 access_token")
    val base = creds.get("resource_url")?.asString?.let { "https://" + it.removePrefix("https://").trimEnd('/') + "/v1" }
    // expiry_date is already in millis, so it is stored as is.
    return addOAuthAccount(spec, spec.name, creds, creds.get("expiry_date")?.asLong, access, base ?: spec.apiBaseUrl)
}

/** 保存账号并为它建模型行，排在现有队列之后。 */
suspend fun LocalRepository.addOAuthAccount(
    spec: OAuthProviderSpec,
    label: String,
    credentials: JsonObject,
    expiresAt: Long?,
    key: String,
    baseUrl: String = spec.apiBaseUrl,
): LocalOAuthAccountEntity {
    val now = nowIso()
    val account = LocalOAuthAccountEntity(
        id = UUID.randomUUID().toString(), provider = spec.id, label = label, encryptedCredentials = credentials.toString(),
        expiresAt = expiresAt, createdAt = now, updatedAt = now,
    )
    // Example: if the highest existing priority is 4 and the provider lists 3 models, they get 5,
    // 6 and 7. With no models at all, numbering starts at 0.
    val next = (aiModelDao.listAll().maxOfOrNull { it.priority } ?: -1) + 1
    // The account and its models are written in one transaction, so a failure stores neither.
    db.withTransaction {
        db.oauthAccountDao().upsert(account)
        // Each model row is named "provider name · model" and points back to the account through
        // oauthAccountId.
        spec.models.forEachIndexed { i, m ->
            aiModelDao.upsert(
                LocalAiModelEntity(
                    id = UUID.randomUUID().toString(), name = "${spec.name} · $m", protocol = spec.protocol, provider = spec.id,
                    apiKey = key, baseUrl = baseUrl, model = m, priority = next + i, createdAt = now, oauthAccountId = account.id,
                )
            )
        }
    }
    return account
}

/** 删除账号及其模型行。 */
suspend fun LocalRepository.deleteOAuthAccount(id: String) = db.withTransaction {
    // Model rows are removed by account id first, and both deletes share one transaction.
    aiModelDao.deleteByOAuthAccount(id)
    db.oauthAccountDao().deleteById(id)
}
