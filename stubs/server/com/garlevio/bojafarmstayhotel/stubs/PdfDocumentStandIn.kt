// Stand-in for the native PDF writer behind android.graphics.pdf.PdfDocument, which Robolectric
// doesn't have (its native calls do nothing, so the document counts as closed). As a Robolectric
// shadow (@Config(shadows = [PdfDocumentStandIn::class])) it lets PdfDocument run its own code, keeps
// each page's canvas (Robolectric's canvas records the text drawn on it) and writes a real PDF:
// one page per page, the drawn texts at their places in Helvetica.
package com.garlevio.bojafarmstayhotel.stubs

import android.graphics.Canvas
import android.graphics.pdf.PdfDocument
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowCanvas
import org.robolectric.util.reflector.Direct
import org.robolectric.util.reflector.ForType
import org.robolectric.util.reflector.Reflector.reflector
import java.io.ByteArrayOutputStream
import java.io.OutputStream

@Implements(PdfDocument::class)
class PdfDocumentStandIn {
    @RealObject
    private lateinit var real: PdfDocument
    private val pages = mutableListOf<Pair<PdfDocument.PageInfo, Canvas>>()

    @Implementation
    fun nativeCreateDocument(): Long = 1L

    @Implementation
    fun nativeClose(document: Long) {}

    @Implementation
    fun nativeFinishPage(document: Long) {}

    @Implementation
    fun startPage(info: PdfDocument.PageInfo): PdfDocument.Page =
        reflector(DocumentReflector::class.java, real).startPage(info).also { pages += info to it.canvas }

    @Implementation
    fun nativeWriteTo(document: Long, out: OutputStream, chunk: ByteArray) {
        out.write(pdf())
    }

    private fun pdf(): ByteArray {
        val objects = mutableListOf("<< /Type /Catalog /Pages 2 0 R >>", "")
        val font = 3
        objects += "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"
        val kids = mutableListOf<Int>()
        for ((info, canvas) in pages) {
            val shadow = Shadow.extract<ShadowCanvas>(canvas)
            val text = StringBuilder()
            for (i in 0 until shadow.textHistoryCount) {
                val e = shadow.getDrawnTextEvent(i)
                val s = e.text.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")
                // Every text goes out in fixed 10-point Helvetica, and the paint's size, colour
                // and typeface are dropped, as are shapes and bitmaps. Android's PdfDocument, by
                // contrast, renders everything drawn on the page canvas into the PDF.
                text.append("BT /F1 10 Tf ${e.x} ${info.pageHeight - e.y} Td ($s) Tj ET\n")
            }
            objects += "<< /Length ${text.length} >>\nstream\n$text\nendstream"
            objects += "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 ${info.pageWidth} ${info.pageHeight}] " +
                "/Resources << /Font << /F1 $font 0 R >> >> /Contents ${objects.size} 0 R >>"
            kids += objects.size
        }
        objects[1] = "<< /Type /Pages /Kids [${kids.joinToString(" ") { "$it 0 R" }}] /Count ${kids.size} >>"
        val out = ByteArrayOutputStream()
        out.write("%PDF-1.4\n".toByteArray())
        val offsets = objects.mapIndexed { i, o ->
            out.size().also { out.write("${i + 1} 0 obj\n$o\nendobj\n".toByteArray(Charsets.ISO_8859_1)) }
        }
        val xref = out.size()
        out.write("xref\n0 ${objects.size + 1}\n0000000000 65535 f \n".toByteArray())
        offsets.forEach { out.write("%010d 00000 n \n".format(it).toByteArray()) }
        out.write("trailer\n<< /Size ${objects.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n".toByteArray())
        return out.toByteArray()
    }

    companion object {
        @JvmStatic
        @Implementation
        fun nativeStartPage(document: Long, width: Int, height: Int, left: Int, top: Int, right: Int, bottom: Int): Long = 1L
    }

    @ForType(PdfDocument::class)
    interface DocumentReflector {
        @Direct
        fun startPage(info: PdfDocument.PageInfo): PdfDocument.Page
    }
}
