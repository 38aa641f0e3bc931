/*
 * Provides two book sources. The first scrapes GBK-encoded HTML with regexes and sends the
 * caller's cookie and user agent on every request. The second reads a JSON API through api. Both
 * base URLs are re-read on each call and their trailing slashes are trimmed. Any non-2xx response
 * throws IOException. Search and ranking pages share one list format, which parseBookList turns
 * into books whose URLs point at their detail pages.
 */
package com.selvoria.app.data.local

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException
import java.net.URLEncoder
import java.nio.charset.Charset

/**
 * 小说站点客户端：wenku8（GBK 网页，需要登录 Cookie 与登录时的 User-Agent）与番茄小说 API（JSON）。
 * 两个根地址来自设置（[wenku8BaseUrl]、[fanqieBaseUrl]），每次请求时读取。
 */
class LocalNovelClient(
    private val http: OkHttpClient,
    private val wenku8BaseUrl: () -> String,
    private val fanqieBaseUrl: () -> String,
) {
    /**
     * The HTML pages and their search terms are GBK-encoded, so decoding them as UTF-8 would
     * garble the Chinese text.
     */
    private val gbk = Charset.forName("GBK")

    private fun get(url: String, cookie: String = "", userAgent: String = ""): ByteArray {
        val request = Request.Builder().url(url).apply {
            // Blank values leave the header off, so the client's defaults apply.
            if (cookie.isNotBlank()) header("Cookie", cookie)
            if (userAgent.isNotBlank()) header("User-Agent", userAgent)
        }.build()
        http.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code}：$url")
            return response.body!!.bytes()
        }
    }

    private fun wenku8Page(path: String, cookie: String, userAgent: String): String =
        String(get(wenku8BaseUrl().trimEnd('/') + path, cookie, userAgent), gbk)

    /** 书目列表页（搜索结果与排行榜同一格式）：`<a href=".../book/ID.htm" title="书名">` 加一行「作者:xxx/分类:…」。 */
    private fun parseBookList(html: String): List<LocalNovelBook> =
        BOOK_ENTRY.findAll(html).map { m ->
            val id = m.groupValues[1]
            // Group 1 is the numeric id, group 2 the title attribute and group 3 the author text
            // before the next slash or tag.
            LocalNovelBook(id, m.groupValues[2].trim(), m.groupValues[3].trim(), "${wenku8BaseUrl().trimEnd('/')}/book/$id.htm", "wenku8")
        }.toList()

    /** 按书名（type = "articlename"）或作者（"author"）搜索；搜索词按 GBK 编码。 */
    fun searchBooks(term: String, type: String, cookie: String, userAgent: String): List<LocalNovelBook> =
        parseBookList(wenku8Page("/modules/article/search.php?searchtype=$type&searchkey=${URLEncoder.encode(term, "GBK")}", cookie, userAgent))

    /** 书的详情页；页面里找不到书名时为 null。 */
    fun fetchBookDetail(id: String, cookie: String, userAgent: String): LocalNovelBook? {
        val html = wenku8Page("/book/$id.htm", cookie, userAgent)
        // If the title pattern is absent, the method returns null, whatever else the page holds.
        val title = DETAIL_TITLE.find(html)?.groupValues?.get(1)?.trim() ?: return null
        return LocalNovelBook(
            id, title, DETAIL_AUTHOR.find(html)?.groupValues?.get(1)?.trim().orEmpty(),
            "${wenku8BaseUrl().trimEnd('/')}/book/$id.htm", "wenku8",
            DETAIL_INTRO.find(html)?.groupValues?.get(1)?.replace(Regex("<br\\s*/?>"), "\n")?.trim().orEmpty(),
        )
    }

    fun fetchHotNovels(period: LocalNovelRankingPeriod, cookie: String, userAgent: String, limit: Int): List<LocalNovelBook> =
        parseBookList(wenku8Page("/modules/article/toplist.php?sort=${period.sort}", cookie, userAgent)).take(limit)

    fun fetchRandomFromHot(cookie: String, userAgent: String): LocalNovelBook =
        fetchHotNovels(LocalNovelRankingPeriod.TOTAL, cookie, userAgent, 100).randomOrNull() ?: throw IOException("排行榜为空")

    /** 整本 TXT（GBK 编码的原始字节）。 */
    fun downloadWenku8Txt(articleId: String, cookie: String, userAgent: String): ByteArray =
        get("${wenku8BaseUrl().trimEnd('/')}/modules/article/txtarticle.php?id=$articleId", cookie, userAgent)

    private fun api(path: String, vararg query: Pair<String, String>): JsonObject {
        val url = (fanqieBaseUrl().trimEnd('/') + path).toHttpUrl().newBuilder()
            .apply { query.forEach { addQueryParameter(it.first, it.second) } }.build()
        return JsonParser.parseString(String(get(url.toString()), Charsets.UTF_8)).asJsonObject
    }

    private fun JsonObject.str(key: String) = get(key)?.takeUnless { it.isJsonNull }?.asString.orEmpty()

    fun findFromApi(term: String): List<LocalNovelApiBook> =
        api("/api/search", "query" to term).getAsJsonArray("data").map { it.asJsonObject }
            .map { LocalNovelApiBook(it.str("book_id"), it.str("book_name"), it.str("author")) }

    fun fetchApiBookInfo(bookId: String): LocalNovelBook? {
        // Returns null when data is missing or is not an object.
        val data = api("/api/detail", "book_id" to bookId).get("data")?.takeIf { it.isJsonObject }?.asJsonObject ?: return null
        return LocalNovelBook(bookId, data.str("book_name"), data.str("author"), "https://fanqienovel.com/page/$bookId", "fanqie", data.str("abstract"))
    }

    /** 全书正文：按目录逐章取内容，章名作小标题。 */
    fun downloadApiBook(bookId: String): String =
        api("/api/directory", "book_id" to bookId).getAsJsonArray("data").map { it.asJsonObject }.joinToString("\n\n") { item ->
            item.str("title") + "\n\n" + api("/api/content", "item_id" to item.str("item_id")).getAsJsonObject("data").str("content")
        }

    private companion object {
        /**
         * The lazy middle part reaches the first 作者: after each link, so every entry takes the
         * author line that follows it.
         */
        val BOOK_ENTRY = Regex("""<a href="[^"]*/book/(\d+)\.htm" title="([^"]*)">[\s\S]*?作者:([^/<]*)""")
        val DETAIL_TITLE = Regex("""<span style="font-size:16px; font-weight: bold; line-height: 150%"><b>([^<]+)</b>""")
        val DETAIL_AUTHOR = Regex("""小说作者：([^<]+)""")
        val DETAIL_INTRO = Regex("""内容简介：</span><br\s*/?><span style="font-size:14px;">([\s\S]*?)</span>""")
    }
}
