/*
 * Fleet backend stand-in (see FleetBackend.kt): the driver's side — journeys, tasks (manifests),
 * starting a trip or a task, pickup and drop in both forms the app sends (the lifecycle cargo form
 * and the surat-jalan form), completing a trip with its POD photos, and the trip's field notes.
 */
package stubs.backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.math.BigDecimal

/** Why a task or trip can't start now, or null. */
private fun Store.blocker(driverId: Int?, members: List<JsonObject>, own: JsonObject?): String? = when {
    members.any { it.s("status") != "approved" } -> "Semua trip dalam tugas harus disetujui dulu."
    else -> trips.firstOrNull { t -> t.i("driver_id") == driverId && t.s("status") == "ongoing" && members.none { it === t } }
        ?.let { "Masih ada perjalanan berjalan (REQ-${it.i("request_id")}). Selesaikan dulu." }
}.takeIf { own?.s("status") in setOf(null, "approved") }

private fun Store.member(t: JsonObject) = view(t).let { v ->
    obj("request_id" to t.i("request_id"), "customer_id" to t.i("customer_id"), "customer_name" to v.s("customer"),
        "se_no" to t.s("se_no"), "approval_no" to t.s("approval_no"), "origin_name" to v.s("origin_name"),
        "destination_name" to v.s("destination_name"), "status" to t.s("status"), "current_assignment_id" to t.l("current_assignment_id"),
        "pending_stops" to stops(t).count { it.s("stop_status") == "pending" }, "total_stops" to stops(t).size,
        "trip_time_start" to t.s("trip_time_start"), "completed_date" to t.s("completed_date"))
}

private fun Store.head(driverId: Int?, armadaId: Int?) = armada(armadaId).let { a ->
    obj("driver_id" to driverId, "driver_name" to user(driverId)?.s("fullname").orEmpty(), "armada_id" to armadaId,
        "plat_no" to a?.s("plat_no").orEmpty(), "armada_type" to a?.s("type").orEmpty())
}

fun Store.journeys(c: Call): JsonArray {
    val mine = { id: Int? -> c.role != "driver" || id == c.uid }
    val wanted = c.q("status")?.split(',')?.map { it.trim() }
    val list = manifests.filter { mine(it.i("driver_id")) }.map { m ->
        val members = members(m)
        val block = blocker(m.i("driver_id"), members, m)
        head(m.i("driver_id"), m.i("armada_id")).apply {
            addProperty("kind", "manifest"); addProperty("id", "manifest:${m.l("manifest_id")}")
            addProperty("manifest_id", m.l("manifest_id")); addProperty("manifest_no", m.s("manifest_no"))
            addProperty("title", m.s("manifest_no")); addProperty("status", m.s("status")); addProperty("trip_count", members.size)
            addProperty("revision", m.l("revision")); addProperty("started_at", m.s("started_at")); addProperty("completed_at", members.last().s("completed_date").takeIf { m.s("status") == "completed" })
            addProperty("can_start", m.s("status") == "approved" && block == null); addProperty("conflict_message", block)
            add("members", arr(members.map { member(it) }))
        }
    } + trips.filter { it.l("manifest_id") == null && mine(it.i("driver_id")) && it.s("status") in setOf("approved", "ongoing", "completed") }.map { t ->
        val block = blocker(t.i("driver_id"), listOf(t), t)
        head(t.i("driver_id"), t.i("armada_id")).apply {
            addProperty("kind", "legacy_trip"); addProperty("id", "legacy_trip:${t.i("request_id")}")
            addProperty("title", view(t).s("customer")); addProperty("status", t.s("status")); addProperty("trip_count", 1)
            addProperty("revision", t.l("revision")); addProperty("started_at", t.s("started_at")); addProperty("completed_at", t.s("completed_date"))
            addProperty("can_start", t.s("status") == "approved" && block == null); addProperty("conflict_message", block)
            add("members", arr(listOf(member(t))))
        }
    }
    return arr(list.filter { j -> if (wanted != null) j.s("status") in wanted else j.s("status") != "completed" })
}

private fun Store.manifest(c: Call, id: Long?): JsonObject {
    val m = manifests.firstOrNull { it.l("manifest_id") == id } ?: fail("Tugas tidak ditemukan", 404)
    if (c.role == "driver" && m.i("driver_id") != c.uid) fail("Tugas ini bukan penugasan Anda.", 403)
    return m
}

