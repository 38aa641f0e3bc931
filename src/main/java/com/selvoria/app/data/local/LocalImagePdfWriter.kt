/*
 * Streams a PDF made of JPEG pages straight to a file. The constructor writes the header. Each
 * addJpegPage call appends an image object, a content stream and a page object. finish then
 * appends the page tree, the catalog, the cross-reference table and the trailer. position counts
 * every byte written, so offsets can record where each object starts. Ids 1 and 2 are written only
 * once all page ids are known, so finish must follow the last page and come before close.
 */
package com.selvoria.app.data.local

import java.io.BufferedOutputStream
import java.io.Closeable
import java.io.File

/**
 * 把 JPEG 页逐页写成 PDF：每页与图同尺寸，JPEG 原样嵌入（DCTDecode，不再解码重编码），页面边下载边追加到
 * [file]；[finish] 写入页树、交叉引用表与文件尾。没有 finish 就关闭时留下的是不完整的文件（由调用方删除）。
 */
class LocalImagePdfWriter(file: File) : Closeable {
    private val out = BufferedOutputStream(file.outputStream())
    /**
     * Byte offset from the start of the file, kept by hand because the buffered stream does not
     * report it; the cross-reference table needs these exact offsets.
     */
    private var position = 0L
    private val offsets = mutableMapOf<Int, Long>()
    private val pageIds = mutableListOf<Int>()
    private var nextId = 3 // 1 为目录，2 为页树，finish 时写

    val pageCount: Int get() = pageIds.size

    init {
        write("%PDF-1.4\n%\u00e2\u00e3\u00cf\u00d3\n".toByteArray(Charsets.ISO_8859_1))
    }

    private fun write(bytes: ByteArray) {
        out.write(bytes)
        position += bytes.size
    }

    private fun writeObject(id: Int, dictionary: String, stream: ByteArray? = null) {
        offsets[id] = position
        write("$id 0 obj\n$dictionary\n".toByteArray(Charsets.ISO_8859_1))
        if (stream != null) {
            write("stream\n".toByteArray())
            write(stream)
            write("\nendstream\n".toByteArray())
        }
        write("endobj\n".toByteArray())
    }

    fun addJpegPage(bytes: ByteArray, width: Int, height: Int) {
        // Each page takes three consecutive ids: the first page gets 3, 4 and 5, and the second
        // gets 6, 7 and 8.
        val image = nextId++
        val content = nextId++
        val page = nextId++
        writeObject(image, "<< /Type /XObject /Subtype /Image /Width $width /Height $height /ColorSpace ${colorSpace(bytes)} " +
            "/BitsPerComponent 8 /Filter /DCTDecode /Length ${bytes.size} >>", bytes)
        // The cm matrix scales the image's unit square to width by height, so the image exactly
        // fills a MediaBox of the same size.
        val draw = "q $width 0 0 $height 0 0 cm /Im0 Do Q".toByteArray()
        writeObject(content, "<< /Length ${draw.size} >>", draw)
        writeObject(page, "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 $width $height] " +
            "/Resources << /XObject << /Im0 $image 0 R >> >> /Contents $content 0 R >>")
        pageIds += page
    }

    fun finish() {
        writeObject(2, "<< /Type /Pages /Kids [${pageIds.joinToString(" ") { "$it 0 R" }}] /Count ${pageIds.size} >>")
        writeObject(1, "<< /Type /Catalog /Pages 2 0 R >>")
        val xref = position
        // The subsection covers ids 0 to nextId-1, and every entry is a fixed 20-byte line;
        // getValue throws if an allocated id was never written.
        val table = StringBuilder("xref\n0 $nextId\n0000000000 65535 f \n")
        for (id in 1 until nextId) table.append(String.format("%010d 00000 n \n", offsets.getValue(id)))
        table.append("trailer\n<< /Size $nextId /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
        write(table.toString().toByteArray(Charsets.ISO_8859_1))
        out.flush()
    }

    override fun close() = out.close()

    /** JPEG 帧头（SOF0..SOF2）里的分量数：1 灰度、4 CMYK，其余按 RGB。 */
    private fun colorSpace(jpeg: ByteArray): String {
        var i = 2
        // Scanning starts after the two-byte SOI marker and hops from segment to segment using
        // each segment's big-endian length. It stops at any byte that is not 0xFF, and a frame
        // header that never appears falls back to RGB.
        while (i + 9 < jpeg.size && jpeg[i] == 0xFF.toByte()) {
            val marker = jpeg[i + 1].toInt() and 0xFF
            if (marker in 0xC0..0xC2) return when (jpeg[i + 9].toInt()) { 1 -> "/DeviceGray"; 4 -> "/DeviceCMYK"; else -> "/DeviceRGB" }
            i += 2 + ((jpeg[i + 2].toInt() and 0xFF) shl 8 or (jpeg[i + 3].toInt() and 0xFF))
        }
        return "/DeviceRGB"
    }
}
