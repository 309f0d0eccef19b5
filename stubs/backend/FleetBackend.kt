/*
 * A stand-in for the fleet REST backend, for runs and tests. It is written from the app's calls
 * only (the Retrofit interfaces and the URLs the UI builds) and serves them from memory on
 * 127.0.0.1 inside the JVM of the app: okhttp's MockWebServer with a Dispatcher does the HTTP,
 * Gson the JSON. State starts from stubs/backend/seed.json; reset() goes back to it.
 * Envelope: {"success", "message", "data"}. Every path but api/auth/login.php and api/app/version.php
 * needs "Authorization: Bearer <token>" and answers 401 without a valid one.
 */
package stubs.backend

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.HttpUrl
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartReader
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import java.io.File
import java.net.InetAddress

object FleetBackend {
    private var server: MockWebServer? = null
    /** The base URL once started, ending with "/". */
    var url: String? = null
        private set

    /** The in-memory state; tests may read or adjust it (for example db.version). */
    lateinit var db: Store
        private set

    /** Starts the server once (127.0.0.1, a free port), points the app at it, returns the base URL. */
    @Synchronized
    fun start(): String {
        url?.let { System.setProperty("armada.baseUrl", it); return it }
        db = Store(loadSeed())
        db.reset()
        val s = MockWebServer()
        s.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = synchronized(this@FleetBackend) { handle(request) }
        }
        s.start(InetAddress.getByName("127.0.0.1"), 0)
        server = s
        val base = "http://127.0.0.1:${s.port}/"
        url = base
        System.setProperty("armada.baseUrl", base)
        return base
    }

    /** Restores the seed state (users, tokens, trips, notifications, files and live nodes). */
    @Synchronized
    fun reset() {
        if (url == null) start() else db.reset()
    }

    private fun loadSeed(): JsonObject {
        val named = System.getProperty("armada.seed")?.let(::File)
        var dir: File? = File(System.getProperty("user.dir")).absoluteFile
        var found = named?.takeIf { it.isFile }
        while (found == null && dir != null) {
            found = File(dir, "stubs/backend/seed.json").takeIf { it.isFile }
            dir = dir.parentFile
        }
        val text = found?.readText()
            ?: FleetBackend::class.java.getResourceAsStream("/seed.json")?.bufferedReader()?.readText()
            ?: error("stubs/backend/seed.json not found (set -Darmada.seed)")
        return JsonParser.parseString(text).asJsonObject
    }

    private val routes: Map<String, (Call) -> Any?> by lazy { db.routes() }

    private fun handle(request: RecordedRequest): MockResponse = try {
        val path = request.requestUrl!!.encodedPath.removePrefix("/")
        val key = "${request.method} $path"
        val version = request.getHeader("X-App-Version-Code")?.toIntOrNull()
        if (version != null && version < (db.version.i("min_version_code") ?: 0)) {
            throw Fail(426, "Versi aplikasi sudah tidak didukung. Perbarui aplikasi.", db.version)
        }
        val handler = routes[key] ?: throw Fail(404, "Endpoint tidak ditemukan: $key")
        val user = if (key in PUBLIC) null else db.userForToken(
            request.getHeader("Authorization")?.removePrefix("Bearer")?.trim()
        ) ?: throw Fail(401, "Sesi berakhir. Silakan login kembali.")
        when (val result = handler(Call(request, user))) {
            is MockResponse -> result
            is Ok -> reply(200, true, result.message, result.data)
            else -> reply(200, true, "OK", result)
        }
    } catch (f: Fail) {
        reply(f.code, false, f.message.orEmpty(), f.data)
    } catch (e: Exception) {
        reply(500, false, "Kesalahan server: ${e.message}", null)
    }

    private fun reply(code: Int, success: Boolean, message: String, data: Any?): MockResponse {
        val body = JsonObject().apply {
            addProperty("success", success)
            addProperty("message", message)
            add("data", tree(data))
        }
        return MockResponse().setResponseCode(code)
            .setHeader("Content-Type", "application/json; charset=utf-8")
            .setBody(gson.toJson(body))
    }

    private val PUBLIC = setOf("POST api/auth/login.php", "GET api/app/version.php")
}

