/*
 * Drives the admin and IT screens of MainActivity end to end against FleetBackend, then reads back
 * the trip rows the backend stored. Each test logs in and waits for the home screen before it
 * acts. Some tests first change the backend's rows or the device's own session table to reach a
 * revision conflict, a refusal or a seeded correction. The screens are driven through small
 * helpers that find nodes by visible text or field label, scroll a list to a card, or answer the
 * document picker that an upload opens.
 */
package com.qualevio.armada

import android.app.Activity
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.os.Looper
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.core.content.FileProvider
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import org.robolectric.shadows.ShadowToast
import stubs.backend.FleetBackend
import stubs.backend.arr
import stubs.backend.i
import stubs.backend.s

@LazyApplication(LazyLoad.ON)
@RunWith(RobolectricTestRunner::class)
class TripAdminJobsTest {
    @get:Rule(order = 0) val backend = backendRule
    @get:Rule(order = 1) val app = createAndroidComposeRule<MainActivity>()

    /**
     * Reads the backend's trip row with that request_id; first throws when no trip has it, which
     * fails the test.
     */
    private fun trip(id: Int) = FleetBackend.db.trips.first { it.i("request_id") == id }
    /**
     * Waits for the text, then clicks its last match. The scroll is wrapped in runCatching because
     * a node outside any scrollable parent cannot be scrolled to, and that must not stop the
     * click.
     */
    private fun tap(text: String) = app.waitForText(text).let {
        app.onAllNodesWithText(text).onLast().apply { runCatching { performScrollTo() } }.performClick()
    }
    /**
     * Finds the field as a node that has both the label text and a set-text action, then replaces
     * its whole content.
     */
    private fun type(label: String, text: String) =
        app.onNode(hasText(label) and hasSetTextAction()).performScrollTo().performTextReplacement(text)

    /**
     * Opens the dropdown, then clicks the last node with the option's text, so an earlier node
     * showing the same text is passed over. For example, Gudang Cakung is already shown as Pickup
     * 1 when it is picked again for Drop 2.
     */
    private fun pick(label: String, option: String) {
        app.onNode(hasText(label) and hasClickAction()).performScrollTo().performClick()
        app.waitForText(option)
        app.onAllNodesWithText(option).onLast().performClick()
    }

    /** Scrolls the screen's list to the node showing all [texts] and taps it. */
    private fun open(vararg texts: String) {
        // Every text must match the same node, each as a substring.
        val node = texts.map { hasText(it, substring = true) }.reduce(SemanticsMatcher::and)
        // Retries for up to 15 s until the first scrollable container can bring such a node into
        // view, since the list may still be loading.
        app.waitUntil(15_000) { runCatching { app.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(node) }.isSuccess }
        app.onAllNodes(node).onFirst().performClick()
    }

    /**
     * After logging in, every test waits for the home screen's completion card before acting.
     */
    private fun logIn(user: String, password: String) = app.logIn(user, password).also { app.waitForText("Penyelesaian Trip") }

    @Test
    fun adminCreatesATripFromTheFab() {
        logIn("admin", "admin123")
        app.onNodeWithContentDescription("Buat trip baru").performClick()
        tap("Buat Request")
        app.waitForText("Pilih Customer terlebih dahulu")
        pick("Customer", "PT Sinar Logistik Nusantara")
        pick("Armada", "B 9123 KXA")
        // Picking the fleet fills in its driver and a number beginning SE/KXA/, and both are
        // awaited before going on.
        app.waitForText("Budi Santoso")
        app.waitForText("SE/KXA/")
        pick("Lokasi Pickup 1", "Gudang Cakung")
        pick("Lokasi Drop 1", "Toko Bekasi Barat")
        tap("+ Tambah Drop")
        // Drop 2 is first set to the pickup location to raise the same-location error, then to DC
        // Cikarang, which makes the trip a multiple-drop trip.
        pick("Lokasi Drop 2", "Gudang Cakung")
        app.waitForText("Lokasi asal dan tujuan tidak boleh sama!")
        pick("Lokasi Drop 2", "DC Cikarang")
        app.waitForText("Tipe trip: Multiple Drop")
        // The route check waits 500 ms on the main looper's clock.
        app.waitUntil(10_000) {
            // Each poll advances the main looper's clock by 100 ms, so the 500 ms wait has passed
            // after about five polls.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            app.onAllNodes(hasText("Melalui semua stop", substring = true)).fetchSemanticsNodes().isNotEmpty()
        }
        type("Jumlah", "120")
        type("Jenis barang", "Semen 50 kg")
        tap("Tambah Barang")
        app.waitForText("120 Koli · Gudang Cakung · Semen 50 kg")
        type("Catatan", "Muat pagi")
        tap("+")
        tap("Buat Request")
        app.waitForText("Penyelesaian Trip")
        assertEquals("Permohonan trip berhasil dibuat", ShadowToast.getTextOfLatestToast())
        // The created request is stored as 1009, and its trip_id, trip_count and remarks are
        // checked at the backend.
        assertEquals(listOf("3", "2", "Muat pagi"), listOf("trip_id", "trip_count", "remarks").map { trip(1009).s(it) })
    }

