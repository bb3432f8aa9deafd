package net.pellafen.redlessplay

import org.json.JSONArray
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * Address of the IPTV panel. It points at this machine, where the panel's stand-in in stubs/ runs.
 */
internal var panelServer = "http://localhost:18089"

/**
 * Client for the panel's player API. Every call blocks, so it runs off the main thread; network
 * failures and error statuses throw IOException.
 */
internal object PanelClient {
    /** True when the panel accepts the username and password. */
    fun signIn(username: String, password: String): Boolean =
        JSONObject(get(username, password, "")).optJSONObject("user_info")?.optInt("auth") == 1

    fun liveCategories(username: String, password: String): List<LiveCategory> =
        objects(get(username, password, "&action=get_live_categories")).map {
            LiveCategory(it.getString("category_id"), it.getString("category_name"))
        }

    /** All live channels, or only those of one category. */
    fun liveChannels(username: String, password: String, categoryId: String? = null): List<LiveChannel> {
        val filter = categoryId?.let { "&category_id=" + URLEncoder.encode(it, "UTF-8") } ?: ""
        return objects(get(username, password, "&action=get_live_streams$filter")).map {
            LiveChannel(
                id = it.getString("stream_id"),
                name = it.getString("name"),
                icon = it.optString("stream_icon"),
                number = it.optInt("num"),
                categoryId = it.optString("category_id"),
            )
        }
    }

    fun streamUrl(username: String, password: String, channelId: String): String =
        "$panelServer/live/$username/$password/$channelId.ts"

    private fun objects(json: String): List<JSONObject> =
        JSONArray(json).let { array -> (0 until array.length()).map { array.getJSONObject(it) } }

    private fun get(username: String, password: String, query: String): String {
        val url = "$panelServer/player_api.php?username=" + URLEncoder.encode(username, "UTF-8") +
            "&password=" + URLEncoder.encode(password, "UTF-8") + query
        val connection = URL(url).openConnection() as HttpURLConnection
        connection.connectTimeout = 5_000
        connection.readTimeout = 5_000
        try {
            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                throw IOException("HTTP ${connection.responseCode}")
            }
            return connection.inputStream.bufferedReader().use { it.readText() }
        } finally {
            connection.disconnect()
        }
    }
}