/** A failure answered as the envelope with success false and this HTTP code. */
class Fail(val code: Int, message: String, val data: Any? = null) : RuntimeException(message)

/** A success answered with its own message. */
class Ok(val data: Any?, val message: String = "OK")

fun fail(message: String, code: Int = 200): Nothing = throw Fail(code, message)

class FilePart(val name: String, val filename: String, val type: String, val bytes: ByteArray)

/** One request, with its caller, query, JSON body or multipart form. */
class Call(val req: RecordedRequest, private val caller: JsonObject?) {
    val url: HttpUrl = req.requestUrl!!
    val user: JsonObject get() = caller!!
    val uid: Int get() = user.i("userid")!!
    val role: String get() = user.s("role")!!.lowercase()
    fun q(name: String): String? = url.queryParameter(name)?.takeIf { it.isNotBlank() }

    val body: JsonObject by lazy {
        runCatching { JsonParser.parseString(req.body.clone().readUtf8()).asJsonObject }.getOrNull() ?: JsonObject()
    }
    val fields = mutableMapOf<String, String>()
    val files = mutableListOf<FilePart>()

    init {
        val boundary = req.getHeader("Content-Type")?.toMediaTypeOrNull()
            ?.takeIf { it.subtype == "form-data" }?.parameter("boundary")
        if (boundary != null) MultipartReader(req.body.clone(), boundary).use { reader ->
            while (true) {
                val part = reader.nextPart() ?: break
                val disposition = part.headers["Content-Disposition"].orEmpty()
                val name = Regex("\\bname=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1) ?: continue
                val filename = Regex("filename=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1)
                val bytes = part.body.readByteArray()
                if (filename == null) fields[name] = bytes.decodeToString()
                else files += FilePart(name, filename, part.headers["Content-Type"] ?: "application/octet-stream", bytes)
            }
        }
    }

    /** A form field or JSON body value, as text. */
    fun field(name: String): String? = (fields[name] ?: body.s(name))?.trim()?.takeIf { it.isNotEmpty() }
    fun int(name: String): Int? = field(name)?.toDoubleOrNull()?.toInt()
    fun long(name: String): Long? = field(name)?.toDoubleOrNull()?.toLong()
    fun need(name: String): String = field(name) ?: fail("Field $name wajib diisi")
    fun files(vararg names: String): List<FilePart> = files.filter { it.name in names }

    /** A JSON field that came as text (multipart) or as JSON. */
    fun jsonField(name: String): JsonElement? = body.get(name)?.takeUnless { it.isJsonNull }
        ?: fields[name]?.takeIf { it.isNotBlank() }?.let { runCatching { JsonParser.parseString(it) }.getOrNull() }
}

val gson: Gson = GsonBuilder().serializeNulls().create()

fun tree(value: Any?): JsonElement = when (value) {
    null -> JsonNull.INSTANCE
    is JsonElement -> value
    else -> gson.toJsonTree(value)
}

fun obj(vararg pairs: Pair<String, Any?>): JsonObject = JsonObject().apply { pairs.forEach { (k, v) -> add(k, tree(v)) } }

fun arr(items: Iterable<Any?>): JsonArray = JsonArray().apply { items.forEach { add(tree(it)) } }

fun JsonObject.s(key: String): String? = get(key)?.takeUnless { it.isJsonNull }
    ?.let { if (it.isJsonPrimitive) it.asString else it.toString() }

fun JsonObject.i(key: String): Int? = s(key)?.trim()?.toDoubleOrNull()?.toInt()

fun JsonObject.l(key: String): Long? = s(key)?.trim()?.toDoubleOrNull()?.toLong()

fun JsonObject.b(key: String): Boolean = s(key)?.trim()?.lowercase() in setOf("true", "1")

fun JsonObject.list(key: String): JsonArray = get(key)?.takeIf { it.isJsonArray }?.asJsonArray
    ?: JsonArray().also { add(key, it) }

fun JsonArray.objects(): List<JsonObject> = filter { it.isJsonObject }.map { it.asJsonObject }

fun bytesResponse(file: FilePart): MockResponse = MockResponse()
    .setHeader("Content-Type", file.type).setBody(Buffer().write(file.bytes))
