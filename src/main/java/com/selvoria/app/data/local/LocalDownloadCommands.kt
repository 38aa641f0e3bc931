/*
 * Registers the novel and comic commands into LocalSlashCommands and runs each one as an extension
 * on a per-run Task. Task bundles the repository, session and parsed command with a progress
 * reporter, a progress counter, the cookie and user-agent reads, and the session workspace
 * folders. Every body goes through cancellable on Dispatchers.IO. It reports a running step, does
 * its network work, writes its result into novels/ or comics/, reports a finished card, and
 * returns the reply text that executeLocalSlashCommand stores. These commands exist only after
 * register has run.
 */
package com.selvoria.app.data.local

import com.selvoria.app.data.local.db.LocalSessionEntity
import com.selvoria.app.data.model.ThinkingCard
import com.selvoria.app.data.model.ThinkingStep
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.withContext
import java.io.File
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.cancellation.CancellationException

/**
 * 小说与漫画的斜杠命令：wenku8（/novel、/novel-author、/novel-info、/novel-hot、/novel-random、/novel-dl）、
 * 番茄（/fanqie、/fanqie-dl）、禁漫（/jm、/jm-rank、/jm-dl）。结果文件写进会话工作区的 novels/ 与 comics/；
 * 进度以卡片上报，取消（协程取消或聊天页的停止）时上报「任务已取消」，漫画下载删掉未写完的 PDF。
 */
object LocalDownloadCommands {
    fun register() {
        // Wraps a Task-receiver body as a LocalSlashCommand and ignores the model argument. Each
        // run gets a new Task, so counters start at zero.
        fun add(name: String, description: String, body: suspend Task.() -> String) =
            LocalSlashCommands.register(name, description) { repository, session, _, command, card ->
                Task(repository, session, command, card).body()
            }
        // Help lists these in this order, after /help, and a second register call replaces the
        // entries in place.
        add("novel", "按书名搜索 wenku8 轻小说：/novel 书名") { novelSearch(byAuthor = false) }
        add("novel-author", "按作者搜索 wenku8 轻小说：/novel-author 作者") { novelSearch(byAuthor = true) }
        add("novel-info", "wenku8 书籍详情：/novel-info 书号") { novelInfo() }
        add("novel-hot", "wenku8 热门榜：/novel-hot [day|week|month|total]") { novelHot() }
        add("novel-random", "从 wenku8 热门榜随机推荐一本") { novelRandom() }
        add("novel-dl", "下载 wenku8 小说全文 TXT：/novel-dl 书号") { novelDownload() }
        add("fanqie", "搜索番茄小说：/fanqie 书名") { fanqieSearch() }
        add("fanqie-dl", "下载番茄小说全文：/fanqie-dl 书号") { fanqieDownload() }
        add("jm", "禁漫本子详情：/jm 本子号") { jmInfo() }
        add("jm-rank", "禁漫排行（带封面）：/jm-rank [day|week|month|all]") { jmRank() }
        add("jm-dl", "下载禁漫本子为 PDF：/jm-dl 本子号") { jmDownload() }
    }

    /** 一次命令执行：进度卡片、进度计数与工作区。 */
    class Task(
        val repository: LocalRepository,
        val session: LocalSessionEntity,
        val command: com.selvoria.app.data.local.LocalParsedCommand,
        card: suspend (ThinkingCard) -> Unit,
    ) {
        /**
         * Shared by report and by the JM helpers, which both raise it with maxOf, so the shown
         * percentage never goes backwards.
         */
        val progress = AtomicInteger(0)
        /**
         * Looks up the session's generation controller on every update; when there is no
         * controller, the task is never treated as stopped.
         */
        val reporter = LocalCommandProgressReporter("command-${session.id}", { repository.generationControllers[session.id]?.isStopped() == true }, card)
        /**
         * Both getters read from the repository again on each access.
         */
        val cookie get() = repository.readWenku8Cookie()
        val userAgent get() = repository.readWenku8UserAgent()

        /**
         * A blank argument throws, and executeLocalSlashCommand turns that into a reply showing
         * the usage string.
         */
        fun arg(usage: String): String = command.argText.ifBlank { throw IllegalArgumentException("用法：$usage") }

        fun dir(name: String): File {
            // Throws when there is no app context or the workspace cannot be resolved, so the
            // command fails before writing anything.
            val workspace = repository.appContext?.filesDir?.let { LocalWorkspaceStorage.resolve(it, session.id) }
                ?: throw IllegalStateException("会话工作区不可用")
            // mkdirs on every call creates the folder if missing and leaves an existing one alone.
            return File(workspace, name).apply { mkdirs() }
        }

        suspend fun report(text: String, percent: Int, vararg steps: ThinkingStep, finished: Boolean = false) {
            // Raises the counter only when percent is higher. For example, after cover reports
            // reach 31, a report of 12 still shows 31.
            progress.updateAndGet { maxOf(it, percent) }
            // finished sets both flags, so the final card skips the stopped check and closes the
            // card.
            reporter.update(text, progress.get(), steps.toList(), clearTools = finished, completeThinking = finished)
        }

        /** 运行 [block]；被取消时先（不可取消地）跑 [onCancel] 再把取消传下去。 */
        suspend fun <T> cancellable(onCancel: suspend () -> Unit, block: suspend () -> T): T = try {
            // The block runs on the IO dispatcher; only cancellation is caught, and other errors
            // pass through unchanged.
            withContext(Dispatchers.IO) { block() }
        } catch (e: CancellationException) {
            // NonCancellable lets the suspending cancel report run even though this coroutine is
            // already cancelled.
            withContext(NonCancellable) { onCancel() }
            // Rethrown so cancellation still reaches executeLocalSlashCommand.
            throw e
        }
    }

