/*
 * Fleet backend stand-in (see FleetBackend.kt): the route table, and the trip views and office
 * endpoints — auth, masters, codes, route check and route line, the trip list, create, approve or
 * decline, edit, administration documents, notifications and the dashboard summary.
 */
package stubs.backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.math.BigDecimal
import kotlin.math.roundToInt

/**
 * The firebase-token route answers with the plain text "uid:" followed by the caller's id as
 * custom_token, whereas a Firebase Authentication custom token is a JWT signed with a service
 * account key, so Firebase sign-in would not accept this value.
 */
fun Store.routes(): Map<String, (Call) -> Any?> = mapOf<String, (Call) -> Any?>(
    "POST api/auth/login.php" to this::login,
    "GET api/auth/me.php" to { c: Call -> profile(c.user) },
    "POST api/auth/change-password.php" to this::changePassword,
    "POST api/auth/fcm-token.php" to this::fcmToken,
    "GET api/auth/firebase-token.php" to { c: Call -> obj("custom_token" to "uid:${c.uid}", "uid" to c.uid.toString(), "role" to c.role, "expires_in" to 3600) },
    "GET api/app/version.php" to { _: Call -> version },
    "GET api/masters/index.php" to { _: Call -> masters() },
    "GET api/trips/generate-codes.php" to { c: Call -> codes(c.q("armada_id")?.toIntOrNull(), c.q("date") ?: now().take(10)) },
    "GET api/trips/route-check.php" to this::routeCheck,
    "GET api/trips/route.php" to this::routeLine,
    "GET api/trips/index.php" to this::tripList,
    "POST api/trips/create.php" to this::createTrip,
    "POST api/trips/action.php" to this::tripAction,
    "POST api/trips/edit.php" to this::editTrip,
    "GET api/trips/admin-documents.php" to this::adminDocuments,
    "POST api/trips/admin-documents.php" to this::saveAdminDocuments,
    "POST api/trips/complete-administration.php" to this::completeAdministration,
    "GET api/trips/admin-sj-image.php" to { c: Call -> photo(c, "scan", c.q("image_id")) },
    "GET api/trips/pod-photo.php" to { c: Call -> photo(c, "photo", c.q("photo_id")) },
    "GET api/trips/field-note-photo.php" to { c: Call -> photo(c, "note", c.q("photo_id")) },
    "GET api/trips/field-notes.php" to this::listFieldNotes,
    "POST api/trips/field-notes.php" to this::postFieldNote,
    "GET api/notifications/index.php" to this::notificationList,
    "POST api/notifications/read.php" to this::markRead,
    "GET api/dashboard/summary.php" to this::summary,
    "GET api/driver/journeys.php" to this::journeys,
    "GET api/manifests/detail.php" to this::manifestDetail,
    "POST api/driver/start-manifest.php" to this::startManifest,
    "POST api/driver/start-trip.php" to this::startTripCommand,
    "POST api/driver/confirm-pickup.php" to this::confirmPickup,
    "POST api/driver/confirm-drop.php" to this::confirmDrop,
    "POST api/driver/complete-trip.php" to this::completeTripCommand,
)

// ---- auth

fun profile(u: JsonObject) = obj(
    "userid" to u.i("userid"), "username" to u.s("username"), "fullname" to u.s("fullname"), "role" to u.s("role"),
    "phone" to u.s("phone"), "nik" to u.s("nik"), "is_it" to u.b("is_it"),
)

fun Store.login(c: Call): Ok {
    val name = c.field("username") ?: fail("Username dan password wajib diisi")
    val password = c.body.s("password").orEmpty().ifEmpty { fail("Username dan password wajib diisi") }
    val u = users.firstOrNull { it.s("username").equals(name, true) && it.s("password") == password }
        ?: fail("Username atau password salah")
    val data = profile(u).apply {
        addProperty("token", issueToken(u.i("userid")!!))
        addProperty("token_expired", stamp(System.currentTimeMillis() + 30 * 86_400_000L))
    }
    return Ok(data, "Login berhasil")
}

fun Store.changePassword(c: Call): Ok {
    if (c.body.s("old_password") != c.user.s("password")) fail("Password lama salah")
    val next = c.body.s("new_password").orEmpty()
    if (next.length < 5) fail("Password baru minimal 5 karakter")
    if (next == c.user.s("password")) fail("Password baru harus berbeda dari password lama")
    c.user.addProperty("password", next)
    tokens.values.removeAll { it == c.uid }
    return Ok(obj("userid" to c.uid), "Password berhasil diubah. Silakan login kembali.")
}

