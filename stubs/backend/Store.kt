/*
 * The in-memory state of the fleet backend stand-in (see FleetBackend.kt): users and their tokens,
 * masters, trips with stops and cargo, manifests (tasks), notifications, field notes and the
 * uploaded files; and the helpers the routes share (time, views of a trip, events, live nodes).
 */
package stubs.backend

import com.google.firebase.database.FirebaseDatabase
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

class Store(private val seed: JsonObject) {
    lateinit var users: List<JsonObject>
    lateinit var customers: List<JsonObject>
    lateinit var locations: List<JsonObject>
    lateinit var armadas: List<JsonObject>
    lateinit var tripTypes: List<JsonObject>
    lateinit var cargoUnits: JsonArray
    lateinit var version: JsonObject
    val tokens = mutableMapOf<String, Int>()
    val trips = mutableListOf<JsonObject>()
    val manifests = mutableListOf<JsonObject>()
    val notifications = mutableListOf<JsonObject>()
    val fieldNotes = mutableListOf<JsonObject>()
    /** Uploaded bytes by kind and id: "photo:12" (pickup, drop, POD), "note:3", "scan:4". */
    val files = mutableMapOf<String, FilePart>()
    /** First result of each command by its action_id. */
    val replays = mutableMapOf<String, JsonObject>()
    private var nextId = 1L

    fun newId(): Long = nextId++

    fun reset() {
        fun copy(key: String) = seed.list(key).deepCopy().objects()
        users = copy("users"); customers = copy("customers"); locations = copy("locations")
        armadas = copy("armadas"); tripTypes = copy("trip_types")
        cargoUnits = seed.list("cargo_units").deepCopy()
        version = seed.getAsJsonObject("version").deepCopy()
        tokens.clear(); files.clear(); replays.clear()
        trips.clear(); manifests.clear(); notifications.clear(); fieldNotes.clear()
        nextId = 1
        FirebaseDatabase.getInstance().getReference("active_trips").removeValue()
        seed.list("trips").objects().forEach { seedTrip(it, null) }
        seed.list("manifests").objects().forEach { spec ->
            val manifest = obj(
                "manifest_id" to newId(), "manifest_no" to spec.s("manifest_no"), "status" to "approved",
                "revision" to 1, "driver_id" to spec.i("driver_id"), "armada_id" to spec.i("armada_id"),
                "notes" to spec.s("notes"), "request_ids" to JsonArray(),
            )
            manifests += manifest
            spec.list("trips").objects().forEach { t ->
                t.addProperty("driver_id", spec.i("driver_id")); t.addProperty("armada_id", spec.i("armada_id"))
                manifest.list("request_ids").add(seedTrip(t, manifest).i("request_id"))
            }
        }
    }

    /** A seed trip in its state, built through the same path as create.php. */
    private fun seedTrip(spec: JsonObject, manifest: JsonObject?): JsonObject {
        val admin = users.first { it.s("role") == "admin" }
        val stops = spec.list("pickups").map { "pickup" to it.asInt } + spec.list("drops").map { "drop" to it.asInt }
        val trip = newTrip(spec, stops.map { (type, loc) -> obj("stop_type" to type, "loc_id" to loc) },
            spec.list("cargo").objects(), admin.i("userid")!!)
        val daysAgo = spec.i("days_ago") ?: 0
        val then = stamp(System.currentTimeMillis() - daysAgo * 86_400_000L - 3_600_000L)
        trip.addProperty("request_date", then)
        manifest?.let { trip.addProperty("manifest_id", it.l("manifest_id")) }
        when (val status = spec.s("status") ?: "waiting") {
            "declined" -> { trip.addProperty("denied_date", then); trip.addProperty("customer_comment", spec.s("comment")) }
            "waiting" -> {}
            else -> {
                trip.addProperty("approved_date", then)
                if (status == "ongoing" || status == "completed") startTrip(trip, then)
                if (status == "completed") {
                    trip.list("stops").objects().forEach { stop ->
                        if (stop.s("stop_type") == "pickup") {
                            val items = stop.list("_estimate").deepCopy()
                            items.objects().forEach { it.addProperty("estimate_item_id", it.l("item_id")); it.addProperty("item_id", newId()) }
                            stop.add("_actual", items)
                        }
                        stop.addProperty("stop_status", "completed"); stop.addProperty("completed_at", then)
                    }
                    completeTrip(trip, then)
                    trip.addProperty("admin_status", spec.s("admin_status") ?: "pending")
                }
            }
        }
        trip.addProperty("status", spec.s("status") ?: "waiting")
        trip.addProperty("revision", 1)
        if (trip.s("status") == "completed" && trip.s("admin_status") == "completed") {
            trip.addProperty("admin_completed_at", then); trip.addProperty("admin_completed_by", admin.i("userid"))
        }
        return trip
    }