    /**
     * Runs of path-unsafe characters or whitespace collapse into one underscore, and the result is
     * cut to 60 characters. For example, a/b c becomes a_b_c.
     */
    private fun safeName(name: String) = name.replace(Regex("""[\\/:*?"<>|\s]+"""), "_").take(60)

    /**
     * Builds a numbered HTML list linking each book's url, with its author and id.
     */
    private fun bookListHtml(title: String, books: List<LocalNovelBook>) =
        "<html><meta charset=\"utf-8\"><h1>$title</h1><ol>" +
            books.joinToString("") { "<li><a href=\"${it.url}\">${it.title}</a> ${it.author}（${it.id}）</li>" } + "</ol></html>"

    /**
     * trim removes trailing blank lines when the intro is empty.
     */
    private fun bookText(book: LocalNovelBook) = "《${book.title}》\n作者：${book.author}\n书号：${book.id}\n${book.url}\n\n${book.intro}".trim()

    private suspend fun Task.novelSearch(byAuthor: Boolean): String {
        val term = arg(if (byAuthor) "/novel-author 作者" else "/novel 书名")
        // The cancel handler is passed first so it can report even if the block never reaches its
        // first report.
        return cancellable({ cancelLocalNovelSearchProgress(reporter, progress) }) {
            report("搜索轻小说「$term」", 10, ThinkingStep("knowledge", "搜索 wenku8", "running", term))
            val books = searchLocalNovelWeb(repository, term, byAuthor, cookie, userAgent)
            val file = "搜索_${safeName(term)}.html"
            // The result page is written whether or not any book matched.
            saveLocalNovelSearchHtml(dir("novels"), file, bookListHtml("搜索：$term", books))
            report("搜索轻小说「$term」", 100, ThinkingStep("knowledge", "搜索 wenku8", "done", "${books.size} 本"),
                ThinkingStep("file", "保存结果", "done", "novels/$file"), finished = true)
            if (books.isEmpty()) "没有找到「$term」"
            else books.joinToString("\n", "找到 ${books.size} 本（/novel-dl 书号 下载）：\n") { "${it.id} 《${it.title}》 ${it.author}" }
        }
    }

    private suspend fun Task.novelInfo(): String {
        val id = arg("/novel-info 书号")
        return cancellable({ reportInfoNovelCancelled(reporter, progress) }) {
            report("获取详情", 20, ThinkingStep("knowledge", "读取书籍详情", "running", id))
            // Only the id is known here; the rest of this command uses the book returned by the
            // detail fetch.
            val book = fetchLocalNovelDetail(repository, LocalNovelBook(id, id, "", "", "wenku8"), cookie, userAgent)
            writeInfoNovelText(dir("novels"), "详情_$id.txt", bookText(book))
            report("获取详情", 100, ThinkingStep("knowledge", "读取书籍详情", "done", book.title), finished = true)
            bookText(book)
        }
    }

    private suspend fun Task.novelHot(): String {
        // A missing argument is passed to parse as null.
        val period = LocalNovelRankingPeriod.parse(command.args.firstOrNull())
        return cancellable({ reportHotNovelCancelled(reporter, period, progress) }) {
            report("获取${period.displayName}", 20, ThinkingStep("knowledge", period.displayName, "running"))
            // Requests 20 entries for the chosen period.
            val books = fetchHotNovelEntries(repository, period, cookie, userAgent, 20)
            val file = "${period.displayName}.html"
            writeHotNovelText(dir("novels"), file, bookListHtml(period.displayName, books))
            report("获取${period.displayName}", 100, ThinkingStep("knowledge", period.displayName, "done", "${books.size} 本"),
                ThinkingStep("file", "保存榜单", "done", "novels/$file"), finished = true)
            // withIndex numbers the lines from 1.
            books.withIndex().joinToString("\n", "${period.displayName}：\n") { (i, b) -> "${i + 1}. ${b.id} 《${b.title}》 ${b.author}" }
        }
    }