fun Store.fcmToken(c: Call): Ok {
    c.user.addProperty("fcm_token", c.need("fcm_token"))
    c.user.addProperty("installation_id", c.field("installation_id"))
    return Ok(obj("userid" to c.uid, "username" to c.user.s("username"), "fcm_token" to c.user.s("fcm_token")), "Token tersimpan")
}

// ---- masters, codes, route

private val ACTIVE = setOf("waiting", "approved", "ongoing")

fun Store.masters(): JsonObject {
    fun busy(o: JsonObject, key: String, id: Int?) {
        val active = trips.filter { it.i(key) == id && it.s("status") in ACTIVE }
        o.addProperty("is_busy", active.isNotEmpty()); o.addProperty("busy_request_id", active.firstOrNull()?.i("request_id"))
        o.addProperty("active_trip_count", active.size); o.addProperty("has_ongoing", active.any { it.s("status") == "ongoing" })
    }
    return obj(
        "armadas" to arr(armadas.map { a ->
            obj("armada_id" to a.s("armada_id"), "plat_no" to a.s("plat_no"), "plat_suffix" to a.s("plat_no")!!.split(' ').last(),
                "type" to a.s("type"), "driver_id" to a.i("driver_id"), "status" to "active").also { busy(it, "armada_id", a.i("armada_id")) }
        }),
        "drivers" to arr(usersWithRole("driver").map { d ->
            obj("driver_id" to d.s("userid"), "driver_name" to d.s("fullname"), "status" to "active").also { busy(it, "driver_id", d.i("userid")) }
        }),
        "locations" to arr(locations.map { l ->
            obj("loc_id" to l.s("loc_id"), "location" to l.s("location"), "status" to "active", "latitude" to l.s("latitude")?.toDouble(),
                "longitude" to l.s("longitude")?.toDouble(), "initial_approval_required" to l.b("initial_approval_required"),
                "initial_cargo_allowed" to l.b("initial_cargo_allowed"))
        }),
        "customers" to arr(customers.map { obj("customer_id" to it.s("customer_id"), "customer" to it.s("customer"), "cp" to it.s("cp"), "phone" to it.s("phone"), "status" to "active") }),
        "trip_types" to arr(tripTypes.map { obj("trip_id" to it.s("trip_id"), "trip" to it.s("trip"), "status" to "active") }),
        "customer_locked" to false,
        "cargo_units" to cargoUnits,
    )
}

/** Detour of a route through [locIds] against the straight line from first to last; null under 3 places. */
fun Store.detour(locIds: List<Int?>): JsonObject? {
    val places = locIds.mapNotNull(::location)
    if (places.size < 3) return null
    val direct = meters(places.first(), places.last())
    val path = places.zipWithNext(::meters).sum()
    val extra = (path - direct).coerceAtLeast(0.0)
    val pct = if (direct > 0) extra / direct * 100 else 0.0
    val worst = (1 until places.size - 1).maxByOrNull { k ->
        meters(places[k - 1], places[k]) + meters(places[k], places[k + 1]) - meters(places[k - 1], places[k + 1])
    }?.let { places[it].s("location") }
    val km = "%.1f".format(extra / 1000)
    return obj(
        "flagged" to (extra > 5_000 && pct > 30), "extra_m" to extra.roundToInt(), "pct" to (pct * 10).roundToInt() / 10.0,
        "source" to "straight", "stop_name" to worst, "label" to "Rute memutar +$km km", "chip" to "+$km km",
        "note" to "Melalui semua stop ${"%.1f".format(path / 1000)} km, langsung ${"%.1f".format(direct / 1000)} km (garis lurus).",
    )
}

fun Store.routeCheck(c: Call): JsonObject {
    val ids = c.q("loc_ids").orEmpty().split(',').mapNotNull { it.trim().toIntOrNull() }
    ids.firstOrNull { location(it) == null }?.let { fail("Lokasi $it tidak ditemukan") }
    val d = detour(ids) ?: return obj("status" to "skipped", "flagged" to false, "tone" to null, "message" to null)
    val flagged = d.b("flagged")
    return obj(
        "status" to if (flagged) "flagged" else "ok", "flagged" to flagged, "tone" to if (flagged) "warning" else "info",
        "message" to if (flagged) "${d.s("label")} (${d.s("pct")}%) karena ${d.s("stop_name")}. ${d.s("note")}" else "Rute wajar. ${d.s("note")}",
    )
}

