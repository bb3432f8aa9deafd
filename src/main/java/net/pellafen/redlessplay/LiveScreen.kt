package net.pellafen.redlessplay

import android.app.Activity
import android.content.pm.ActivityInfo
import android.view.SurfaceView
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer

/**
 * Full-screen playback of the active channel, with the selector overlay. TV remotes drive it by
 * keys, phones by swipes (zap) and taps (selector).
 */
@Composable
internal fun LiveScreen(state: LiveTvState, channel: LiveChannel, isTv: Boolean) {
    val context = LocalContext.current
    val activity = context as? Activity
    val mainActivity = activity as? MainActivity
    val player = remember {
        ExoPlayer.Builder(context).build().apply {
            addListener(TrackSelectionListener(this))
            playWhenReady = true
        }
    }
    val playbackError = remember { mutableStateOf("") }
    DisposableEffect(player) {
        val listener = LivePlayerListener(playbackError)
        player.addListener(listener)
        LivePlayerDisposable(player, listener)
    }
    LaunchedEffect(channel) {
        player.setMediaItem(MediaItem.fromUri(PanelClient.streamUrl(state.username, state.password, channel.id)))
        player.prepare()
    }
    val lifecycleOwner = LocalLifecycleOwner.current
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_STOP && activity?.isInPictureInPictureMode != true) player.pause()
            if (event == Lifecycle.Event.ON_START) player.play()
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        LiveObserverDisposable(lifecycleOwner, observer)
    }
    DisposableEffect(activity) {
        mainActivity?.livePlayerActive = true
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        activity?.window?.let { window ->
            WindowCompat.setDecorFitsSystemWindows(window, false)
            WindowCompat.getInsetsController(window, window.decorView).hide(WindowInsetsCompat.Type.systemBars())
        }
        ActivityRestoreEffect(mainActivity, activity)
    }
    val focusRequester = remember { FocusRequester() }
    val dragDistance = remember { mutableStateOf(0f) }
    val gestures = if (isTv) Modifier else Modifier
        .pointerInput(state) { SwipeDragHandler(dragDistance, { state.zap(1, isTv) }, { state.zap(-1, isTv) }).handle(this) }
        .pointerInput(state) { detectTapGestures { state.openSelector() } }
    Box(
        Modifier.fillMaxSize().background(Color.Black).then(gestures)
            .focusRequester(focusRequester).onKeyEvent(state.keyHandler(isTv)).focusable(),
    ) {
        AndroidView({ SurfaceView(it).also(player::setVideoSurfaceView) }, Modifier.fillMaxSize())
        if (mainActivity?.pipModeActive != true) {
            if (playbackError.value.isNotEmpty()) {
                Text(stringResource(R.string.playback_error, playbackError.value), Modifier.align(Alignment.Center), color = Color.White)
            }
            AccountButton(state, Modifier.align(Alignment.TopEnd))
            if (state.selectorVisible.value) Selector(state, isTv)
        }
    }
    LaunchedEffect(Unit) { focusRequester.requestFocus() }
    // System back goes back one level in the selector, as Back does on a TV remote.
    BackHandler(state.selectorVisible.value) {
        state.keyHandler(true)(KeyEvent(android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK)))
    }
}

@Composable
private fun Selector(state: LiveTvState, isTv: Boolean) {
    val category = state.selectorCategory.value
    val listState = rememberLazyListState()
    LaunchedEffect(isTv, state.tvSelectedIndex.value) {
        if (isTv) listState.scrollToItem(state.tvSelectedIndex.value.coerceAtLeast(0))
    }
    Column(
        Modifier.fillMaxHeight().width(300.dp).background(Color(0xDD0B0B0B)).padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Text(category?.name ?: stringResource(R.string.categories), color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold)
        StatusText(state.selectorLoading.value, state.selectorError.value)
        LazyColumn(state = listState, verticalArrangement = Arrangement.spacedBy(4.dp)) {
            if (category == null) {
                val categories = state.categories.value
                items(
                    categories.size,
                    key = LiveTvItemKeys({ (it as LiveCategory).id }, categories),
                    contentType = LiveTvItemContentTypes(LiveTvNullContentType, categories),
                ) { state.categoryItem(isTv)(this, it) }
            } else {
                val channels = state.selectorChannels.value
                items(
                    channels.size,
                    key = LiveTvItemKeys({ (it as LiveChannel).id }, channels),
                    contentType = LiveTvItemContentTypes(LiveTvNullContentType, channels),
                ) { index ->
                    state.run {
                        LiveTvChannelItem(
                            channels, index, isTv, activeZapCategoryId, preferences, activeChannel, selectorChannels,
                            tvSelectedIndex, selectorCategory, selectorVisible, selectorError,
                        )
                    }
                }
            }
        }
    }
}
