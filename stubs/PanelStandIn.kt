/*
 * Stand-in for the IPTV panel that the app signs in to (the real panel is a server that can't be
 * had here). It answers the player API calls that the app makes from stubs/panel.json, on the
 * JDK's built-in HTTP server, checks the account against that file, and serves stubs/logo.png as
 * every channel's logo and stubs/stream.ts as every channel's stream. It prints one line a request.
 */
package net.pellafen.redlessplay

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URI
import java.net.URLDecoder
import java.util.concurrent.CopyOnWriteArrayList

object PanelStandIn {
    /** The paths and queries asked for, in order. */
    val requests = CopyOnWriteArrayList<String>()
    private val data = JSONObject(File("stubs/panel.json").readText())
    private var server: HttpServer? = null

    /** Starts the stand-in once, on the port of the app's panelServer setting. */
    fun start() {
        if (server != null) return
        val port = URI(panelServer).port
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0).apply {
            createContext("/") { answer(it) }
            start()
        }
    }

    private fun answer(exchange: HttpExchange) {
        val uri = exchange.requestURI
        println("panel: ${exchange.requestMethod} $uri")
        requests += uri.toString()
        val path = uri.path.split("/")
        val (status, body) = when {
            uri.path == "/player_api.php" -> api(
                (uri.rawQuery ?: "").split("&").associate {
                    it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8")
                },
            )
            path.size == 3 && path[1] == "logo" -> 200 to File("stubs/logo.png").readBytes()
            path.size == 5 && path[1] == "live" && signedIn(path[2], path[3]) &&
                stream(path[4].removeSuffix(".ts")) != null -> 200 to File("stubs/stream.ts").readBytes()
            else -> 404 to ByteArray(0)
        }
        exchange.sendResponseHeaders(status, if (body.isEmpty()) -1 else body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }

    private fun api(query: Map<String, String>): Pair<Int, ByteArray> {
        val signedIn = signedIn(query["username"], query["password"])
        val json: Any = when (query["action"]) {
            null -> JSONObject().put("user_info", JSONObject().put("auth", if (signedIn) 1 else 0))
            else -> if (!signedIn) return 401 to ByteArray(0) else when (query["action"]) {
                "get_live_categories" -> data.getJSONArray("categories")
                "get_live_streams" -> JSONArray(
                    streams().filter { query["category_id"] in listOf(null, it.getString("category_id")) }.map {
                        JSONObject(it.toString()).put("stream_icon", it.getString("stream_icon").let { icon ->
                            if (icon.isEmpty()) icon else panelServer + icon
                        })
                    },
                )
                else -> return 400 to ByteArray(0)
            }
        }
        return 200 to json.toString().toByteArray()
    }

    private fun signedIn(username: String?, password: String?) =
        username == data.getString("username") && password == data.getString("password")

    private fun streams() = data.getJSONArray("streams").let { array -> (0 until array.length()).map { array.getJSONObject(it) } }

    private fun stream(id: String) = streams().firstOrNull { it.getString("stream_id") == id }
}