/** A line through the stops' coordinates, each leg cut into ten pieces. */
fun Store.routeLine(c: Call): JsonObject {
    val trip = visibleTrip(c, c.q("request_id")?.toIntOrNull())
    val places = stops(trip).mapNotNull { location(it.i("loc_id")) }
    val line = JsonArray()
    places.zipWithNext().forEach { (a, b) ->
        val (la, lo, lb, lob) = listOf(a.s("latitude")!!, a.s("longitude")!!, b.s("latitude")!!, b.s("longitude")!!).map(String::toDouble)
        (0 until 10).forEach { k -> line.add(arr(listOf(la + (lb - la) * k / 10, lo + (lob - lo) * k / 10))) }
    }
    places.lastOrNull()?.let { line.add(arr(listOf(it.s("latitude")!!.toDouble(), it.s("longitude")!!.toDouble()))) }
    val meters = places.zipWithNext(::meters).sum()
    return obj(
        "request_id" to trip.i("request_id"), "source" to if (places.size >= 2) "road" else "none",
        "distance_m" to meters.roundToInt(), "duration_s" to (meters / 11.1).roundToInt(), "line" to line,
    )
}

// ---- trip views

fun Store.visibleTrip(c: Call, id: Int?): JsonObject =
    visible(c).firstOrNull { it.i("request_id") == id } ?: fail("Trip tidak ditemukan", 404)

private fun item(o: JsonObject) = obj(
    "item_id" to o.l("item_id"), "jenis_barang" to o.s("jenis_barang"), "qty" to o.s("qty"), "unit" to o.s("unit"),
    "estimate_item_id" to o.l("estimate_item_id"), "display_qty" to display(o.s("qty")),
)

private fun input(o: JsonObject?) = o?.let { obj("jenis_barang" to it.s("jenis_barang"), "qty" to it.s("qty"), "unit" to it.s("unit"), "estimate_item_id" to it.l("estimate_item_id")) }

/** Picked items still in the truck: picked on completed pickups less what drops took. */
fun Store.remaining(trip: JsonObject): List<JsonObject> {
    val dropped = stops(trip).flatMap { it.list("_dropped").objects() }.groupBy { it.l("item_id") }
        .mapValues { (_, d) -> d.fold(BigDecimal.ZERO) { sum, x -> sum + dec(x.s("qty")) } }
    return stops(trip).filter { it.s("stop_type") == "pickup" && it.s("stop_status") == "completed" }.flatMap { stop ->
        stop.list("_actual").objects().map { it to stop }
    }.mapNotNull { (it, stop) ->
        val left = dec(it.s("qty")) - (dropped[it.l("item_id")] ?: BigDecimal.ZERO)
        if (left.signum() <= 0) null else obj(
            "item_id" to it.l("item_id"), "pickup_stop_id" to stop.l("stop_id"), "pickup_name" to locName(stop.i("loc_id")),
            "jenis_barang" to it.s("jenis_barang"), "unit" to it.s("unit"), "remaining_qty" to left.setScale(3).toPlainString(),
        )
    }
}

