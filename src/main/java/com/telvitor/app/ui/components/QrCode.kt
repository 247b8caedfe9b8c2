/*
 * Builds a branded, scannable QR code in Compose. The content string is encoded into a ZXing byte
 * matrix at error-correction level H. That matrix is then painted on a Canvas with a two-module
 * quiet margin. The Canvas draws rounded body modules and leaves out the three finder corners and
 * a central square. It then paints stylized eyes in place of the finders. A filled circle with a
 * letter is laid over the center, on top of the skipped square. The Canvas and the overlay share
 * one size, so the circle sits centered on the matrix.
 */
package com.telvitor.app.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import com.google.zxing.qrcode.encoder.ByteMatrix
import com.google.zxing.qrcode.encoder.Encoder

/** URL para download/instalação do APK. */
const val APP_DOWNLOAD_URL =
    "https://files.example/downloads/app.apk"

/**
 * QR code gerado localmente (ZXing) com estética Telvitor:
 * módulos do corpo arredondados, olhos (finder patterns) com anel+centro estilizados,
 * cores escuras sobre fundo claro — um QR escaneável, de marca. A margem de silêncio
 * é acrescentada no desenho, ao redor da matriz gerada pelo encode.
 */
@Composable
fun TelvitorQrCode(
    content: String,
    modifier: Modifier = Modifier,
    size: Dp = 176.dp,
    foreground: Color = Color.Black,
    background: Color = Color.White,
) {
    // Keyed only on content, so changing size or colors redraws without re-encoding.
    val matrix = remember(content) { generateQrMatrix(content) }
    Box(modifier.size(size), contentAlignment = Alignment.Center) {
        // The Canvas fills the same square as the Box, so the centered circle at 26% of the side
        // lands over the skipped central modules.
        Canvas(Modifier.size(size)) { drawStyledQrCode(matrix, foreground, background) }
        // Miolo com a marca (nível H tolera sobrepor uma área central).
        Box(Modifier.size(size * 0.26f).background(foreground, CircleShape), contentAlignment = Alignment.Center) {
            androidx.compose.material3.Text(
                "P", color = background, fontSize = (size.value * 0.15f).sp,
                fontStyle = androidx.compose.ui.text.font.FontStyle.Italic,
                fontWeight = androidx.compose.ui.text.font.FontWeight.Black,
            )
        }
    }
}

private fun generateQrMatrix(content: String): ByteMatrix {
    // The UTF-8 hint lets non-ASCII content be encoded rather than forced into the encoder's
    // default charset.
    val hints = mapOf(EncodeHintType.CHARACTER_SET to "UTF-8")
    // ECC alto (~30% recuperável) garante robustez mesmo com o miolo sobreposto e a estilização.
    return Encoder.encode(content, ErrorCorrectionLevel.H, hints).matrix
}

/**
 * Only size.width is used for the cell size, so the canvas is assumed square. A 25-module matrix
 * plus the margin gives 29 columns, and cell = width / 29.
 */
private fun DrawScope.drawStyledQrCode(matrix: ByteMatrix, fg: Color, bg: Color) {
    val quiet = 2                                  // margem de silêncio
    val modules = matrix.width + quiet * 2
    val cell = size.width / modules
    drawRect(bg)

    fun inFinder(x: Int, y: Int): Boolean {
        val o = 7
        val w = matrix.width
        // Matrices are square, so width serves both axes. Only the top-left, top-right and
        // bottom-left corners hold finders.
        return (x < o && y < o) || (x >= w - o && y < o) || (x < o && y >= w - o)
    }
    // For width 25, 25 × 0.28 gives 7, so logoFrom = (25 − 7) / 2 = 9 and logoTo = 16. Modules 9
    // through 15 on both axes are left blank.
    val logoFrom = ((matrix.width * 0.28f).toInt()).let { (matrix.width - it) / 2 }
    val logoTo = logoFrom + (matrix.width * 0.28f).toInt()
    fun inLogo(x: Int, y: Int) = x in logoFrom until logoTo && y in logoFrom until logoTo

    // Body modules get corners rounded at 35% of a cell.
    val r = cell * 0.35f
    for (y in 0 until matrix.width) for (x in 0 until matrix.width) {
        // Only the value 1 marks a dark module; anything else is left as background.
        if (matrix.get(x, y).toInt() != 1) continue
        if (inFinder(x, y) || inLogo(x, y)) continue
        drawRoundRect(fg, topLeft = offsetOf(quiet, cell, x, y), size = Size(cell, cell), cornerRadius = CornerRadius(r))
    }
    // Olhos estilizados: anel 7×7 arredondado + centro 3×3.
    listOf(0 to 0, matrix.width - 7 to 0, 0 to matrix.width - 7).forEach { (ox, oy) ->
        drawRoundRect(fg, offsetOf(quiet, cell, ox, oy), Size(7 * cell, 7 * cell), CornerRadius(7 * cell * 0.28f))
        // Order matters here. The background square, inset by one module, carves the 7×7 block
        // into a ring, and the 3×3 center is then painted on top.
        drawRoundRect(bg, offsetOf(quiet, cell, ox + 1, oy + 1), Size(5 * cell, 5 * cell), CornerRadius(5 * cell * 0.32f))
        drawRoundRect(fg, offsetOf(quiet, cell, ox + 2, oy + 2), Size(3 * cell, 3 * cell), CornerRadius(3 * cell * 0.32f))
    }
}

/**
 * Adds the quiet margin before scaling, so matrix (0,0) lands two cells in from the edge.
 */
private fun offsetOf(quiet: Int, cell: Float, x: Int, y: Int) =
    androidx.compose.ui.geometry.Offset((x + quiet) * cell, (y + quiet) * cell)
