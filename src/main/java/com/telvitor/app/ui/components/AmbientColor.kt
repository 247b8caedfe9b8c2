/*
 * Extracts an accent colour from a remote image for Compose: a url-keyed effect loads a 160-pixel
 * software bitmap through Coil on the IO dispatcher, runs Palette over it and writes the swatch
 * colour into a remembered state that is returned to the caller.
 */
package com.telvitor.app.ui.components

import android.graphics.drawable.BitmapDrawable
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.palette.graphics.Palette
import coil.Coil
import coil.request.ImageRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Composable
fun rememberAmbientColorFromUrl(url: String?): State<Color?> {
    val context = LocalContext.current
    val result = remember { mutableStateOf<Color?>(null) }

    LaunchedEffect(url) {
        // Reset before loading so a new url never shows the old image's colour; a null or blank
        // url leaves the value null.
        result.value = null
        if (url.isNullOrBlank()) return@LaunchedEffect

        result.value = withContext(Dispatchers.IO) {
            try {
                val request = ImageRequest.Builder(context)
                    .data(url)
                    .size(160)
                    .allowHardware(false)
                    .build()
                val drawable = Coil.imageLoader(context).execute(request).drawable as? BitmapDrawable
                val bitmap = drawable?.bitmap ?: return@withContext null
                val palette = Palette.from(bitmap).generate()
                // Tries vibrant, then dominant, then muted; any load failure or non-bitmap result
                // yields null.
                val swatch = palette.vibrantSwatch
                    ?: palette.dominantSwatch
                    ?: palette.mutedSwatch
                swatch?.let { Color(it.rgb) }
            } catch (e: Exception) {
                null
            }
        }
    }

    return result
}