/** The trip as the app's TripItem reads it. */
fun Store.view(t: JsonObject): JsonObject {
    val v = JsonObject()
    t.entrySet().filter { !it.key.startsWith("_") }.forEach { (k, value) -> v.add(k, value.deepCopy()) }
    val c = customer(t.i("customer_id")); val a = armada(t.i("armada_id"))
    val st = stops(t)
    val origin = location((st.firstOrNull { it.s("stop_type") == "pickup" } ?: st.firstOrNull())?.i("loc_id"))
    val dest = location((st.lastOrNull { it.s("stop_type") == "drop" } ?: st.lastOrNull())?.i("loc_id"))
    v.addProperty("customer", c?.s("customer").orEmpty())
    if (t.s("customer_cp") == null) v.addProperty("customer_cp", c?.s("cp"))
    if (t.s("customer_phone") == null) v.addProperty("customer_phone", c?.s("phone"))
    v.addProperty("plat_no", a?.s("plat_no").orEmpty()); v.addProperty("armada_type", a?.s("type"))
    v.addProperty("driver_name", user(t.i("driver_id"))?.s("fullname").orEmpty())
    v.addProperty("origin", origin?.i("loc_id")); v.addProperty("origin_name", origin?.s("location").orEmpty())
    v.addProperty("destination", dest?.i("loc_id")); v.addProperty("destination_name", dest?.s("location").orEmpty())
    v.addProperty("origin_lat", origin?.s("latitude")?.toDouble()); v.addProperty("origin_lng", origin?.s("longitude")?.toDouble())
    v.addProperty("destination_lat", dest?.s("latitude")?.toDouble()); v.addProperty("destination_lng", dest?.s("longitude")?.toDouble())
    v.addProperty("trip_type_name", tripTypes.firstOrNull { it.i("trip_id") == t.i("trip_id") }?.s("trip").orEmpty())
    v.add("stops", arr(st.map { s ->
        JsonObject().also { o ->
            s.entrySet().filter { !it.key.startsWith("_") }.forEach { (k, value) -> o.add(k, value.deepCopy()) }
            val l = location(s.i("loc_id"))
            o.addProperty("location_name", l?.s("location")); o.addProperty("is_retired", false)
            o.addProperty("latitude", l?.s("latitude")?.toDouble()); o.addProperty("longitude", l?.s("longitude")?.toDouble())
        }
    }))
    v.add("cargo_by_stop", arr(st.filter { it.s("stop_type") == "pickup" }.map { s ->
        val estimate = s.list("_estimate").objects(); val actual = s.list("_actual").objects()
        val difference = if (s.s("stop_status") != "completed") emptyList() else estimate.mapNotNull { e ->
            val found = actual.firstOrNull { it.l("estimate_item_id") == e.l("item_id") }
            val kinds = if (found == null) listOf("removed") else listOfNotNull(
                "item".takeIf { found.s("jenis_barang") != e.s("jenis_barang") },
                "qty".takeIf { dec(found.s("qty")).compareTo(dec(e.s("qty"))) != 0 },
                "unit".takeIf { found.s("unit") != e.s("unit") })
            kinds.takeIf { it.isNotEmpty() }?.let { obj("estimate_item_id" to e.l("item_id"), "before" to input(e), "after" to input(found), "kinds" to it) }
        } + actual.filter { x -> estimate.none { it.l("item_id") == x.l("estimate_item_id") } }
            .map { obj("estimate_item_id" to null, "before" to null, "after" to input(it), "kinds" to listOf("added")) }
        obj("stop_id" to s.l("stop_id"), "initial_estimate" to arr(estimate.map(::item)), "current_estimate" to arr(estimate.map(::item)),
            "original_actual" to arr(actual.map(::item)), "effective_actual" to arr(actual.map(::item)), "difference" to arr(difference))
    }))
    val tracked = st.any { it.s("stop_type") == "pickup" && it.list("_actual").size() > 0 }
    val untracked = st.any { it.s("stop_type") == "pickup" && it.s("stop_status") == "completed" && it.list("_actual").size() == 0 }
    v.add("drop_cargo", obj("selection_required" to tracked, "legacy_untracked" to untracked,
        "available_items" to arr(remaining(t)), "unavailable_reason" to null))
    v.add("detour", detour(st.map { it.i("loc_id") }))
    v.addProperty("manifest_trip_count", manifestOf(t)?.list("request_ids")?.size())
    return v
}

// ---- trip list, create, approve/decline, edit

fun Store.tripList(c: Call): JsonArray {
    val statuses = c.q("status")?.split(',')?.map { it.trim().lowercase() }
    val list = when (c.q("scope")) {
        "history" -> visible(c).filter { it.s("status") in setOf("completed", "declined", "cancelled") }
        "administration" -> if (!isAdmin(c.role)) fail("Penyelesaian trip hanya untuk Admin dan IT.", 403)
            else trips.filter { it.s("status") == "completed" }
        else -> visible(c)
    }.filter { t ->
        (statuses == null || t.s("status") in statuses) &&
            (c.q("driver_id") == null || t.s("driver_id") == c.q("driver_id")) &&
            (c.q("request_id") == null || t.s("request_id") == c.q("request_id"))
    }
    return arr(list.sortedWith(compareByDescending<JsonObject> { it.s("request_date") }.thenByDescending { it.i("request_id") }).map(::view))
}

