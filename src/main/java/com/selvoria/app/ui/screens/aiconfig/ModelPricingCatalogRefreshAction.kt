package com.selvoria.app.ui.screens.aiconfig

import android.widget.Toast
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AttachMoney
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.selvoria.app.ServiceContainer
import com.selvoria.app.data.local.LocalRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Request

/** 顶栏按钮：按各接口的模型目录刷新本地模型的单价，完成后提示更新了几个。 */
@Composable
internal fun ModelPricingCatalogRefreshAction() {
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    IconButton(onClick = {
        scope.launch {
            val n = ServiceContainer.localRepository.refreshModelPricing()
            Toast.makeText(context, "已更新 $n 个模型的价格", Toast.LENGTH_SHORT).show()
        }
    }) {
        Icon(Icons.Filled.AttachMoney, contentDescription = "刷新价格")
    }
}

/**
 * 读各接口的模型目录（GET …/models），目录里带 pricing（OpenRouter 的写法：prompt、completion 为每令牌美元）的
 * 模型换算成每百万令牌写入 input_price、output_price。读不到目录的接口跳过。返回更新的模型数。
 */
internal suspend fun LocalRepository.refreshModelPricing(): Int = withContext(Dispatchers.IO) {
    var updated = 0
    aiModelDao.listAll().filter { it.baseUrl.isNotBlank() }.groupBy { aiClient.endpoint(it, "/models") }.forEach { (url, rows) ->
        val request = Request.Builder().url(url).apply {
            rows[0].apiKey.takeIf { it.isNotBlank() }?.let { header("Authorization", "Bearer $it") }
        }.build()
        val catalog = runCatching {
            httpClient.newCall(request).execute().use { JsonParser.parseString(it.body!!.string()).asJsonObject.getAsJsonArray("data") }
        }.getOrNull() ?: return@forEach
        val prices = catalog.mapNotNull { item ->
            val o = item.asJsonObject
            val pricing = o.get("pricing")?.takeIf(JsonElement::isJsonObject)?.asJsonObject ?: return@mapNotNull null
            val input = pricing.get("prompt")?.asString?.toDoubleOrNull() ?: return@mapNotNull null
            val output = pricing.get("completion")?.asString?.toDoubleOrNull() ?: return@mapNotNull null
            o.get("id").asString to (input * 1_000_000 to output * 1_000_000)
        }.toMap()
        rows.forEach { row ->
            prices[row.model]?.let { (input, output) ->
                aiModelDao.upsert(row.copy(inputPrice = input, outputPrice = output))
                updated++
            }
        }
    }
    updated
}
