/*
 * Renders TelvitorQrCode inside a Robolectric activity, draws the activity's window into a bitmap
 * and gives the pixels to ZXing's QR reader, which must decode APP_DOWNLOAD_URL. Native graphics
 * mode is needed so view.draw produces real pixels for the reader to scan.
 */
package com.telvitor.app.ui.components

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.unit.dp
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** The drawn QR code, with its rounded modules and centre mark, still reads back as the URL. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class QrCodeTest {
    @Test
    fun drawnQrCodeDecodesToItsContent() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent { TelvitorQrCode(APP_DOWNLOAD_URL, size = 240.dp) }
        // Composition and layout are posted to the main looper, so idling it first gives the decor
        // view a non-zero size; createBitmap would fail on a zero width.
        shadowOf(Looper.getMainLooper()).idle()
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        // RGBLuminanceSource turns the ARGB ints into grey levels, and HybridBinarizer thresholds
        // them into the black and white grid the reader scans.
        val image = BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels)))
        // TRY_HARDER asks ZXing to spend more effort, because the rounded modules and the centre
        // mark differ from plain square modules.
        val result = QRCodeReader().decode(image, mapOf(DecodeHintType.TRY_HARDER to true))
        assertEquals(APP_DOWNLOAD_URL, result.text)
    }
}