fun Store.manifestDetail(c: Call): JsonObject {
    val m = manifest(c, c.q("manifest_id")?.toLongOrNull())
    val members = members(m)
    val block = blocker(m.i("driver_id"), members, m)
    val canStart = m.s("status") == "approved" && block == null
    return head(m.i("driver_id"), m.i("armada_id")).apply {
        addProperty("manifest_id", m.l("manifest_id")); addProperty("manifest_no", m.s("manifest_no"))
        addProperty("status", m.s("status")); addProperty("revision", m.l("revision")); addProperty("trip_count", members.size)
        addProperty("notes", m.s("notes")); addProperty("can_start", canStart); addProperty("conflict_message", block)
        add("trips", arr(members.map { view(it) }))
        add("readiness", obj("can_start" to canStart, "conflict_message" to block))
    }
}

fun Store.startManifest(c: Call): Ok {
    val m = manifest(c, c.long("manifest_id"))
    if (m.i("driver_id") != c.uid) fail("Tugas ini bukan penugasan Anda.", 403)
    val data = replay(c, c.field("action_id")) {
        if (c.long("expected_revision") != m.l("revision")) throw Fail(409, "Konflik revisi: tugas sudah berubah. Muat ulang.")
        if (m.s("status") != "approved") fail("Tugas tidak dapat dimulai (status ${m.s("status")}).", 409)
        val members = members(m)
        blocker(m.i("driver_id"), members, m)?.let { fail(it) }
        val first = members.first()
        startTrip(first); bump(first)
        m.addProperty("status", "ongoing"); m.addProperty("started_at", first.s("started_at"))
        m.addProperty("revision", (m.l("revision") ?: 1) + 1)
        event(ids("admin"), "Tugas dimulai", "${m.s("manifest_no")} dimulai oleh ${c.user.s("fullname")}.", "trip_started", first.i("request_id"))
        obj("manifest_id" to m.l("manifest_id"), "status" to "ongoing", "revision" to m.l("revision"), "started_at" to m.s("started_at"),
            "member_request_ids" to arr(members.map { it.i("request_id") }), "replayed" to false, "active_trips" to arr(listOf(command(first))))
    }
    return Ok(data, "Tugas dimulai. Lokasi akan tampil setelah GPS diterima.")
}

fun Store.startTripCommand(c: Call): Ok {
    val trip = driverTrip(c, c.int("request_id"))
    val data = replay(c, c.field("action_id")) {
        if (trip.s("status") != "approved") fail("Trip belum dapat dimulai (status ${trip.s("status")}).", 409)
        if ((manifestOf(trip)?.list("request_ids")?.size() ?: 1) > 1) fail("Trip ini bagian dari tugas. Mulai dari Tugas.")
        expect(trip, c.long("expected_revision"))
        blocker(trip.i("driver_id"), listOf(trip), trip)?.let { fail(it) }
        startTrip(trip); bump(trip)
        manifestOf(trip)?.let { it.addProperty("status", "ongoing"); it.addProperty("started_at", trip.s("started_at")) }
        event(ids("admin"), "Trip dimulai", "REQ-${trip.i("request_id")} ${routeLabel(trip)} dimulai.", "trip_started", trip.i("request_id"))
        command(trip)
    }
    return Ok(data, "Perjalanan dimulai. GPS aktif.")
}

/** The stop a confirm names: of [type], pending, and the next one of an ongoing trip. */
private fun Store.stopFor(c: Call, trip: JsonObject, type: String): JsonObject {
    if (trip.s("status") != "ongoing") fail("Trip tidak sedang berjalan (status ${trip.s("status")}).", 409)
    val stop = trip.list("stops").objects().firstOrNull { it.l("stop_id") == c.long("stop_id") } ?: fail("Stop tidak ditemukan", 404)
    if (stop.s("stop_type") != type) fail("Stop ini bukan stop $type")
    if (stop.s("stop_status") != "pending") fail("Stop sudah selesai (konflik).", 409)
    if (activeStop(trip) !== stop) fail("Selesaikan stop sebelumnya dulu (konflik urutan).", 409)
    return stop
}

