// Stand-in for the app's backend (the server behind TigerApi cannot be had): a small working server on
// the JDK's HttpServer. It decrypts each request's `data` as Repo.addCommonParams encrypts it, answers
// BasicRespBean envelopes from its own state, which it loads from seed.json and changes as requests come.
package stubs.server

import com.bralavia.jiaoyihu.app.utils.encrypt.AesEncryptUtil
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.security.MessageDigest
import java.util.UUID

class TigerServer(private val seed: File) {

    private class Failure(val code: String, message: String) : RuntimeException(message)

    private val gson = Gson()
    private var server: HttpServer? = null
    private lateinit var state: JsonObject
    private val sids = HashMap<String, String>()

    /** Share records and IM actions that reached the server (as JSON), oldest first. */
    val shares = ArrayList<String>()
    val actions = ArrayList<String>()

    init {
        reset()
    }

    /** Loads the seed again and forgets every change. */
    @Synchronized
    fun reset() {
        state = JsonParser.parseString(seed.readText()).asJsonObject
        sids.clear()
        shares.clear()
        actions.clear()
    }

    fun start(port: Int): TigerServer {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
            createContext("/") { handle(it) }
            start()
        }
        return this
    }

    fun stop() {
        server?.stop(0)
    }

    private fun handle(exchange: HttpExchange) {
        exchange.use {
            val path = it.requestURI.path.trim('/')
            if (path.startsWith("apk/")) {
                val file = File(seed.parentFile, path.removePrefix("apk/"))
                if (!file.isFile) return it.sendResponseHeaders(404, -1)
                val bytes = file.readBytes()
                // A "bytes=from-to" range gets 206 and Content-Range, as from a file server; downloaders
                // learn the file's length from it.
                val range = Regex("bytes=(\\d+)-(\\d*)").matchEntire(it.requestHeaders.getFirst("Range") ?: "")
                val from = range?.groupValues?.get(1)?.toInt() ?: 0
                val to = range?.groupValues?.get(2)?.toIntOrNull()?.coerceAtMost(bytes.size - 1) ?: (bytes.size - 1)
                if (range != null) it.responseHeaders.add("Content-Range", "bytes $from-$to/${bytes.size}")
                it.sendResponseHeaders(if (range == null) 200 else 206, (to - from + 1).toLong())
                it.responseBody.write(bytes, from, to - from + 1)
                return
            }
            val body = JsonParser.parseString(it.requestBody.readBytes().toString(Charsets.UTF_8).ifEmpty { "{}" }).asJsonObject
            val envelope = JsonObject()
            try {
                val data = answer(path, body, it.requestHeaders.getFirst("Host") ?: "127.0.0.1")
                envelope.addProperty("code", "000")
                envelope.addProperty("message", "")
                envelope.add("data", data)
            } catch (e: Failure) {
                envelope.addProperty("code", e.code)
                envelope.addProperty("message", e.message)
                envelope.add("data", JsonNull.INSTANCE)
            }
            val bytes = gson.toJson(envelope).toByteArray()
            it.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
            it.sendResponseHeaders(200, bytes.size.toLong())
            it.responseBody.write(bytes)
        }
    }

    @Synchronized
    private fun answer(path: String, body: JsonObject, host: String): JsonElement {
        val token = body.string("token")
        val params = AesEncryptUtil.decrypt(KEY, body.string("data")).let {
            if (it.isEmpty()) JsonObject() else JsonParser.parseString(it).asJsonObject
        }
        return when (path) {
            "app/common/initApp" -> initApp(token, body.string("sid"), params)
            "app/common/upgrade" -> upgrade(params, host)
            "app/share/record" -> JsonNull.INSTANCE.also { shares.add(params.deepCopy().apply { addProperty("token", token) }.toString()) }
            else -> userCall(path, user(token), params)
        }
    }

    private fun user(token: String): JsonObject =
        state.getAsJsonArray("users").map { it.asJsonObject }.firstOrNull { token.isNotEmpty() && it.string("token") == token }
            ?: throw Failure("302", "登录已失效，请重新登录")

    private fun initApp(token: String, sid: String, params: JsonObject): JsonObject {
        val device = params.string("deviceId").ifEmpty { sid }
        val known = sids.values.contains(sid) && sid.isNotEmpty()
        val newSid = if (known) sid else sids.getOrPut(device) { UUID.randomUUID().toString().replace("-", "") }
        val user = state.getAsJsonArray("users").map { it.asJsonObject }.firstOrNull { token.isNotEmpty() && it.string("token") == token }
        return JsonObject().apply {
            addProperty("sid", newSid)
            addProperty("isLogin", user != null)
            add("userInfo", user?.let { u ->
                JsonObject().apply {
                    addProperty("uid", u.get("uid").asString)
                    addProperty("nickName", u.string("nickName"))
                    addProperty("avatarUrl", u.string("avatarUrl"))
                }
            } ?: JsonNull.INSTANCE)
            add("url", JsonNull.INSTANCE)
        }
    }

    private fun upgrade(params: JsonObject, host: String): JsonObject {
        val app = state.getAsJsonObject("app")
        return JsonObject().apply {
            addProperty("isUpdate", app.get("versionCode").asInt > (params.get("appVersion")?.asInt ?: 0))
            addProperty("isForce", app.get("force").asBoolean)
            addProperty("versionName", app.string("versionName"))
            addProperty("content", app.string("notes"))
            addProperty("url", "http://$host/apk/${app.string("apk")}")
        }
    }

    private fun userCall(path: String, user: JsonObject, params: JsonObject): JsonElement {
        val messages = user.getAsJsonArray("messages")
        val type = params.get("messageType")?.asInt ?: 0
        fun ofSession(m: JsonObject) = m.string("sessionGroup") == params.string("sessionGroup") && (type == 0 || m.get("messageType").asInt == type)
        return when (path) {
            "app/message/list" -> JsonObject().apply {
                add("msgList", page(messages.map { it.asJsonObject }.filter { type == 0 || it.get("messageType").asInt == type }
                    .sortedByDescending { it.get("ctime").asLong }, params))
            }
            "app/message/listByType" -> JsonObject().apply {
                val list = user.getAsJsonObject("notifications").getAsJsonArray(type.toString())?.map { it.asJsonObject } ?: emptyList()
                add("msgList", page(list.sortedByDescending { it.get("ctime").asLong }, params))
            }
            "app/message/getUnReadMsgNum" -> JsonObject().apply {
                addProperty("unReadNum", messages.sumOf { it.asJsonObject.get("unReadNums").asInt })
            }
            "app/message/deleteById" -> JsonNull.INSTANCE.also {
                user.getAsJsonObject("notifications").entrySet().forEach { (_, list) ->
                    list.asJsonArray.removeAll { it.asJsonObject.string("messageId") == params.string("messageId") }
                }
            }
            "app/message/setMsgRead" -> JsonNull.INSTANCE.also {
                messages.map { it.asJsonObject }.filter { it.string("orderId") == params.string("orderId") && it.get("messageType").asInt == type }
                    .forEach { it.addProperty("unReadNums", 0) }
            }
            "app/message/deleteAllBySession" -> JsonNull.INSTANCE.also { messages.removeAll { ofSession(it.asJsonObject) } }
            "app/message/setMsgReadBySession" -> JsonNull.INSTANCE.also {
                messages.map { it.asJsonObject }.filter { ofSession(it) }.forEach { it.addProperty("unReadNums", 0) }
            }
            "app/message/fastSetMsgRead" -> JsonNull.INSTANCE.also { messages.forEach { it.asJsonObject.addProperty("unReadNums", 0) } }
            "app/message/fastDeleteAll" -> JsonNull.INSTANCE.also { while (messages.size() > 0) messages.remove(0) }
            "app/order/index" -> user.getAsJsonObject("orders")
            "app/qiniu/getUploadToken" -> JsonObject().apply {
                val deadline = System.currentTimeMillis() / 1000 + 3600
                val sign = MessageDigest.getInstance("SHA-256").digest("${user.get("uid").asString}:$deadline:$KEY".toByteArray())
                    .joinToString("") { String.format("%02x", it) }
                addProperty("uploadToken", "${user.get("uid").asString}:$deadline:$sign")
            }
            "app/im/getImSessionInitInfo" -> session(user, params).deepCopy().apply { remove("records") }
            "app/im/getUserRecordExt" -> JsonObject().apply { add("list", page(session(user, params).getAsJsonArray("records").map { it.asJsonObject }, params)) }
            else -> imAction(path, user, params)
        }
    }

    private fun session(user: JsonObject, params: JsonObject): JsonObject =
        user.getAsJsonObject("sessions").getAsJsonObject(params.string("sessionGroup")) ?: throw Failure("404", "会话不存在")

    /**
     * An action on a record: it is recorded, the record is marked responded with its buttons off, and
     * the reply joins the session's records.
     */
    private fun imAction(path: String, user: JsonObject, params: JsonObject): JsonElement {
        val records = session(user, params).getAsJsonArray("records")
        val record = records.map { it.asJsonObject }.firstOrNull { it.string("id") == params.string("imId") }
            ?: throw Failure("404", "消息不存在")
        val detail = record.getAsJsonObject("event_context")
        val choices = (detail.getAsJsonArray("buttons") ?: JsonArray()) + (detail.getAsJsonArray("htmlAttrs") ?: JsonArray())
        val label = choices.map { it.asJsonObject }
            .firstOrNull { it.string("action").split("/").let { a -> a.size > 3 && "app/${a[2]}/${a[3]}" == path } }
            ?.string("attrValue") ?: path.substringAfterLast('/')
        detail.addProperty("isResponse", "1")
        detail.getAsJsonArray("buttons")?.forEach { it.asJsonObject.addProperty("enable", false) }
        actions.add(params.deepCopy().apply { addProperty("path", path) }.toString())
        records.add(JsonObject().apply {
            addProperty("id", "${record.string("id")}-${records.size()}")
            addProperty("ctime", record.string("ctime"))
            addProperty("senderId", user.get("uid").asString)
            addProperty("sessionGroup", params.string("sessionGroup"))
            add("event_context", JsonObject().apply { addProperty("content", "已选择：$label") })
        })
        return JsonNull.INSTANCE
    }

    /** Page currentPage (from 0) of pageSize items; past the last page an empty list. */
    private fun page(list: List<JsonObject>, params: JsonObject): JsonArray {
        val size = params.get("pageSize")?.asInt ?: 20
        val from = (params.get("currentPage")?.asInt ?: 0) * size
        return JsonArray().apply { list.drop(from).take(size).forEach { add(it) } }
    }

    private fun JsonObject.string(key: String): String = get(key)?.takeIf { !it.isJsonNull }?.asString ?: ""

    companion object {
        const val KEY = "YOUR_AES_KEY_16B"
        const val PORT = 8765

        /** Serves stubs/server/seed.json on the port given (8765 by default). */
        @JvmStatic
        fun main(args: Array<String>) {
            val port = args.firstOrNull()?.toInt() ?: PORT
            TigerServer(File(args.getOrNull(1) ?: "stubs/server/seed.json")).start(port)
            println("stand-in server on 127.0.0.1:$port")
        }
    }
}
