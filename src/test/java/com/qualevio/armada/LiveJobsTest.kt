/*
 * Exercises the live parts of a trip's detail: field notes with camera photos, paging of older
 * notes with a retry, the live-tracking card, and the full-screen map. fix() writes positions
 * straight into trip 1003's Firebase node, the way the driver's phone would, and the screen reacts
 * to them. Notes and photos are placed in FleetBackend.db, where the app reads them. The map is
 * checked through its osmdroid MapView, found in the view tree. Coil's singleton loader is reset
 * before each test, and the tall h3200dp screen keeps long pages composed.
 */
package com.qualevio.armada

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.printToString
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.core.app.ApplicationProvider
import coil3.SingletonImageLoader
import coil3.annotation.DelicateCoilApi
import com.google.firebase.database.FirebaseDatabase
import java.io.ByteArrayOutputStream
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Polyline
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import org.robolectric.shadows.ShadowToast
import stubs.backend.FilePart
import stubs.backend.FleetBackend
import stubs.backend.arr
import stubs.backend.l
import stubs.backend.list
import stubs.backend.obj

@LazyApplication(LazyLoad.ON)
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h3200dp")
class LiveJobsTest {
    @get:Rule(order = 0) val backend = backendRule
    @get:Rule(order = 1) val app = createAndroidComposeRule<MainActivity>()
    /**
     * Both getters read the current value on each use instead of keeping the first one.
     */
    private val ctx get() = ApplicationProvider.getApplicationContext<Application>()
    private val db get() = FleetBackend.db

    /** Coil's loader outlives a test's app (and its session): each test starts with a new one. */
    @OptIn(DelicateCoilApi::class) @Before fun freshImageLoader() = SingletonImageLoader.reset()

    /**
     * On a timeout, prints the semantics tree up to a depth of 60 before rethrowing, so the
     * failure shows what was on screen.
     */
    private fun see(text: String) = try { app.waitForText(text) } catch (e: Throwable) { println(app.onRoot().printToString(60)); throw e }
    private fun tap(text: String, sub: Boolean = true) {
        see(text)
        // Takes the first node that matches, by substring unless told otherwise. performScrollTo
        // fails for nodes outside a scrollable container, and runCatching lets the click go ahead
        // anyway.
        app.onAllNodesWithText(text, substring = sub).onFirst().apply { runCatching { performScrollTo() } }.performClick()
    }
    private fun waitForDesc(desc: String) =
        app.waitUntil(15_000) { app.onAllNodesWithContentDescription(desc, substring = true).fetchSemanticsNodes().isNotEmpty() }

    private fun openTrip(user: String, password: String) {
        app.logIn(user, password)
        tap("B 9456 KXB", false)
        see("#REQ-1003")
    }