    private suspend fun Task.novelRandom(): String =
        cancellable({ reportRandomNovelCancelled(reporter, progress) }) {
            report("随机推荐", 20, ThinkingStep("knowledge", "从热门榜抽取", "running"))
            // Two fetches in a row: first a random pick, then its full detail.
            val book = fetchNovelBookDetail(repository, fetchRandomNovel(repository, cookie, userAgent), cookie, userAgent)
            writeRandomNovelText(dir("novels"), "推荐_${book.id}.txt", bookText(book))
            report("随机推荐", 100, ThinkingStep("knowledge", "从热门榜抽取", "done", book.title), finished = true)
            "随机推荐：\n" + bookText(book)
        }

    private suspend fun Task.novelDownload(): String {
        val id = arg("/novel-dl 书号")
        return cancellable({ cancelLocalNovelResProgress(reporter, progress) }) {
            report("下载小说 $id", 10, ThinkingStep("knowledge", "读取书籍详情", "running", id))
            val book = fetchLocalNovelDetail(repository, LocalNovelBook(id, id, "", "", "wenku8"), cookie, userAgent)
            report("下载《${book.title}》", 30, ThinkingStep("knowledge", "读取书籍详情", "done", book.title), ThinkingStep("file", "下载 TXT", "running"))
            // A null download becomes a failure reply naming the book.
            val bytes = downloadLocalNovelResBytes(repository, id, cookie, userAgent) ?: throw IllegalStateException("下载失败：《${book.title}》")
            val file = "${safeName(book.title)}.txt"
            // The reply below reads the size of novels/file, so this call must create that file.
            decodeGbkNovelText(bytes, dir("novels"), file)
            report("下载《${book.title}》", 100, ThinkingStep("knowledge", "读取书籍详情", "done", book.title),
                ThinkingStep("file", "下载 TXT", "done", "novels/$file"), finished = true)
            "已下载《${book.title}》（${book.author}）到工作区 novels/$file（${repository.formatLocalFileSize(File(dir("novels"), file).length())}）"
        }
    }

    private suspend fun Task.fanqieSearch(): String {
        val term = arg("/fanqie 书名")
        return cancellable({ cancelLocalNovelSearchProgress(reporter, progress) }) {
            report("搜索番茄小说「$term」", 10, ThinkingStep("knowledge", "搜索番茄", "running", term))
            // Unlike the novel search, this one uses no cookie and writes no file.
            val books = searchLocalNovelApi(repository, term)
            report("搜索番茄小说「$term」", 100, ThinkingStep("knowledge", "搜索番茄", "done", "${books.size} 本"), finished = true)
            if (books.isEmpty()) "没有找到「$term」"
            else books.joinToString("\n", "找到 ${books.size} 本（/fanqie-dl 书号 下载）：\n") { "${it.bookId} 《${it.title}》 ${it.author}" }
        }
    }

    private suspend fun Task.fanqieDownload(): String {
        val id = arg("/fanqie-dl 书号")
        return cancellable({ cancelLocalNovelResProgress(reporter, progress) }) {
            report("下载番茄小说 $id", 10, ThinkingStep("knowledge", "读取书籍信息", "running", id))
            // Book info is resolved first, so the title is known for the file name and the
            // progress text.
            val book = resolveApiBook(repository, LocalNovelApiBook(id, id))
            report("下载《${book.title}》", 30, ThinkingStep("knowledge", "读取书籍信息", "done", book.title), ThinkingStep("file", "下载正文", "running"))
            val file = "${safeName(book.title)}.txt"
            // A header with title and author is put before the downloaded content.
            saveLocalNovelSelectText(dir("novels"), file, "《${book.title}》\n作者：${book.author}\n\n" + downloadApiBookContent(repository, LocalNovelApiBook(id, book.title)))
            report("下载《${book.title}》", 100, ThinkingStep("knowledge", "读取书籍信息", "done", book.title),
                ThinkingStep("file", "下载正文", "done", "novels/$file"), finished = true)
            "已下载《${book.title}》（${book.author}）到工作区 novels/$file"
        }
    }