    // ---- users and tokens

    fun userForToken(token: String?): JsonObject? = token?.let { tokens[it] }?.let(::user)
    fun user(id: Int?): JsonObject? = users.firstOrNull { it.i("userid") == id }
    fun issueToken(userId: Int): String = UUID.randomUUID().toString().replace("-", "").also { tokens[it] = userId }
    fun usersWithRole(role: String) = users.filter { it.s("role").equals(role, true) }
    fun isAdmin(role: String) = role in setOf("admin", "it", "it_administrator")

    // ---- masters

    fun customer(id: Int?) = customers.firstOrNull { it.i("customer_id") == id }
    fun location(id: Int?) = locations.firstOrNull { it.i("loc_id") == id }
    fun armada(id: Int?) = armadas.firstOrNull { it.i("armada_id") == id }
    fun driver(id: Int?) = user(id)?.takeIf { it.s("role") == "driver" }
    fun locName(id: Int?) = location(id)?.s("location").orEmpty()

    // ---- trips

    fun trip(id: Int?): JsonObject = trips.firstOrNull { it.i("request_id") == id } ?: fail("Trip tidak ditemukan", 404)
    fun stops(trip: JsonObject) = trip.list("stops").objects().sortedBy { it.i("stop_order") }
    fun activeStop(trip: JsonObject) = stops(trip).firstOrNull { it.s("stop_status") == "pending" }
    fun manifestOf(trip: JsonObject) = trip.l("manifest_id")?.let { id -> manifests.firstOrNull { it.l("manifest_id") == id } }
    fun members(manifest: JsonObject) = manifest.list("request_ids").map { trip(it.asInt) }

    /** A new waiting trip: stops from [stops] (stop_type, loc_id, ...), estimates from [cargo] (loc_id, jenis_barang, qty, unit). */
    fun newTrip(spec: JsonObject, stops: List<JsonObject>, cargo: List<JsonObject>, requestBy: Int): JsonObject {
        val id = (trips.maxOfOrNull { it.i("request_id")!! } ?: 1000) + 1
        val now = now()
        val trip = obj(
            "request_id" to id, "customer_id" to spec.i("customer_id"), "customer_cp" to spec.s("cp"),
            "customer_phone" to spec.s("phone"), "armada_id" to spec.i("armada_id"), "driver_id" to spec.i("driver_id"),
            "trip_id" to spec.i("trip_id"), "se_no" to spec.s("se_no"), "approval_no" to spec.s("approval_no"),
            "qty_pickup" to spec.s("qty_pickup").orEmpty(), "surat_jalan_no" to spec.s("surat_jalan_no"),
            "trip_count" to (spec.i("trip_count") ?: 1), "remarks" to spec.s("remarks"), "status" to "waiting",
            "request_date" to now, "request_by" to requestBy, "revision" to 1, "current_assignment_id" to newId(),
            "planned_start" to spec.s("planned_start"), "planned_end" to spec.s("planned_end"),
            "_trip_date" to (spec.s("trip_date") ?: now.take(10)), "pod_photos" to JsonArray(), "surat_jalan" to JsonArray(),
        )
        stops.forEachIndexed { index, s ->
            val estimate = cargo.filter { s.s("stop_type") == "pickup" && it.i("loc_id") == s.i("loc_id") }.map {
                obj("item_id" to newId(), "jenis_barang" to it.s("jenis_barang"), "qty" to qty(it.s("qty")), "unit" to it.s("unit"))
            }
            trip.list("stops").add(obj(
                "stop_id" to newId(), "request_id" to id, "stop_type" to s.s("stop_type"), "stop_order" to index + 1,
                "loc_id" to s.i("loc_id"), "qty" to s.s("qty").orEmpty(), "surat_jalan_no" to s.s("surat_jalan_no"),
                "remarks" to s.s("remarks"), "stop_status" to "pending", "completed_at" to null,
                "_estimate" to arr(estimate),
            ))
        }
        if (trip.s("se_no").isNullOrBlank() || trip.s("approval_no").isNullOrBlank()) {
            val codes = codes(trip.i("armada_id"), trip.s("_trip_date")!!)
            if (trip.s("se_no").isNullOrBlank()) trip.addProperty("se_no", codes.s("se_no"))
            if (trip.s("approval_no").isNullOrBlank()) trip.addProperty("approval_no", codes.s("approval_no"))
        }
        if (trip.i("trip_id") == null || trip.i("trip_id") == 0) {
            val p = stops.count { it.s("stop_type") == "pickup" }; val d = stops.count { it.s("stop_type") == "drop" }
            trip.addProperty("trip_id", if (p <= 1 && d <= 1) 1 else if (d <= 1) 2 else if (p <= 1) 3 else 4)
        }
        trips += trip
        return trip
    }