/** Keeps uploaded photos of a trip; returns their ids. */
private fun Store.keep(trip: JsonObject, parts: List<FilePart>, min: Int, max: Int, what: String): List<Long> {
    if (parts.size < min) fail("$what wajib diunggah (minimal $min)")
    if (parts.size > max) fail("$what maksimal $max")
    return parts.map { f -> newId().also { files["photo:${trip.i("request_id")}:$it"] = f } }
}

private fun photoUrl(path: String, trip: JsonObject, id: Long) =
    "${FleetBackend.url}api/trips/$path?request_id=${trip.i("request_id")}&photo_id=$id"

private fun Store.finishStop(trip: JsonObject, stop: JsonObject) {
    stop.addProperty("stop_status", "completed"); stop.addProperty("completed_at", now())
    if (activeStop(trip) == null) {
        completeTrip(trip)
        event(ids("admin") + trip.i("request_by"), "Trip selesai", "REQ-${trip.i("request_id")} selesai. Administrasi menunggu.", "trip_completed", trip.i("request_id"))
    }
    bump(trip)
}

fun Store.confirmPickup(c: Call): Any {
    val trip = driverTrip(c, c.int("request_id"))
    if (c.field("sj_data") != null && c.field("cargo_items") == null) {
        val stop = stopFor(c, trip, "pickup")
        val numbers = c.jsonField("sj_data")?.let { if (it.isJsonArray) it.asJsonArray.toList() else listOf(it) }.orEmpty().map { e ->
            if (e.isJsonObject) listOf("surat_jalan_no", "sj_no", "sjNo", "no").firstNotNullOfOrNull { e.asJsonObject.s(it) } else e.asString
        }
        if (numbers.isEmpty() || numbers.any { it.isNullOrBlank() }) fail("Nomor surat jalan wajib diisi")
        val photos = keep(trip, c.files, numbers.size, numbers.size + 4, "Foto surat jalan")
        val made = numbers.mapIndexed { k, no ->
            obj("sj_id" to newId(), "request_id" to trip.i("request_id"), "pickup_stop_id" to stop.l("stop_id"), "drop_stop_id" to null,
                "surat_jalan_no" to no, "sj_photo_path" to photoUrl("pod-photo.php", trip, photos[k]), "signed_receipt_path" to null,
                "status" to "picked_up", "created_at" to now(), "delivered_at" to null)
        }
        made.forEach { trip.list("surat_jalan").add(it) }
        finishStop(trip, stop)
        return Ok(obj("request_id" to trip.i("request_id"), "stop_id" to stop.l("stop_id"), "status" to trip.s("status"),
            "surat_jalan" to arr(made), "cargo_photos_qty" to photos.size - numbers.size), "Pickup terkonfirmasi")
    }
    val data = replay(c, c.field("action_id")) {
        val stop = stopFor(c, trip, "pickup")
        expect(trip, c.long("expected_revision"))
        val items = c.jsonField("cargo_items")?.takeIf { it.isJsonArray }?.asJsonArray?.objects().orEmpty()
        if (items.isEmpty()) fail("Isi minimal satu barang yang dimuat")
        val picked = items.map { e ->
            val q = qty(e.s("qty")) ?: fail("Jumlah ${e.s("jenis_barang")} harus positif, maksimal 3 angka desimal")
            if (e.s("unit").isNullOrBlank()) fail("Satuan wajib diisi")
            obj("item_id" to newId(), "jenis_barang" to e.s("jenis_barang").orEmpty().trim(), "qty" to q, "unit" to e.s("unit"), "estimate_item_id" to e.l("estimate_item_id"))
        }
        val photos = keep(trip, c.files("cargo_photos[]", "cargo_photos"), 1, 4, "Foto muatan")
        stop.add("_photos", arr(photos)); stop.add("_actual", arr(picked))
        finishStop(trip, stop)
        command(trip, stop.l("stop_id"))
    }
    return Ok(data, "Pickup terkonfirmasi")
}