fun Store.createTrip(c: Call): Ok {
    if (!isAdmin(c.role)) fail("Hanya Admin yang dapat membuat trip.", 403)
    val b = c.body
    customer(b.i("customer_id")) ?: fail("Customer wajib dipilih")
    armada(b.i("armada_id")) ?: fail("Armada wajib dipilih")
    driver(b.i("driver_id")) ?: fail("Driver wajib dipilih")
    var stops = b.list("stops").objects()
    if (stops.isEmpty()) stops = (b.list("pickups").map { it.asInt }.ifEmpty { listOf(b.i("origin") ?: 0) }).map { obj("stop_type" to "pickup", "loc_id" to it) } +
        (b.list("destinations").map { it.asInt }.ifEmpty { listOf(b.i("destination") ?: 0) }).map { obj("stop_type" to "drop", "loc_id" to it) }
    checkStops(stops)
    val cargo = b.list("estimated_items").objects()
    cargo.forEach { e ->
        if (qty(e.s("qty")) == null) fail("Jumlah muatan ${e.s("jenis_barang")} tidak valid")
        if (e.s("unit").isNullOrBlank() || e.s("jenis_barang").isNullOrBlank()) fail("Jenis barang dan satuan wajib diisi")
        if (stops.none { it.s("stop_type") == "pickup" && it.i("loc_id") == e.i("loc_id") }) fail("Muatan harus berasal dari lokasi pickup")
    }
    val trip = newTrip(b, stops, cargo, c.uid)
    event(ids("pic"), "Permohonan trip baru", "REQ-${trip.i("request_id")} ${routeLabel(trip)} menunggu persetujuan.", "trip_created", trip.i("request_id"))
    return Ok(view(trip), "Permohonan trip berhasil dibuat")
}

private fun Store.checkStops(stops: List<JsonObject>) {
    stops.forEach { s ->
        if (s.s("stop_type") !in setOf("pickup", "drop")) fail("Jenis stop tidak valid")
        location(s.i("loc_id")) ?: fail("Lokasi stop wajib dipilih")
    }
    val pickups = stops.filter { it.s("stop_type") == "pickup" }.map { it.i("loc_id") }
    val drops = stops.filter { it.s("stop_type") == "drop" }.map { it.i("loc_id") }
    if (pickups.isEmpty() || drops.isEmpty()) fail("Minimal satu lokasi pickup dan satu lokasi drop")
    if (pickups.intersect(drops.toSet()).isNotEmpty()) fail("Lokasi asal dan tujuan tidak boleh sama!")
}

fun Store.tripAction(c: Call): Ok {
    if (c.role != "pic") fail("Hanya PIC yang dapat menyetujui atau menolak trip.", 403)
    val trip = trip(c.int("request_id"))
    if (trip.s("status") != "waiting") fail("Trip tidak lagi menunggu persetujuan (status ${trip.s("status")}).")
    val comment = c.field("comment")
    val id = trip.i("request_id")
    val to = listOf(trip.i("request_by"), trip.i("driver_id"))
    when (c.field("action")?.lowercase()) {
        "approve" -> {
            trip.addProperty("status", "approved"); trip.addProperty("approved_date", now())
            comment?.let { trip.addProperty("customer_comment", it) }
            event(to, "Trip disetujui", "REQ-$id ${routeLabel(trip)} disetujui PIC.", "trip_approved", id)
        }
        "decline" -> {
            trip.addProperty("status", "declined"); trip.addProperty("denied_date", now())
            trip.addProperty("customer_comment", comment)
            event(to, "Trip ditolak", "REQ-$id ditolak PIC${comment?.let { ": $it" }.orEmpty()}", "trip_declined", id)
        }
        else -> fail("Aksi tidak dikenal")
    }
    bump(trip)
    return Ok(obj("request_id" to id, "status" to trip.s("status"), "action" to c.field("action"), "comment" to comment),
        if (trip.s("status") == "approved") "Trip disetujui" else "Trip ditolak")
}

