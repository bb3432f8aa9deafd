package net.pellafen.redlessplay

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * A channel's logo, loaded off the main thread. Until it is there, or when it can't be had, a red
 * square with the name's first letter stands in.
 */
@Composable
internal fun ChannelLogo(icon: String, name: String) {
    val logo by produceState<ImageBitmap?>(null, icon) {
        value = withContext(Dispatchers.IO) { ChannelLogoBitmapLoader(icon).load() }
    }
    val modifier = Modifier.size(28.dp).clip(RoundedCornerShape(4.dp))
    logo?.let { Image(it, contentDescription = name, modifier = modifier) }
        ?: Box(modifier.background(Color(0xFF5A1B20)), contentAlignment = Alignment.Center) {
            Text(name.take(1), color = Color.White, fontSize = 12.sp)
        }
}