fun Store.confirmDrop(c: Call): Any {
    val trip = driverTrip(c, c.int("request_id"))
    val comment = c.field("driver_comment")
    fun pod(photoIds: List<Long>) = photoIds.forEach { id ->
        trip.list("pod_photos").add(obj("photo_id" to id, "taken_at" to now(), "sort_order" to trip.list("pod_photos").size() + 1))
    }
    fun remark(stop: JsonObject) = comment?.let {
        stop.addProperty("_comment", it)
        trip.addProperty("driver_comment", listOfNotNull(trip.s("driver_comment"), it).joinToString("\n"))
    }
    if (c.field("delivered_sj_ids") != null && c.field("expected_revision") == null) {
        val stop = stopFor(c, trip, "drop")
        val sjIds = Regex("\\d+").findAll(c.field("delivered_sj_ids")!!).map { it.value.toInt() }.toList()
        val sjs = sjIds.map { id -> trip.list("surat_jalan").objects().firstOrNull { it.i("sj_id") == id && it.s("status") != "delivered" } ?: fail("Surat jalan $id tidak ada di truk", 409) }
        val photos = keep(trip, c.files, 1, sjs.size + 6, "Foto bukti")
        sjs.forEach { sj ->
            sj.addProperty("status", "delivered"); sj.addProperty("drop_stop_id", stop.l("stop_id")); sj.addProperty("delivered_at", now())
            val receipt = photos.getOrNull(c.files.indexOfFirst { it.name == "signed_receipt_${sj.s("sj_id")}" })
            sj.addProperty("signed_receipt_path", receipt?.let { photoUrl("pod-photo.php", trip, it) })
        }
        pod(photos); remark(stop)
        finishStop(trip, stop)
        return Ok(obj("request_id" to trip.i("request_id"), "stop_id" to stop.l("stop_id"), "trip_status" to trip.s("status"),
            "pending_remaining" to stops(trip).count { it.s("stop_status") == "pending" }, "is_fully_completed" to (trip.s("status") == "completed")),
            "Drop terkonfirmasi")
    }
    val data = replay(c, c.field("action_id")) {
        val stop = stopFor(c, trip, "drop")
        expect(trip, c.long("expected_revision"))
        val available = remaining(trip).associateBy { it.l("item_id") }
        val last = stops(trip).none { it !== stop && it.s("stop_type") == "drop" && it.s("stop_status") == "pending" }
        val chosen = c.jsonField("drop_items")?.takeIf { it.isJsonArray }?.asJsonArray?.objects()?.map { d ->
            val item = available[d.l("item_id")] ?: fail("Muatan berubah. Periksa pilihan barang kembali", 409)
            val q = qty(d.s("qty")) ?: fail("Isi jumlah positif, maksimal 3 angka desimal")
            if (dec(q) > dec(item.s("remaining_qty"))) fail("Jumlah bongkar melebihi sisa muatan")
            obj("item_id" to d.l("item_id"), "qty" to q)
        } ?: if (last) available.values.map { obj("item_id" to it.l("item_id"), "qty" to it.s("remaining_qty")) }
            else if (available.isNotEmpty()) fail("Pilih barang yang dibongkar di sini") else emptyList()
        if (available.isNotEmpty() && chosen.isEmpty()) fail("Pilih barang yang dibongkar di sini")
        if (last && available.values.any { a -> chosen.firstOrNull { it.l("item_id") == a.l("item_id") }?.let { dec(it.s("qty")).compareTo(dec(a.s("remaining_qty"))) == 0 } != true }) {
            fail("Bongkar seluruh sisa muatan di tujuan terakhir")
        }
        val photos = keep(trip, c.files("truck_cargo_photos[]", "truck_cargo_photos"), 1, 4, "Foto muatan truk")
        stop.add("_dropped", arr(chosen)); stop.add("_photos", arr(photos))
        pod(photos); remark(stop)
        finishStop(trip, stop)
        command(trip, stop.l("stop_id"))
    }
    return Ok(data, if (data.b("is_fully_completed")) "Drop terkonfirmasi. Trip selesai." else "Drop terkonfirmasi")
}

