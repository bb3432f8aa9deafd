/*
 * Downloads an image from a URL string and decodes it into a Compose ImageBitmap, returning null
 * on any failure.
 */
package net.pellafen.redlessplay

import android.graphics.BitmapFactory
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import java.net.URL

internal class ChannelLogoBitmapLoader(
    private val iconUrl: String,
) {
    suspend fun load(): ImageBitmap? {
        // A malformed URL, connection error or timeout (5 seconds each for connect and read) ends
        // in null.
        val inputStream = try {
            URL(iconUrl).openConnection().apply {
                connectTimeout = 5_000
                readTimeout = 5_000
            }.getInputStream()
        } catch (e: Exception) {
            return null
        }
        return try {
            // use closes the stream even if decoding throws, and an undecodable stream gives null.
            inputStream.use { BitmapFactory.decodeStream(it)?.asImageBitmap() }
        } catch (e: Exception) {
            null
        }
    }
}