fun Store.editTrip(c: Call): Ok {
    if (!isAdmin(c.role)) fail("Akses ditolak: Hanya Admin dan IT yang dapat mengedit trip", 403)
    val b = c.body
    val trip = trip(b.i("request_id"))
    val status = trip.s("status")
    if (status !in ACTIVE && !(status == "completed" && c.user.b("is_it"))) fail("Trip dengan status '$status' tidak dapat diedit")
    if (b.s("reason").orEmpty().trim().length < 5) fail("Alasan perubahan (reason) wajib diisi minimal 5 karakter")
    val result = replay(c, b.s("action_id")) {
        if (b.l("expected_revision") != trip.l("revision")) {
            fail("Konflik revisi: trip sudah diubah orang lain (revisi ${trip.l("revision")}). Data dimuat ulang, simpan lagi.")
        }
        val p = b.getAsJsonObject("patch") ?: fail("Patch wajib diisi")
        val oldDriver = trip.i("driver_id")
        p.i("customer_id")?.takeIf { it > 0 }?.let { customer(it) ?: fail("Customer tidak ditemukan"); trip.addProperty("customer_id", it) }
        p.s("cp")?.let { trip.addProperty("customer_cp", it) }
        p.s("phone")?.let { trip.addProperty("customer_phone", it) }
        val driverId = p.i("driver_id")?.also { driver(it) ?: fail("Driver tidak ditemukan") } ?: oldDriver
        val armadaId = p.i("armada_id")?.also { armada(it) ?: fail("Armada tidak ditemukan") } ?: trip.i("armada_id")
        p.s("trip_date")?.takeIf { it.isNotBlank() }?.let { trip.addProperty("_trip_date", it) }
        trip.addProperty("planned_start", p.s("planned_start")); trip.addProperty("planned_end", p.s("planned_end"))
        editStops(trip, p.list("stops").objects())
        p.s("se_no")?.takeIf { it.isNotBlank() }?.let { trip.addProperty("se_no", it) }
        p.s("approval_no")?.takeIf { it.isNotBlank() }?.let { trip.addProperty("approval_no", it) }
        p.s("remarks")?.let { trip.addProperty("remarks", it) }
        if (driverId != oldDriver || armadaId != trip.i("armada_id")) {
            trip.addProperty("driver_id", driverId); trip.addProperty("armada_id", armadaId)
            trip.addProperty("current_assignment_id", newId())
            if (trip.s("status") == "ongoing") writeLive(trip)
        }
        trip.list("_edits").add(obj("by" to c.uid, "at" to now(), "reason" to b.s("reason")!!.trim()))
        bump(trip)
        event(listOf(oldDriver, driverId), "Trip diubah", "REQ-${trip.i("request_id")} diubah: ${b.s("reason")!!.trim()}", "trip_edited", trip.i("request_id"))
        command(trip)
    }
    return Ok(result, "Perubahan trip berhasil disimpan")
}

private fun Store.editStops(trip: JsonObject, wanted: List<JsonObject>) {
    if (wanted.isEmpty()) return
    val current = trip.list("stops").objects()
    val kept = wanted.mapNotNull { it.l("stop_id") }.toSet()
    current.filter { it.l("stop_id") !in kept && it.s("stop_status") == "completed" }
        .forEach { fail("Stop ${locName(it.i("loc_id"))} sudah selesai dan tidak dapat dihapus") }
    checkStops(wanted)
    val next = wanted.sortedBy { it.i("stop_order") }.mapIndexed { index, w ->
        val s = w.l("stop_id")?.let { id -> current.firstOrNull { it.l("stop_id") == id } ?: fail("Stop $id tidak ditemukan") }
            ?: obj("stop_id" to newId(), "request_id" to trip.i("request_id"), "qty" to "", "stop_status" to "pending", "completed_at" to null)
        if (s.s("stop_status") == "completed" && (s.i("loc_id") != w.i("loc_id") || s.s("stop_type") != w.s("stop_type"))) {
            fail("Stop yang sudah selesai tidak dapat dipindah")
        }
        s.addProperty("stop_type", w.s("stop_type")); s.addProperty("loc_id", w.i("loc_id")); s.addProperty("stop_order", index + 1)
        s
    }
    trip.add("stops", arr(next))
    val p = next.count { it.s("stop_type") == "pickup" }; val d = next.size - p
    trip.addProperty("trip_id", if (p <= 1 && d <= 1) 1 else if (d <= 1) 2 else if (p <= 1) 3 else 4)
}

// ---- administration

