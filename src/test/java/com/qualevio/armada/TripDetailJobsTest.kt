/*
 * Runs the trip detail screen end to end: a driver starts, loads, drops and completes trips, and a
 * PIC approves or declines them. Other tests cover a revision conflict and a lost assignment. Each
 * test first edits FleetBackend's trip rows to reach its case, then logs in, opens the trip's card
 * and acts through the UI. Camera requests are answered with small JPEGs written where the app
 * asked, and slide-to-confirm controls are dragged across. Backend status changes are awaited by
 * polling the trip row while the app's main thread keeps running. A setup step resets process-wide
 * state, so nothing cached by an earlier test in the same JVM carries over.
 */
package com.qualevio.armada

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.location.LocationManager
import android.net.Uri
import android.provider.MediaStore
import android.os.Looper
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.geometry.Offset
import androidx.core.content.FileProvider
import androidx.test.core.app.ApplicationProvider
import coil3.SingletonImageLoader
import coil3.annotation.DelicateCoilApi
import com.qualevio.armada.ui.screens.detail.podPhotoUrl
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import stubs.backend.FleetBackend
import stubs.backend.l
import stubs.backend.list
import stubs.backend.obj
import stubs.backend.objects
import stubs.backend.s

@LazyApplication(LazyLoad.ON)
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2400dp")
class TripDetailJobsTest {
    @get:Rule(order = 0) val backend = backendRule
    @get:Rule(order = 1) val app = createAndroidComposeRule<MainActivity>()