    fun bump(trip: JsonObject) = trip.addProperty("revision", (trip.l("revision") ?: 1) + 1)

    /** Trip under way: times set and its live node written. */
    fun startTrip(trip: JsonObject, at: String = now()) {
        trip.addProperty("status", "ongoing")
        trip.addProperty("started_at", at); trip.addProperty("trip_time_start", at)
        writeLive(trip)
    }

    /** Trip done: times set, administration pending, live node removed, next member of its task started. */
    fun completeTrip(trip: JsonObject, at: String = now()) {
        trip.addProperty("status", "completed")
        trip.addProperty("completed_date", at); trip.addProperty("trip_time_end", at)
        trip.addProperty("admin_status", "pending")
        FirebaseDatabase.getInstance().getReference("active_trips/${trip.i("request_id")}").removeValue()
        val manifest = manifestOf(trip) ?: return
        val next = members(manifest).firstOrNull { it.s("status") == "approved" }
        if (next != null) { startTrip(next, at); bump(next) }
        else if (members(manifest).all { it.s("status") == "completed" }) manifest.addProperty("status", "completed")
        manifest.addProperty("revision", (manifest.l("revision") ?: 1) + 1)
    }

    fun writeLive(trip: JsonObject) {
        val node = hashMapOf<String, Any>(
            "plat_no" to armada(trip.i("armada_id"))?.s("plat_no").orEmpty(),
            "driver_name" to user(trip.i("driver_id"))?.s("fullname").orEmpty(),
            "owner_uid" to trip.i("driver_id").toString(),
            "driver_id" to (trip.i("driver_id") ?: 0),
            "assignment_id" to (trip.l("current_assignment_id") ?: 0L),
            "approval_no" to trip.s("approval_no").orEmpty(),
            "route" to routeLabel(trip),
        )
        FirebaseDatabase.getInstance().getReference("active_trips/${trip.i("request_id")}").setValue(node)
    }

    fun routeLabel(trip: JsonObject): String {
        val s = stops(trip)
        return "${locName(s.firstOrNull()?.i("loc_id"))} → ${locName(s.lastOrNull()?.i("loc_id"))}"
    }

    /** What a caller may see: drivers their own trips, past waiting and decline; other roles all. */
    fun visible(call: Call): List<JsonObject> =
        if (call.role == "driver") trips.filter { it.i("driver_id") == call.uid && it.s("status") !in setOf("waiting", "declined") }
        else trips

    /** Checks the revision a command was built on; a stale one answers 409. */
    fun expect(trip: JsonObject, expected: Long?) {
        if (expected != null && expected != trip.l("revision")) {
            throw Fail(409, "Konflik revisi: trip sudah berubah (revisi ${trip.l("revision")}). Muat ulang.")
        }
    }

    /** The driver's commands: only the driver of the trip, and only while it is under way. */
    fun driverTrip(call: Call, id: Int?): JsonObject {
        val trip = trip(id)
        if (trip.i("driver_id") != call.uid) fail("Anda bukan supir trip ini (penugasan berubah).", 403)
        return trip
    }