    private suspend fun Task.jmInfo(): String {
        // Strips a leading JM, then a leading jm. For example, JM12345 becomes 12345, while a
        // mixed-case prefix such as Jm stays.
        val request = LocalJmDownloadRequest(arg("/jm 本子号").removePrefix("JM").removePrefix("jm"))
        // No file is passed because this command writes none.
        return cancellable({ cancelLocalJmDownload(reporter, request, progress, null) }) {
            report("读取 JM${request.albumId}", 20, ThinkingStep("knowledge", "获取漫画信息", "running"))
            val album = repository.fetchLocalJmAlbum(request)
            report("读取 JM${request.albumId}", 100, ThinkingStep("knowledge", "获取漫画信息", "done", "${album.chapters.size} 章"), finished = true)
            "JM${album.id}《${album.title}》\n作者：${album.author}\n章节（${album.chapters.size}）：\n" +
                album.chapters.joinToString("\n") { "- ${it.id} ${it.title}" }
        }
    }

    private suspend fun Task.jmRank(): String {
        val period = LocalJmRankingPeriod.parse(command.args.firstOrNull())
        return cancellable({ cancelLocalJmRanking(reporter, period, progress) }) {
            // Reports 5 before the ranking fetch and 12 after it; cover downloads then fill 12 to
            // 90.
            report("JM ${period.displayName}", 5, ThinkingStep("knowledge", "获取排行榜数据", "running"))
            val entries = repository.fetchLocalJmRanking(period)
            report("JM ${period.displayName}", 12, ThinkingStep("knowledge", "获取排行榜数据", "done", "${entries.size} 条"))
            // At most four covers download at once. The counters are new for this run, and the
            // Task's progress counter is shared, so cover reports and report agree.
            val covers = fetchLocalJmRankingCovers(entries, Semaphore(4), AtomicInteger(), AtomicInteger(), repository, progress, reporter)
            val file = "JM_${period.displayName}.html"
            writeLocalJmRankingText(dir("comics"), file, "<html><meta charset=\"utf-8\"><h1>JM ${period.displayName}</h1>" +
                entries.joinToString("") { e -> "<div><img src=\"${covers[e.id].orEmpty()}\" width=\"150\"><p>JM${e.id}《${e.title}》${e.author}</p></div>" } + "</html>")
            report("JM ${period.displayName}", 100, ThinkingStep("knowledge", "获取排行榜数据", "done", "${entries.size} 条"),
                ThinkingStep("file", "生成榜单", "done", "comics/$file"), finished = true)
            entries.withIndex().joinToString("\n", "JM ${period.displayName}（封面见工作区 comics/$file）：\n") { (i, e) -> "${i + 1}. JM${e.id}《${e.title}》 ${e.author}" }
        }
    }

    private suspend fun Task.jmDownload(): String {
        // Uses the same prefix stripping as /jm.
        val request = LocalJmDownloadRequest(arg("/jm-dl 本子号").removePrefix("JM").removePrefix("jm"))
        val comics = dir("comics")
        // Defined outside the block, so the cancel handler can receive the same partial file.
        val partial = File(comics, "JM${request.albumId}.pdf.part")
        return cancellable({ cancelLocalJmDownload(reporter, request, progress, partial) }) {
            try {
                report("下载 JM${request.albumId}", 2, ThinkingStep("knowledge", "获取漫画信息", "running"))
                val album = repository.fetchLocalJmAlbum(request)
                report("下载《${album.title}》", 6, ThinkingStep("knowledge", "获取漫画信息", "done", "${album.chapters.size} 章"))
                // coroutineScope gives the chapter fetches their own scope, so one failed chapter
                // cancels only the other chapters.
                val photos = coroutineScope { fetchLocalJmAlbumPhotos(album, Semaphore(4), AtomicInteger(), repository, progress, reporter) }
                val scrambleId = repository.fetchLocalJmScrambleId(album, photos)
                // The page count is the sum of image files over all chapters.
                val totalPages = photos.sumOf { it.imageFiles.size }
                writeLocalJmPdf(partial, photos, comics, repository, album, scrambleId, totalPages, progress, reporter)
                // Any PDF with the final name is deleted before the partial file is renamed onto
                // it.
                val pdf = File(comics, "JM${album.id}_${safeName(album.title)}.pdf").also { it.delete(); partial.renameTo(it) }
                report("下载《${album.title}》", 100, ThinkingStep("file", "写入 PDF", "done", "comics/${pdf.name}"), finished = true)
                "已下载 JM${album.id}《${album.title}》：${totalPages} 页，保存为工作区 comics/${pdf.name}（${repository.formatLocalFileSize(pdf.length())}）"
            } catch (e: Exception) {
                // 失败（含空间不足）也不留半个文件；取消由外层删除并上报。
                if (e !is CancellationException) partial.delete()
                // Rethrown so executeLocalSlashCommand turns the error into a failed reply.
                throw e
            }
        }
    }
}