private fun Store.adminTrip(c: Call, id: Int?): JsonObject {
    if (!isAdmin(c.role)) fail("Penyelesaian trip hanya untuk Admin dan IT.", 403)
    return trip(id).also { if (it.s("status") != "completed") fail("Trip belum selesai di lapangan", 409) }
}

fun Store.adminDocuments(c: Call): JsonObject {
    val trip = adminTrip(c, c.q("request_id")?.toIntOrNull())
    return obj(
        "admin_status" to trip.s("admin_status"),
        "numbers" to arr(trip.list("_sj_numbers").map { obj("display_number" to it.asString, "number" to it.asString) }),
        "images" to arr(trip.list("_scans").objects().map { obj("image_id" to it.l("image_id"), "filename" to it.s("filename"), "created_at" to it.s("created_at")) }),
        "revision" to trip.l("revision"),
    )
}

fun Store.saveAdminDocuments(c: Call): Ok {
    val trip = adminTrip(c, c.int("request_id"))
    if (trip.s("admin_status") == "completed" && !c.user.b("is_it")) fail("Koreksi dokumen final hanya untuk IT.", 403)
    val data = replay(c, c.field("action_id")) {
        expect(trip, c.long("expected_revision"))
        val numbers = c.jsonField("sj_numbers")?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asString.trim() } ?: emptyList()
        if (numbers.any { it.isBlank() } || numbers.distinct().size != numbers.size) fail("Nomor SJ tidak boleh kosong atau duplikat.")
        val remove = c.jsonField("remove_image_ids")?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asLong }.orEmpty()
        val scans = trip.list("_scans")
        remove.forEach { id -> if (scans.objects().none { it.l("image_id") == id }) fail("Scan $id tidak ditemukan", 409) }
        val uploads = c.files("images[]", "images")
        uploads.forEach { f ->
            if (f.type.substringBefore(';') !in setOf("image/jpeg", "image/png", "image/webp")) fail("Scan harus jpeg, png atau webp")
            if (f.bytes.size > 10 * 1024 * 1024) fail("Scan maksimal 10 MB")
        }
        trip.add("_sj_numbers", arr(numbers))
        trip.add("_scans", arr(scans.objects().filter { it.l("image_id") !in remove }))
        remove.forEach { files.remove("scan:${trip.i("request_id")}:$it") }
        uploads.forEach { f ->
            val id = newId()
            files["scan:${trip.i("request_id")}:$id"] = f
            trip.list("_scans").add(obj("image_id" to id, "filename" to f.filename, "created_at" to now()))
        }
        bump(trip)
        command(trip)
    }
    return Ok(data, "Dokumen tersimpan")
}

fun Store.completeAdministration(c: Call): Ok {
    val trip = adminTrip(c, c.int("request_id"))
    val data = replay(c, c.field("action_id")) {
        if (trip.s("admin_status") == "completed") fail("Administrasi trip sudah selesai", 409)
        expect(trip, c.long("expected_revision"))
        if (trip.list("_sj_numbers").size() == 0 || trip.list("_scans").size() == 0) fail("Simpan minimal satu nomor SJ dan satu scan.")
        trip.addProperty("admin_status", "completed"); trip.addProperty("admin_completed_at", now())
        trip.addProperty("admin_completed_by", c.uid)
        bump(trip)
        command(trip)
    }
    return Ok(data, "Administrasi trip selesai")
}

/** Stored bytes of [kind] ("scan", "photo", "note") for a caller who may see the trip. */
fun Store.photo(c: Call, kind: String, id: String?): Any {
    val trip = visibleTrip(c, c.q("request_id")?.toIntOrNull())
    if (kind == "scan" && !isAdmin(c.role)) fail("Scan hanya untuk Admin dan IT.", 403)
    return bytesResponse(files["$kind:${trip.i("request_id")}:$id"] ?: fail("Foto tidak ditemukan", 404))
}

// ---- notifications

fun Store.notificationList(c: Call): JsonObject {
    val mine = notifications.filter { it.i("user_id") == c.uid }
    val shown = if (c.q("unread_only") == "1") mine.filter { it.i("is_read") == 0 } else mine
    return obj(
        "items" to arr(shown.sortedByDescending { it.l("notif_id") }.map { n -> n.deepCopy().apply { remove("user_id") } }),
        "unread_count" to mine.count { it.i("is_read") == 0 },
    )
}