    /** Same action_id → the first result with replayed true; else runs [block] and keeps its result. */
    fun replay(call: Call, actionId: String?, block: () -> JsonObject): JsonObject {
        val key = actionId?.let { "${call.url.encodedPath}|${call.uid}|$it" }
        key?.let { replays[it] }?.let { return it.deepCopy().apply { addProperty("replayed", true) } }
        return block().also { result -> key?.let { replays[it] = result.deepCopy() } }
    }

    fun command(trip: JsonObject, stopId: Long? = null) = obj(
        "revision" to trip.l("revision"), "replayed" to false, "request_id" to trip.i("request_id"),
        "stop_id" to stopId, "trip_status" to trip.s("status"), "started_at" to trip.s("started_at"),
        "trip_time_start" to trip.s("trip_time_start"), "is_fully_completed" to (trip.s("status") == "completed"),
    )

    // ---- notifications

    fun event(userIds: Collection<Int?>, title: String, message: String, type: String, refId: Int?) {
        userIds.filterNotNull().distinct().forEach { id ->
            notifications += obj(
                "notif_id" to newId(), "user_id" to id, "title" to title, "message" to message, "type" to type,
                "ref_id" to refId, "is_read" to 0, "created_at" to now(),
            )
        }
    }

    fun ids(role: String) = usersWithRole(role).map { it.i("userid") }

    // ---- generated codes

    fun codes(armadaId: Int?, date: String): JsonObject {
        val plat = armada(armadaId)?.s("plat_no") ?: fail("Armada tidak ditemukan", 404)
        val suffix = plat.trim().split(Regex("\\s+")).last()
        val ym = date.take(7)
        val yearSeq = trips.count { it.s("_trip_date")?.take(4) == date.take(4) } + 1
        val monthSeq = trips.count { it.s("_trip_date")?.take(7) == ym } + 1
        return obj(
            "se_no" to "SE/$suffix/${date.take(4)}/${date.substring(5, 7)}/${"%04d".format(yearSeq)}",
            "approval_no" to "APV-${date.replace("-", "").drop(2)}-$suffix-${"%03d".format(monthSeq)}",
            "plat_no" to plat, "plat_suffix" to suffix, "year_seq" to yearSeq, "month_seq" to monthSeq,
        )
    }
}

// ---- time (server timestamps are "yyyy-MM-dd HH:mm:ss" in Asia/Jakarta)

val JAKARTA: TimeZone = TimeZone.getTimeZone("Asia/Jakarta")

fun stamp(millis: Long, pattern: String = "yyyy-MM-dd HH:mm:ss"): String =
    SimpleDateFormat(pattern, Locale.US).apply { timeZone = JAKARTA }.format(Date(millis))

fun now(): String = stamp(System.currentTimeMillis())

fun parseStamp(value: String?): Long? = value?.takeIf { it.length >= 19 }?.let {
    runCatching { SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).apply { timeZone = JAKARTA }.parse(it.take(19).replace('T', ' '))?.time }.getOrNull()
}

// ---- quantities ("7.500" canonical, as the app's canonicalCargoQty)

fun qty(raw: String?): String? {
    val m = Regex("^([0-9]+)(?:[.,]([0-9]{1,3}))?$").matchEntire(raw.orEmpty().trim()) ?: return null
    val value = BigDecimal("${m.groupValues[1]}.${m.groupValues[2].ifEmpty { "0" }}").setScale(3)
    return value.takeIf { it.signum() > 0 }?.toPlainString()
}

fun dec(raw: String?): BigDecimal = raw?.toBigDecimalOrNull() ?: BigDecimal.ZERO

fun display(q: String?): String = q.orEmpty().let { if ('.' in it) it.trimEnd('0').trimEnd('.') else it }

// ---- geometry

fun meters(a: JsonObject, b: JsonObject): Double {
    val r = 6_371_000.0
    val la1 = Math.toRadians(a.s("latitude")!!.toDouble()); val la2 = Math.toRadians(b.s("latitude")!!.toDouble())
    val dLa = la2 - la1; val dLo = Math.toRadians(b.s("longitude")!!.toDouble() - a.s("longitude")!!.toDouble())
    val h = sin(dLa / 2) * sin(dLa / 2) + cos(la1) * cos(la2) * sin(dLo / 2) * sin(dLo / 2)
    return 2 * r * atan2(sqrt(h), sqrt(1 - h))
}