    /**
     * Any valid JPEG will do: a blank 64×48 bitmap compressed at quality 90.
     */
    private fun jpeg() = ByteArrayOutputStream().also {
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it)
    }.toByteArray()

    /** The driver's phone writes a fix into trip 1003's live node, [ageMs] old. */
    private fun fix(ageMs: Long, lat: Double = -6.2, lng: Double = 106.9) {
        // updated_at is the current time minus [ageMs], so fix(5 * 60_000) reads as five minutes
        // old.
        FirebaseDatabase.getInstance().getReference("active_trips/1003").updateChildren(mapOf(
            "latitude" to lat, "longitude" to lng, "speed" to 10.0, "updated_at" to System.currentTimeMillis() - ageMs,
            "sample_assignment_id" to db.trip(1003).l("current_assignment_id"),
        ))
    }

    @Test fun driverReportsAFieldNoteWithACameraPhotoOnce() {
        // Camera permission is granted up front, so tapping the photo button launches the capture
        // activity instead of a permission request.
        shadowOf(ctx).grantPermissions(Manifest.permission.CAMERA)
        openTrip("driver2", "driver123")
        tap("Laporkan kendala")
        tap("Antrean")
        tap("Tambah foto kendala")
        app.waitForIdle()
        val activity = app.activity
        val started = shadowOf(activity).nextStartedActivityForResult
        // The newest file in cacheDir/pod_camera is taken as the one the app handed to the camera,
        // and a JPEG is written into it before the OK result is delivered.
        File(activity.cacheDir, "pod_camera").listFiles()!!.maxBy { it.lastModified() }.writeBytes(jpeg())
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent())
        waitForDesc("Foto catatan lapangan 1")
        tap("Kirim laporan")
        app.waitForText("Laporan tercatat di trip.")
        app.waitForText("Masih antre masuk gudang.")
        app.onNodeWithText("Riwayat laporan (1)").assertExists()
        // Exactly one note with one photo reaches the server, so the report is stored once.
        assertEquals(1, db.fieldNotes.size)
        assertEquals(1, db.fieldNotes[0].list("photos").size())
    }

    @Test fun anyoneReadsNotesPagesOlderRetriesAndOpensAPhoto() {
        // Photo 99000 of trip 1003 is stored under this key, and only note 1 refers to it.
        db.files["note:1003:99000"] = FilePart("photos[]", "p.jpg", "image/jpeg", jpeg())
        (1..6).forEach { k ->
            db.fieldNotes += obj("note_id" to 90_000 + k, "request_id" to 1003, "driver_name" to "Agus Pratama",
                "created_at" to "2026-01-0${k}T10:00:00+07:00", "context_label" to "Menuju muat", "caption" to "Catatan $k",
                "photos" to arr(if (k == 1) listOf(99_000L) else emptyList()))
        }
        openTrip("admin", "admin123")
        // The notes are dated 1 to 6 Jan 2026. The first page reaches "Catatan 2" but not "Catatan
        // 1", which is left for the older page.
        tap("Riwayat laporan (6)")
        app.waitForText("Catatan 2")
        app.onNodeWithText("Catatan 1").assertDoesNotExist()
        // The server fails once on the older page, then answers the retry.
        val broken = obj("request_id" to 1003).also { db.fieldNotes += it }
        tap("Muat laporan sebelumnya")
        see("Coba lagi")
        db.fieldNotes -= broken
        tap("Coba lagi")
        app.waitForText("Catatan 1")
        app.onNodeWithText("Muat laporan sebelumnya").assertDoesNotExist()
        // The photo's time is shown on its thumbnail as well as on the note.
        assertEquals(2, app.onAllNodesWithText("01 Jan 2026, 10:00 WIB").fetchSemanticsNodes().size)
        app.onNodeWithContentDescription("Perbesar foto catatan 1 dari 1").performScrollTo().performClick()
        waitForDesc("Tutup foto")
        app.onNodeWithContentDescription("Foto catatan lapangan").assertExists()
        // Fetched from the stand-in through the app's authorised client (a refused fetch is not cached).
        val url = FleetBackend.url + "api/trips/field-note-photo.php?request_id=1003&photo_id=99000"
        // The photo URL counts as fetched once Coil's disk cache holds a snapshot for it. use
        // closes that snapshot, and null keeps the wait going.
        app.waitUntil(15_000) { SingletonImageLoader.get(ctx).diskCache!!.openSnapshot(url)?.use { true } == true }
        app.onNodeWithContentDescription("Tutup foto").performClick()
        app.onNodeWithContentDescription("Tutup foto").assertDoesNotExist()
    }

    @Test fun liveCardShowsTheTrucksAgeAndBadgeAndExpands() {
        openTrip("admin", "admin123")
        // This message shows before any fix has been written.
        app.waitForText("Menunggu sinyal GPS dari driver")
        fix(0)
        app.waitForText("LIVE")
        // A fresh fix shows "LIVE". A five-minute-old one switches the badge to "TERPUTUS" and the
        // age to "5 menit lalu".
        app.waitForText("Diperbarui 0 detik lalu")
        fix(5 * 60_000)
        app.waitForText("TERPUTUS")
        app.waitForText("Terakhir terlihat 5 menit lalu")
        app.onNodeWithContentDescription("Lihat peta live tracking layar penuh").performClick()
        app.waitForText("#REQ-1003 · B 9456 KXB")
    }

    @Test fun liveMapFollowsRecentersDrawsTheRouteAndOpensAMapsApp() {
        fix(0)
        openTrip("admin", "admin123")
        waitForDesc("Lihat peta live tracking layar penuh")
        app.onNodeWithContentDescription("Lihat peta live tracking layar penuh").performClick()
        // fix() writes speed 10.0, which is shown as 10 × 3.6 = 36 km/jam.
        app.waitForText("36 km/jam")
        fun find(v: View): MapView? =
            v as? MapView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        val map = find(app.activity.window.decorView)!!
        // The road line from route.php has 21 points; straight lines between the 3 stops would have 3.
        app.waitUntil(15_000) { map.overlays.filterIsInstance<Polyline>().any { it.actualPoints.size == 21 } }
        // Idles Compose, then advances the main looper by 3 s so map animations can finish, then
        // idles again.
        val settle = { app.waitForIdle(); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); app.waitForIdle() }
        settle()
        // A drag on the map stops following: the truck moves away and the camera stays.
        val t = SystemClock.uptimeMillis()
        // A synthetic drag of 60 px along x at y 300. All three events share one down time, as a
        // single gesture's events would.
        listOf(MotionEvent.ACTION_DOWN to 100f, MotionEvent.ACTION_MOVE to 160f, MotionEvent.ACTION_UP to 160f).forEach { (a, x) ->
            app.runOnUiThread { map.dispatchTouchEvent(MotionEvent.obtain(t, t, a, x, 300f, 0)) }
        }
        // The truck moves to -6.9, 107.6. A camera that no longer follows stays more than 0.1° of
        // latitude away from it.
        fix(0, -6.9, 107.6)
        settle()
        assertTrue(Math.abs(map.mapCenter.latitude + 6.9) > 0.1)
        app.onNodeWithContentDescription("Kembali ke posisi driver").performClick()
        settle()
        // The recenter button brings the camera to the truck, to within 0.01°.
        assertEquals(-6.9, map.mapCenter.latitude, 0.01)
        assertEquals(107.6, map.mapCenter.longitude, 0.01)
        tap("Buka di aplikasi peta")
        val geo = shadowOf(app.activity).nextStartedActivity
        // The geo URI carries the truck's position and, as its label, the plate with its spaces
        // encoded as %20.
        assertEquals("geo:-6.9,107.6?q=-6.9,107.6(B%209456%20KXB)", geo.dataString)
        // From here on, Robolectric fails any activity start that no installed activity resolves,
        // so the second tap shows the app's toast saying no maps app is installed.
        shadowOf(ctx).checkActivities(true)
        tap("Buka di aplikasi peta")
        assertEquals("Tidak ada aplikasi peta terpasang", ShadowToast.getTextOfLatestToast())
    }
}