    @Test
    fun aUserWhoMayNotCreateTripsIsSentToLogin() {
        logIn("admin", "admin123")
        // The FAB shows for admins only, so the stored session loses its admin role behind the app's back.
        SQLiteDatabase.openDatabase(app.activity.getDatabasePath("armada_database").path, null, 0)
            .use { it.execSQL("UPDATE user_session SET role = 'pic'") }
        // The FAB is still on screen from when the role was admin, and tapping it now ends on the
        // login screen.
        app.onNodeWithContentDescription("Buat trip baru").performClick()
        app.waitForText("Masuk")
        app.onNodeWithText("Username").assertExists()
    }

    @Test
    fun adminEditsATripAndAStaleRevisionIsReRead() {
        logIn("admin", "admin123")
        tap("Menunggu Persetujuan") // the waiting trips only
        open("PT Sinar Logistik Nusantara", "B 9123 KXA")
        app.waitForText("#REQ-1001")
        app.onNodeWithContentDescription("Edit trip").performClick()
        app.waitForText("Budi Santoso")
        pick("Driver", "Dedi Kurniawan")
        pick("Armada", "B 9011 KXD")
        type("Alasan", "Armada servis")
        // The row's revision is raised while holding the lock on FleetBackend, so the change does
        // not interleave with other code that locks the same object.
        synchronized(FleetBackend) { FleetBackend.db.bump(trip(1001)) } // someone else saved meanwhile
        tap("Simpan Perubahan")
        // The save is refused with a revision conflict and the form re-reads the trip at revision
        // 2, so the second save succeeds.
        app.waitForText("Konflik revisi")
        app.waitForText("Revisi 2")
        tap("Simpan Perubahan")
        app.waitForText("#REQ-1001")
        assertEquals("Perubahan trip berhasil disimpan", ShadowToast.getTextOfLatestToast())
        // The result is driver 7 and fleet 4 at revision 3, because the bump took the revision to
        // 2 and the retried save took it to 3.
        assertEquals(listOf("7", "4", "3"), listOf("driver_id", "armada_id", "revision").map { trip(1001).s(it) })
    }

    @Test
    fun adminOpensTheCompletionList() {
        logIn("admin", "admin123")
        tap("Penyelesaian Trip (1)")
        app.waitForText("Lengkapi nomor dan scan")
        app.waitForText("CV Bintang Timur")
        app.onNodeWithText("B 9456 KXB").assertExists()
    }

    @Test
    fun adminCompletesATripsAdministration() {
        logIn("admin", "admin123")
        tap("Penyelesaian Trip (1)")
        open("CV Bintang Timur")
        tap("+ Tambah nomor")
        type("Nomor SJ 1", "SJ-1004-A")
        // Unggah opens the system document picker, which pickScan answers.
        tap("Unggah")
        pickScan()
        app.waitForText("Batalkan upload")
        // The draft is kept on the device: leaving and coming back restores it.
        app.onNodeWithContentDescription("Kembali").performClick()
        open("CV Bintang Timur")
        app.waitForText("SJ-1004-A")
        app.waitForText("Batalkan upload")
        tap("Simpan Draft")
        app.waitForText("Draft tersimpan.")
        // Saving the draft sends the scan, so the backend holds exactly one entry in _scans.
        assertEquals(1, trip(1004).getAsJsonArray("_scans").size())
        tap("Finalisasi Administrasi")
        tap("Ya, selesaikan")
        app.waitForText("Administrasi trip selesai.")
        // Finalising sets the trip's admin_status to completed.
        assertEquals("completed", trip(1004).s("admin_status"))
        tap("Lihat trip di Riwayat")
        app.waitForText("#REQ-1004")
        open("SJ-1004-A") // the finalised documents, read-only on the trip's detail
    }

    @Test
    fun itCorrectsFinalisedDocuments() {
        // Trip 1005 is given one finalised SJ number before login, so the IT correction screen has
        // a row to edit.
        trip(1005).add("_sj_numbers", arr(listOf("SJ-1005")))
        logIn("it", "it123456")
        tap("History")
        open("PT Mitra Pangan Sejahtera")
        tap("Dokumen Penyelesaian (IT)")
        app.waitForText("SJ-1005")
        // Two equal numbers are refused with the view model's own message.
        tap("+ Tambah nomor")
        type("Nomor SJ 2", "SJ-1005")
        tap("Simpan Koreksi")
        app.waitForText("Nomor SJ tidak boleh kosong atau duplikat.")
        // Removes the second, duplicate row (the last Hapus on screen) before the first is
        // renamed.
        tap("Hapus")
        type("Nomor SJ 1", "SJ-1005-B")
        tap("Simpan Koreksi")
        app.waitForText("Draft tersimpan.")
        // The stored numbers are exactly the corrected one, serialised as a JSON array.
        assertEquals("[\"SJ-1005-B\"]", trip(1005).get("_sj_numbers").toString())
    }

    /** Answers the system picker that "Unggah" opened with one PNG shared through the app's FileProvider. */
    private fun pickScan() {
        val activity = app.activity
        // getUriForFile below needs the file inside one of the provider's roots, and pod_camera
        // under the cache dir is used for that.
        val file = File(activity.cacheDir, "pod_camera/sj.png").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(64)) }
        val uri = FileProvider.getUriForFile(activity, "${activity.packageName}.fileprovider", file)
        // Takes the intent the app started for a result and checks that it is the document picker.
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.intent.action)
        // Registers the file's bytes for this uri, so the app's read through the content resolver
        // finds them under Robolectric.
        shadowOf(activity.contentResolver).registerInputStream(uri, file.inputStream())
        // Delivers RESULT_OK with the uri as data, as the picker would.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri))
    }
}