fun Store.completeTripCommand(c: Call): Ok {
    val trip = driverTrip(c, c.int("request_id"))
    if (trip.s("status") != "ongoing") fail("Trip tidak sedang berjalan (status ${trip.s("status")}).", 409)
    val photos = keep(trip, c.files, 1, 6, "Foto POD")
    val at = now()
    photos.forEach { trip.list("pod_photos").add(obj("photo_id" to it, "taken_at" to at, "sort_order" to trip.list("pod_photos").size() + 1)) }
    trip.addProperty("pod_photo", photoUrl("pod-photo.php", trip, photos.first())); trip.addProperty("pod_timestamp", at)
    c.field("driver_comment")?.let { trip.addProperty("driver_comment", it) }
    stops(trip).filter { it.s("stop_status") == "pending" }.forEach { it.addProperty("stop_status", "completed"); it.addProperty("completed_at", at) }
    completeTrip(trip, at); bump(trip)
    event(ids("admin") + trip.i("request_by"), "Trip selesai", "REQ-${trip.i("request_id")} selesai. Administrasi menunggu.", "trip_completed", trip.i("request_id"))
    return Ok(obj("request_id" to trip.i("request_id"), "status" to "completed", "trip_time_end" to at, "completed_date" to at,
        "pod_photo" to trip.s("pod_photo"), "pod_timestamp" to at, "driver_comment" to trip.s("driver_comment"),
        "pod_photo_count" to trip.list("pod_photos").size(), "pod_photos" to trip.list("pod_photos")), "Trip selesai")
}

// ---- field notes

private fun canPost(c: Call, trip: JsonObject) = trip.i("driver_id") == c.uid && trip.s("status") in setOf("approved", "ongoing")

private fun Store.noteView(n: JsonObject) = n.deepCopy().apply {
    add("photos", arr(n.list("photos").map { obj("photo_id" to it.asLong, "url" to photoUrl("field-note-photo.php", trip(n.i("request_id")), it.asLong), "taken_at" to n.s("created_at")) }))
}

fun Store.listFieldNotes(c: Call): JsonObject {
    val trip = visibleTrip(c, c.q("request_id")?.toIntOrNull())
    val all = fieldNotes.filter { it.i("request_id") == trip.i("request_id") }.sortedByDescending { it.l("note_id") }
    val older = c.q("before_id")?.toLongOrNull()?.let { b -> all.filter { it.l("note_id")!! < b } } ?: all
    val page = older.take(5)
    return obj(
        "trip" to obj("request_id" to trip.i("request_id"), "code" to "REQ-${trip.i("request_id")}", "status" to trip.s("status")),
        "can_post" to canPost(c, trip), "total" to all.size,
        "next_before_id" to page.lastOrNull()?.l("note_id")?.takeIf { older.size > page.size },
        "notes" to arr(page.map { noteView(it) }),
    )
}

fun Store.postFieldNote(c: Call): Ok {
    val trip = visibleTrip(c, c.int("request_id"))
    val note = replay(c, c.field("action_id")) {
        if (!canPost(c, trip)) fail("Hanya supir trip yang sedang aktif yang dapat mengirim laporan.", 403)
        val caption = c.field("caption").orEmpty()
        val parts = c.files("photos[]", "photos")
        if (caption.isBlank() && parts.isEmpty()) fail("Isi keterangan atau lampirkan foto")
        if (caption.codePointCount(0, caption.length) > 1000) fail("Keterangan maksimal 1000 karakter")
        if (parts.size > 3) fail("Foto maksimal 3")
        val photoIds = parts.map { f -> newId().also { files["note:${trip.i("request_id")}:$it"] = f } }
        val stop = activeStop(trip)
        val context = when {
            trip.s("status") == "approved" -> "Sebelum berangkat"
            stop == null -> "Setelah selesai"
            else -> "${if (stop.s("stop_type") == "pickup") "Menuju muat" else "Menuju bongkar"} · ${locName(stop.i("loc_id"))}"
        }
        val n = obj("note_id" to newId(), "request_id" to trip.i("request_id"), "driver_name" to c.user.s("fullname"),
            "created_at" to stamp(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ssXXX"), "context_label" to context,
            "caption" to caption, "photos" to arr(photoIds))
        fieldNotes += n
        event(ids("admin") + ids("pic"), "Laporan lapangan", "REQ-${trip.i("request_id")}: ${caption.ifBlank { "foto kendala" }}", "field_note", trip.i("request_id"))
        noteView(n)
    }
    return Ok(note, "Laporan terkirim")
}