fun Store.markRead(c: Call): Ok {
    val mine = notifications.filter { it.i("user_id") == c.uid }
    if (c.body.b("mark_all")) mine.forEach { it.addProperty("is_read", 1) }
    else (mine.firstOrNull { it.i("notif_id") == c.body.i("notif_id") } ?: fail("Notifikasi tidak ditemukan", 404)).addProperty("is_read", 1)
    return Ok(obj("unread_count" to mine.count { it.i("is_read") == 0 }), "Notifikasi dibaca")
}

// ---- dashboard

fun Store.summary(c: Call): JsonObject {
    val day = 86_400_000L
    val today = now().take(10); val month = today.take(7)
    val startToday = parseStamp("$today 00:00:00")!!; val startMonth = parseStamp("$month-01 00:00:00")!!
    val prevMonth = stamp(startMonth - day).take(7)
    fun n(key: String, from: String, list: List<JsonObject> = trips) = list.count { it.s(key).orEmpty().startsWith(from) }
    fun brief(t: JsonObject) = view(t).let { v ->
        obj("request_id" to t.i("request_id"), "status" to t.s("status"), "customer" to v.s("customer"), "plat_no" to v.s("plat_no"),
            "driver_name" to v.s("driver_name"), "origin_name" to v.s("origin_name"), "destination_name" to v.s("destination_name"),
            "request_date" to t.s("request_date"), "started_at" to t.s("started_at"))
    }
    if (c.role == "driver") {
        val mine = trips.filter { it.i("driver_id") == c.uid }
        val active = mine.firstOrNull { it.s("status") == "ongoing" } ?: mine.firstOrNull { it.s("status") == "approved" }
        return obj("role" to c.role, "month" to n("request_date", month, mine), "assigned" to n("status", "approved", mine),
            "ongoing" to n("status", "ongoing", mine), "active_trip" to active?.let { brief(it).apply { remove("driver_name"); remove("started_at") } })
    }
    fun pct(now: Int, before: Int): Double? = if (before == 0) null else ((now - before) * 1000.0 / before).roundToInt() / 10.0
    fun period(from: Long, to: Long, prevFrom: Long): JsonObject {
        val at = trips.associateWith { parseStamp(it.s("request_date")) ?: 0L }
        val these = trips.filter { at[it]!! in from until to }
        val prev = trips.count { at[it]!! in prevFrom until from }
        val top = these.groupBy { user(it.i("driver_id"))?.s("fullname").orEmpty() }.entries.sortedByDescending { it.value.size }.take(3)
        return obj("total" to these.size, "completed" to n("status", "completed", these), "prev_total" to prev,
            "delta_pct" to pct(these.size, prev), "top_drivers" to arr(top.map { obj("driver_name" to it.key, "count" to it.value.size) }))
    }
    val ongoing = trips.filter { it.s("status") == "ongoing" }
    fun group(total: Int, busy: Int) = obj("total" to total, "available" to total - busy, "busy" to busy)
    return obj(
        "role" to c.role,
        "kpis" to obj("ongoing_now" to ongoing.size, "waiting" to n("status", "waiting"), "today" to n("request_date", today),
            "month" to n("request_date", month), "prev_month" to n("request_date", prevMonth),
            "month_delta_pct" to pct(n("request_date", month), n("request_date", prevMonth))),
        "availability" to obj("armada" to group(armadas.size, ongoing.mapNotNull { it.i("armada_id") }.toSet().size),
            "driver" to group(usersWithRole("driver").size, ongoing.mapNotNull { it.i("driver_id") }.toSet().size)),
        "oldest_waiting_minutes" to trips.filter { it.s("status") == "waiting" }.mapNotNull { parseStamp(it.s("request_date")) }.minOrNull()
            ?.let { ((System.currentTimeMillis() - it) / 60_000).toInt() },
        "decisions" to obj("approved_today" to n("approved_date", today), "declined_today" to n("denied_date", today),
            "approved_month" to n("approved_date", month), "declined_month" to n("denied_date", month)),
        "running_trips" to arr(ongoing.sortedBy { it.s("started_at") }.map(::brief)),
        "recap" to obj("today" to period(startToday, startToday + day, startToday - day),
            "week" to period(startToday - 6 * day, startToday + day, startToday - 13 * day),
            "month" to period(startMonth, startToday + day, parseStamp("$prevMonth-01 00:00:00")!!)),
    )
}