    @OptIn(DelicateCoilApi::class)
    @Before fun deviceReady() {
        // Drops the process-wide Coil loader so that a loader made in an earlier test is not
        // reused.
        SingletonImageLoader.reset()
        val ctx = ApplicationProvider.getApplicationContext<Application>()
        // Camera permission is granted and the GPS provider enabled up front, so the app's checks
        // find both available without any prompt.
        shadowOf(ctx).grantPermissions(Manifest.permission.CAMERA)
        shadowOf(ctx.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // FileProvider caches its roots statically; each Robolectric test has another cache dir.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    /** Waits (letting the app's main thread run) until trip [id] has [status] at the backend. */
    private fun await(id: Int, status: String) = app.waitUntil(30_000) { app.waitForIdle(); FleetBackend.db.trip(id).s("status") == status }
    private fun see(text: String) = app.waitForText(text, 30_000)

    private fun tap(text: String) {
        see(text)
        // Matches substrings, so a plate such as B 9123 KXA opens the card that shows it among
        // other text.
        app.onAllNodesWithText(text, substring = true).onFirst().performClick()
    }

    /**
     * Logs in, opens the card showing [card] and waits for the trip's header, for example
     * #REQ-1002.
     */
    private fun open(user: String, password: String, card: String, id: Int) {
        app.logIn(user, password)
        tap(card)
        see("#REQ-$id")
    }

    /** Taps "Ambil Foto" and answers the camera (TakePicture) with a JPEG written where the app asked. */
    private fun takePhoto() {
        tap("Ambil Foto")
        app.waitForIdle()
        val activity = app.activity
        val started = shadowOf(activity).nextStartedActivityForResult
        val uri = started.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // The file is placed under cache/pod_camera by the uri's last segment, so the uri must end
        // in the file's name.
        val file = File(File(activity.cacheDir, "pod_camera"), uri.lastPathSegment!!)
        // A 64 by 48 bitmap saved as JPEG at quality 90 is the photo the app receives.
        file.outputStream().use { Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent())
        // Idling the main looper runs the app's result callback before compose settles.
        shadowOf(Looper.getMainLooper()).idle()
        app.waitForIdle()
    }

    private fun swipe(label: String) {
        // Waits until some node with the label carries a click action, so the drag only starts
        // once the control is actionable.
        app.waitUntil(15_000) {
            app.onAllNodesWithText(label).fetchSemanticsNodes().any { n ->
                n.config.contains(androidx.compose.ui.semantics.SemanticsActions.OnClick)
            }
        }
        // Drags along the node's vertical centre, from half its height in from the left edge to
        // its right edge, over 400 ms.
        app.onAllNodesWithText(label).onFirst().performTouchInput { swipe(Offset(height / 2f, centerY), Offset(width - 1f, centerY), 400) }
    }

    /** Driver 1 starts trip 1002 and fills its pickup: the quantity and the two cargo photos. */
    private fun startAndFillThePickupOf1002() {
        open("driver1", "driver123", "B 9123 KXA", 1002)
        tap("Mulai Trip")
        await(1002, "ongoing")
        tap("Mulai Muat (Pickup)")
        see("Qty *")
        // 80 Koli are loaded at the pickup, which is why the first drop later shows 80.000 left on
        // the truck.
        app.onNodeWithText("Qty *").performTextInput("80")
        tap("Lanjut: Ambil Foto Muatan")
        takePhoto()
        takePhoto()
    }

    @Test
    fun anyoneOpensATripWithHeaderAndRouteAndContactsTheCustomer() {
        open("driver1", "driver123", "B 9123 KXA", 1002)
        see("Rute")
        app.onAllNodesWithText("Gudang Pulogadung", substring = true).onFirst().assertExists()
        app.onAllNodesWithText("Outlet Tangerang", substring = true).onFirst().assertExists()
        app.onNodeWithText("Mulai Trip").assertExists()
        tap("Hubungi Customer via WhatsApp")
        // Only the started intent's data is checked: the WhatsApp link built from the customer's
        // phone number.
        assertEquals("https://wa.me/6281234567802", shadowOf(app.activity).nextStartedActivity.dataString)
    }

    @Test
    fun picApprovesOneWaitingTripAndDeclinesAnotherFromTheirDetail() {
        // Trip 1002 is made waiting too, so the PIC has one trip to approve and another to
        // decline.
        FleetBackend.db.trip(1002).addProperty("status", "waiting")
        open("pic", "pic123", "PT Sinar Logistik Nusantara", 1001)
        tap("Setujui")
        await(1001, "approved")
        see("disetujui")
        app.onNodeWithContentDescription("Kembali").performClick()
        tap("PT Mitra Pangan Sejahtera")
        see("#REQ-1002")
        app.onNodeWithText("Tolak").performClick()
        see("Alasan penolakan (opsional)")
        app.onNodeWithText("Alasan penolakan (opsional)").performTextInput("Armada penuh")
        // The last Tolak is the dialog's confirm button; the first is the screen's own.
        app.onAllNodesWithText("Tolak").onLast().performClick()
        await(1002, "declined")
        // The typed reason is stored as the trip's customer_comment.
        assertEquals("Armada penuh", FleetBackend.db.trip(1002).s("customer_comment"))
    }

    /** At the next drop: ticks the cargo left on the truck, or [qty] of it, then takes the two truck photos. */
    private fun dropCargo(remaining: String, qty: String? = null) {
        tap("Mulai Bongkar (Drop)")
        see("Sisa $remaining Koli")
        // The checkbox is found as a toggleable node beside the remaining-quantity text.
        app.onNode(isToggleable() and hasAnySibling(hasText("Sisa $remaining Koli", substring = true))).performClick()
        // Ticked, it comes down whole and the truck photos open; a part is typed in the reopened step.
        qty?.let {
            tap("Barang yang dibongkar")
            // Replaces the whole quantity with [qty]. For example, 30 of 80 leaves 50 for the next
            // drop.
            app.onNodeWithText("Qty").performTextReplacement(it)
            tap("Foto muatan di truk")
        }
        takePhoto()
        takePhoto()
    }

    @Test
    fun driverStartsPicksUpAndDropsToCompletion() {
        // A second drop: the 80 Koli come down in two parts.
        FleetBackend.db.trip(1002).list("stops").add(obj("stop_id" to FleetBackend.db.newId(), "request_id" to 1002,
            "stop_type" to "drop", "stop_order" to 3, "loc_id" to 5, "qty" to "", "stop_status" to "pending"))
        startAndFillThePickupOf1002()
        swipe("Geser untuk Konfirmasi Muat")
        // 30 of the 80.000 come down at the first drop, so the second drop sees 50.000 left and
        // takes all of it.
        dropCargo("80.000", qty = "30")
        swipe("Geser untuk Konfirmasi Bongkar")
        dropCargo("50.000")
        swipe("Geser untuk Selesaikan Trip")
        await(1002, "completed")
        see("Trip selesai")
    }

    @Test
    fun aStaleRevisionReloadsTheTripAndALostAssignmentLeavesIt() {
        startAndFillThePickupOf1002()
        // The edits below are made on the row object returned here, the same one read back at the
        // end.
        val trip = FleetBackend.db.trip(1002)
        synchronized(FleetBackend) { FleetBackend.db.bump(trip) } // someone else saved meanwhile
        swipe("Geser untuk Konfirmasi Muat")
        // The raised revision makes the confirmation fail with a revision conflict.
        see("Konflik revisi")
        // The trip goes to another driver: the next confirmation is refused and the screen left.
        trip.addProperty("driver_id", 6)
        swipe("Geser untuk Konfirmasi Muat")
        // Leaving the screen is seen as the Detail Trip title disappearing.
        app.waitUntil(30_000) { app.onAllNodesWithText("Detail Trip").fetchSemanticsNodes().isEmpty() }
        // The refused confirmation leaves the first stop pending.
        assertEquals("pending", trip.list("stops").objects().first().s("stop_status"))
    }

    @Test
    fun driverSendsTheProofOfDeliveryWhenNoStopIsLeft() {
        // All stops of 1003 are marked completed, so the screen goes straight to the POD step.
        FleetBackend.db.trip(1003).list("stops").objects().forEach { it.addProperty("stop_status", "completed") }
        open("driver2", "driver123", "B 9456 KXB", 1003)
        see("Bukti Serah Terima (POD)")
        takePhoto()
        swipe("Geser untuk Menyelesaikan Trip")
        await(1003, "completed")
        // Exactly one POD photo reached the backend.
        assertEquals(1, FleetBackend.db.trip(1003).list("pod_photos").size())
        // The sent photo comes back from the server through the app's authorised image loader.
        see("Foto Bukti (POD)")
        val id = FleetBackend.db.trip(1003).list("pod_photos").objects().single().l("photo_id")!!
        val url = podPhotoUrl(FleetBackend.url!!, 1003, id)
        // Polls Coil's disk cache for the photo URL; a snapshot there shows the image was
        // downloaded, and use closes it.
        app.waitUntil(30_000) { SingletonImageLoader.get(app.activity).diskCache!!.openSnapshot(url)?.use { true } == true }
    }

    @Test
    fun driverUsesTheSuratJalanFormsWhenThePickupCarriesAnSj() {
        // Giving the pickup an SJ number switches both the pickup and the drop to their SJ forms.
        FleetBackend.db.trip(1002).list("stops").objects().first { it.s("stop_type") == "pickup" }.addProperty("surat_jalan_no", "SJ-778")
        open("driver1", "driver123", "B 9123 KXA", 1002)
        tap("Mulai Trip")
        await(1002, "ongoing")
        tap("Mulai Muat (Pickup)")
        see("No. SJ 1")
        repeat(3) { takePhoto() } // the SJ sheet, then two of the cargo
        swipe("Geser untuk Konfirmasi Muat")
        // Confirming the load creates one surat_jalan row at the backend.
        app.waitUntil(30_000) { app.waitForIdle(); FleetBackend.db.trip(1002).list("surat_jalan").size() == 1 }
        tap("Mulai Bongkar (Drop)")
        see("Foto SJ dicap & TTD")
        repeat(7) { takePhoto() } // two on the truck, four on the floor, the signed SJ
        swipe("Geser untuk Selesaikan Trip")
        await(1002, "completed")
        // Completing the trip marks that single SJ as delivered.
        assertEquals("delivered", FleetBackend.db.trip(1002).list("surat_jalan").objects().single().s("status"))
    }
}
