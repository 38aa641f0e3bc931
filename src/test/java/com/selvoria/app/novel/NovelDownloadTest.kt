/*
 * Runs the novel and comic slash commands against local NovelServer and ComicServer instances. It
 * checks both the reply text and the files the commands leave in the session's workspace. The init
 * block points the site and the two API preferences at those servers before any test runs. run
 * sends a parsed command through executeLocalSlashCommand and collects every progress card into
 * cards. Most tests check the last card, while some look back through all the cards for a step
 * seen only mid-run. The cancel test calls the jm-dl command directly inside a coroutine so that
 * it can be cancelled.
 */
package com.selvoria.app.novel

import com.selvoria.app.ServiceContainer
import com.selvoria.app.ai.AiFixture
import com.selvoria.app.data.local.LocalParsedCommand
import com.selvoria.app.data.local.LocalSlashCommands
import com.selvoria.app.data.local.LocalWorkspaceStorage
import com.selvoria.app.data.local.PREF_FANQIE_API_URL
import com.selvoria.app.data.local.PREF_JM_API_URL
import com.selvoria.app.data.local.Wenku8Site
import com.selvoria.app.data.local.db.LocalSessionEntity
import com.selvoria.app.data.local.executeLocalSlashCommand
import com.selvoria.app.data.model.ThinkingCard
import com.selvoria.stubs.ComicServer
import com.selvoria.stubs.NovelServer
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** The novel and comic slash commands against the site stand-ins, writing into the session's workspace. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class NovelDownloadTest {
    private val f = AiFixture()
    private val novel = NovelServer(0)
    /**
     * Port 0 on both servers lets each one bind a free port, which baseUrl() reports.
     */
    private val comic = ComicServer(0)
    /**
     * Every card update is kept in order, so a test can check intermediate steps as well as the
     * last one.
     */
    private val cards = mutableListOf<ThinkingCard>()

    init {
        Wenku8Site.baseUrl = novel.baseUrl()
        // commit writes the preferences synchronously, so both URLs are in place before the first
        // command reads them.
        ServiceContainer.appContext.getSharedPreferences("selvoria_prefs", 0).edit()
            .putString(PREF_FANQIE_API_URL, novel.baseUrl()).putString(PREF_JM_API_URL, comic.baseUrl()).commit()
    }

    @After
    fun close() {
        novel.close()
        comic.close()
        f.close()
    }

    /**
     * The !! on parse fails the test if the text is not a known command, and content!! requires a
     * text reply.
     */
    private suspend fun run(session: LocalSessionEntity, text: String): String =
        f.repo.executeLocalSlashCommand(session, f.model("m1", "gpt-test"), LocalParsedCommand.parse(text)!!, "cmd-1") { cards += it }.content!!

    /**
     * The per-session folder under filesDir where downloads land; !! fails the test if it cannot
     * be resolved.
     */
    private fun workspace(session: LocalSessionEntity) = LocalWorkspaceStorage.resolve(ServiceContainer.appContext.filesDir, session.id)!!

    @Test
    fun searchesByTitleAndAuthorThenDownloadsTheTextAsUtf8() = runBlocking {
        val s = f.session("s1")
        // A title search lists the id, the book title and the author on one line.
        assertTrue(run(s, "/novel 旅人").contains("1001 《星海旅人》 青木遥"))
        val byAuthor = run(s, "/novel-author 青木遥")
        assertTrue(byAuthor, byAuthor.contains("星海旅人") && byAuthor.contains("晨雾列车"))
        val reply = run(s, "/novel-dl 1001")
        assertTrue(reply, reply.contains("novels/星海旅人.txt"))
        val text = File(workspace(s), "novels/星海旅人.txt").readText(Charsets.UTF_8)
        // The file opens with the title and a CRLF-ended author line, and it holds the last
        // paragraph of chapter 3.
        assertTrue(text.startsWith("星海旅人\r\n作者：青木遥") && text.contains("《星海旅人》第3章的第5段。"))
        assertEquals("done", cards.last().status)
        // The TXT step is found running in some intermediate card, because by the last card it has
        // finished.
        assertTrue(cards.any { c -> c.steps.any { it.title == "下载 TXT" && it.status == "running" } })
    }

    @Test
    fun fanqieSearchAndDownloadThroughTheApi() = runBlocking {
        val s = f.session("s2")
        assertTrue(run(s, "/fanqie 书店").contains("7002 《雨夜书店》 林音"))
        run(s, "/fanqie-dl 7002")
        // readText decodes as UTF-8 when no charset is given.
        val text = File(workspace(s), "novels/雨夜书店.txt").readText()
        assertTrue(text.contains("第1章") && text.contains("《雨夜书店》第3章的第5段。"))
    }

    @Test
    fun jmAlbumBecomesAPdfWithOnePagePerImage() = runBlocking {
        val s = f.session("s3")
        // Album 350002: chapters 350002 (3 pages) and 350003 (4 pages), all scrambled.
        val reply = run(s, "/jm-dl 350002")
        // 3 + 4 chapter pages make 7.
        assertTrue(reply, reply.contains("7 页"))
        val pdf = File(workspace(s), "comics/JM350002_漫画350002.pdf")
        // ISO-8859-1 maps each byte to one char, so the binary PDF can be searched as text.
        val text = pdf.readBytes().toString(Charsets.ISO_8859_1)
        // The trailing space and slash leave out the /Type /Pages tree node, so only page objects
        // are counted.
        assertEquals(7, Regex("/Type /Page /").findAll(text).count())
        assertTrue(text.contains("/Count 7") && text.endsWith("%%EOF\n"))
        // The temporary .part file is gone once the finished PDF exists under its own name.
        assertFalse(File(workspace(s), "comics/JM350002.pdf.part").exists())
    }

    @Test
    fun cancellingAJmDownloadDeletesThePartialPdfAndReportsIt() = runBlocking {
        val s = f.session("s4")
        val model = f.model("m1", "gpt-test")
        // Completed by the first card that has a PDF-writing step; later calls to complete have no
        // effect.
        val firstPage = CompletableDeferred<Unit>()
        val job = async {
            // Runs the command itself inside async, so the job can be cancelled partway through
            // the download.
            LocalSlashCommands.commands["jm-dl"]!!.second.run(f.repo, s, model, LocalParsedCommand.parse("/jm-dl 350002")!!) { card ->
                cards += card
                if (card.steps.any { it.title == "写入 PDF" }) firstPage.complete(Unit)
            }
        }
        firstPage.await()
        // Partway through, the output exists only as the .part file.
        assertTrue(File(workspace(s), "comics/JM350002.pdf.part").exists())
        job.cancel()
        // join waits for the command's cleanup after cancellation before the files are checked.
        job.join()
        assertFalse(File(workspace(s), "comics/JM350002.pdf.part").exists())
        assertTrue(File(workspace(s), "comics").list()!!.none { it.endsWith(".pdf") })
        assertEquals("error", cards.last().status)
        // The final card reports the cancellation as an error, titled with the album's id.
        assertTrue(cards.last().title.startsWith("JM350002 下载已取消"))
    }
}
