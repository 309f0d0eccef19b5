/*
 * Shows an edit form for one trip. On entry it asks the view model to load the trip, then redraws
 * from each collected uiState: a spinner, an error banner, a header card, driver and armada
 * pickers, the stop list from the patch, and a reason field. Picker and text input go to
 * updateDriver, updateArmada and updateReason, and the bottom button calls save. A non-null
 * successMessage shows a toast and then calls onNavigateBack. The five-trimmed-character rule for
 * the reason is checked both in the save button's enabled flag and in the reason field's error
 * state, so the two checks must change together.
 */
package com.qualevio.armada.ui.screens.admin

import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Place
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.qualevio.armada.data.model.MasterArmada
import com.qualevio.armada.data.model.MasterDriver
import com.qualevio.armada.ui.components.ArmadaButton
import com.qualevio.armada.ui.components.ArmadaCard
import com.qualevio.armada.ui.components.BannerTone
import com.qualevio.armada.ui.components.FormBanner

/**
 * tripId keys the load and appears in the title. onNavigateBack defaults to a no-op, so with the
 * default a successful save still shows its toast but the screen stays open.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TripEditScreen(
    tripId: Int,
    viewModel: TripEditViewModel = hiltViewModel(),
    onNavigateBack: () -> Unit = {},
) {
    // Every new uiState emission recomposes the screen, and all fields below read from this one
    // snapshot.
    val uiState by viewModel.uiState.collectAsState()
    val context = LocalContext.current
    val scrollState = rememberScrollState()

    // Keyed on tripId, so load runs on first composition and again only when tripId changes, not
    // on every recomposition.
    LaunchedEffect(tripId) {
        viewModel.load(tripId)
    }

    // Navigate back on save success
    uiState.successMessage.let { msg ->
        LaunchedEffect(msg) {
            if (msg != null) {
                Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
                onNavigateBack()
            }
        }
    }

    Scaffold(
        modifier = Modifier.imePadding(),
        topBar = {
            TopAppBar(
                title = {
                    Column {
                        Text("Edit Trip #$tripId", style = MaterialTheme.typography.titleMedium)
                        // The revision value comes from uiState and is shown under the trip number
                        // in the title.
                        Text(
                            "Revisi ${uiState.revision}",
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                },
                navigationIcon = {
                    IconButton(onClick = onNavigateBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.surface,
                ),
            )
        },
        bottomBar = {
            Surface(
                modifier = Modifier.fillMaxWidth(),
                color = MaterialTheme.colorScheme.surface,
                shadowElevation = 8.dp,
            ) {
                Box(modifier = Modifier.padding(16.dp)) {
                    // Save needs edit rights, no save in progress and a reason of at least five
                    // characters after trimming. For example, "  abc  " trims to length 3 and
                    // disables the button, while "abcde" enables it. Because isSaving disables the
                    // button, a second tap cannot start another save while one is running.
                    val saveEnabled = uiState.canEdit && !uiState.isSaving && uiState.reason.trim().length >= 5
                    ArmadaButton(
                        onClick = { viewModel.save() },
                        modifier = Modifier.fillMaxWidth(),
                        enabled = saveEnabled,
                    ) {
                        // The label follows isSaving, so it switches back as soon as the state
                        // reports the save has finished.
                        Text(if (uiState.isSaving) "Menyimpan..." else "Simpan Perubahan")
                    }
                }
            }
        },
    ) { padding ->
        if (uiState.isLoading && uiState.trip == null) {
            Box(
                modifier = Modifier.padding(padding).fillMaxSize(),
                contentAlignment = Alignment.Center,
            ) {
                CircularProgressIndicator()
            }
            return@Scaffold
        }

        Column(
            modifier = Modifier
                .padding(padding)
                .verticalScroll(scrollState)
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // Error banner
            uiState.error?.let { err ->
                FormBanner(message = err, tone = BannerTone.ERROR)
            }

            // The form needs both trip, for read-only display values, and patch, for the editable
            // values. If either is null the column ends after the banner. master may be null; the
            // pickers then list nothing and names fall back as below.
            val trip = uiState.trip ?: return@Column
            val patch = uiState.patch ?: return@Column
            val master = uiState.masterData

            // Header Card
            ArmadaCard {
                Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // A null customer shows the fixed placeholder text instead.
                        Text(
                            text = trip.customer ?: "Customer",
                            style = MaterialTheme.typography.titleMedium,
                            fontWeight = FontWeight.Bold,
                        )
                        Surface(
                            shape = RoundedCornerShape(12.dp),
                            color = MaterialTheme.colorScheme.primaryContainer,
                        ) {
                            // The status is shown uppercased inside a rounded chip.
                            Text(
                                text = trip.status.uppercase(),
                                modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
                                style = MaterialTheme.typography.labelMedium,
                                color = MaterialTheme.colorScheme.onPrimaryContainer,
                            )
                        }
                    }
                    // ifBlank shows "-" for an SE or approval number that is empty or only
                    // whitespace.
                    Text(
                        text = "SE: ${trip.seNo.ifBlank { "-" }} | Approval: ${trip.approvalNo.ifBlank { "-" }}",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }

            // Assignments Card
            ArmadaCard {
                Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    Text("Penugasan Armada & Driver", style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold)
                    
                    // These open flags are local remembered UI state. They are not part of uiState
                    // and reset when this part leaves composition.
                    var showDriverDropdown by remember { mutableStateOf(false) }
                    var showArmadaDropdown by remember { mutableStateOf(false) }
                    
                    // The shown driver comes from the master driver whose idInt equals
                    // patch.driverId. If there is none, a MasterDriver is built just for display
                    // from trip.driverName, or from a numbered label. For example, with driverId
                    // 12, no master data and a null trip.driverName, the field reads "Driver #12".
                    val currentDriver = master?.drivers?.find { it.idInt == patch.driverId } ?: MasterDriver(driverId = patch.driverId.toString(), driverName = trip.driverName ?: "Driver #${patch.driverId}")
                    val currentArmada = master?.armadas?.find { it.idInt == patch.armadaId } ?: MasterArmada(armadaId = patch.armadaId.toString(), platNo = trip.platNo ?: "Armada #${patch.armadaId}")

                    Box(modifier = Modifier.fillMaxWidth()) {
                        // The field is read-only with a no-op change handler, so its text changes
                        // only when the patch changes through the picker.
                        OutlinedTextField(
                            value = currentDriver.driverName,
                            onValueChange = {},
                            readOnly = true,
                            enabled = uiState.canEdit,
                            modifier = Modifier.fillMaxWidth(),
                            label = { Text("Driver") },
                            leadingIcon = { Icon(Icons.Filled.Person, contentDescription = null) },
                            trailingIcon = {
                                IconButton(onClick = { if (uiState.canEdit) showDriverDropdown = true }) {
                                    Icon(Icons.Filled.ArrowDropDown, contentDescription = null)
                                }
                            },
                        )
                        if (uiState.canEdit) {
                            // A clickable overlay the size of the field is drawn after it and so
                            // sits on top. A tap anywhere on the field opens the menu, and the
                            // icon button sets the same flag. The overlay and menu exist only when
                            // canEdit is true.
                            Box(modifier = Modifier.matchParentSize().clickable { showDriverDropdown = true })
                            DropdownMenu(expanded = showDriverDropdown, onDismissRequest = { showDriverDropdown = false }) {
                                // If master or its driver list is null, the menu opens with no
                                // items.
                                master?.drivers?.forEach { drv ->
                                    DropdownMenuItem(
                                        text = { Text(drv.driverName) },
                                        onClick = { viewModel.updateDriver(drv.idInt); showDriverDropdown = false }
                                    )
                                }
                            }
                        }
                    }

                    Box(modifier = Modifier.fillMaxWidth()) {
                        OutlinedTextField(
                            value = currentArmada.platNo,
                            onValueChange = {},
                            readOnly = true,
                            enabled = uiState.canEdit,
                            modifier = Modifier.fillMaxWidth(),
                            label = { Text("Armada") },
                            leadingIcon = { Icon(Icons.Filled.Info, contentDescription = null) },
                            trailingIcon = {
                                IconButton(onClick = { if (uiState.canEdit) showArmadaDropdown = true }) {
                                    Icon(Icons.Filled.ArrowDropDown, contentDescription = null)
                                }
                            },
                        )
                        if (uiState.canEdit) {
                            // This overlay mirrors the driver overlay and opens the armada menu
                            // from any tap on the field.
                            Box(modifier = Modifier.matchParentSize().clickable { showArmadaDropdown = true })
                            DropdownMenu(expanded = showArmadaDropdown, onDismissRequest = { showArmadaDropdown = false }) {
                                // Selecting an armada sends its idInt to updateArmada. The shown
                                // plate then comes from the lookup on patch.armadaId, falling back
                                // to trip.platNo or "Armada #id".
                                master?.armadas?.forEach { arm ->
                                    DropdownMenuItem(
                                        text = { Text(arm.platNo) },
                                        onClick = { viewModel.updateArmada(arm.idInt); showArmadaDropdown = false }
                                    )
                                }
                            }
                        }
                    }
                }
            }

            // Stops Card
            ArmadaCard {
                Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    // The count and the list both come from patch.stops, the edited version, not
                    // from trip.stops.
                    Text("Rute Perjalanan (${patch.stops.size} Titik)", style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold)
                    
                    // The location name is tried from master locations by idInt, then from the
                    // trip's own stop with the same locId, then a label such as "Lokasi #7". The
                    // number before each entry is the 1-based list position, which is separate
                    // from stopOrder.
                    patch.stops.forEachIndexed { index, stop ->
                        val locName = master?.locations?.find { it.idInt == stop.locId }?.location 
                            ?: trip.stops.find { it.locId == stop.locId }?.locationName
                            ?: "Lokasi #${stop.locId}"
                        // Matching ignores case, so "PICKUP" counts as a pickup. Any other value,
                        // including an unknown one, is labelled and tinted as a drop.
                        val isPickup = stop.stopType.equals("pickup", ignoreCase = true)
                        
                        Surface(
                            modifier = Modifier.fillMaxWidth(),
                            color = MaterialTheme.colorScheme.surfaceVariant,
                            shape = RoundedCornerShape(8.dp)
                        ) {
                            Row(
                                modifier = Modifier.padding(12.dp),
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.spacedBy(8.dp)
                            ) {
                                Icon(
                                    Icons.Filled.Place,
                                    contentDescription = null,
                                    tint = if (isPickup) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.secondary,
                                    modifier = Modifier.size(24.dp)
                                )
                                // Weight 1f lets the text column take all row width left after the
                                // icon.
                                Column(modifier = Modifier.weight(1f)) {
                                    Text(
                                        text = "${index + 1}. ${if (isPickup) "Pickup" else "Drop"}: $locName",
                                        style = MaterialTheme.typography.bodyMedium,
                                        fontWeight = FontWeight.SemiBold
                                    )
                                    // stopOrder is shown exactly as stored and is not checked
                                    // against the list position.
                                    Text(
                                        text = "Order: ${stop.stopOrder}",
                                        style = MaterialTheme.typography.bodySmall,
                                        color = MaterialTheme.colorScheme.onSurfaceVariant
                                    )
                                }
                            }
                        }
                    }
                }
            }

            // Reason Card
            ArmadaCard {
                Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                        Text("Alasan Perubahan *", style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold)
                        Spacer(Modifier.width(4.dp))
                        Text("(Wajib diisi min. 5 karakter)", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.primary)
                    }
                    
                    // The trimmed text drives the validity checks, while the field still shows the
                    // raw text the user typed.
                    val cleaned = uiState.reason.trim()
                    // An empty field shows no error, although save stays disabled. For example,
                    // "ab" trims to 2 and is invalid, and "   " is non-empty but trims to 0, so it
                    // is also invalid.
                    val isInvalid = uiState.reason.isNotEmpty() && cleaned.length < 5
                    OutlinedTextField(
                        value = uiState.reason,
                        onValueChange = { viewModel.updateReason(it) },
                        modifier = Modifier.fillMaxWidth(),
                        enabled = uiState.canEdit,
                        label = { Text("Alasan") },
                        isError = isInvalid,
                        minLines = 3,
                        maxLines = 5,
                    )
                    if (isInvalid) {
                        // The count shows how many more trimmed characters are needed: "ab" shows
                        // 3, and "   " shows 5. Because this branch runs only when the trimmed
                        // length is below 5, the value is always between 1 and 5.
                        Text(
                            text = "Karakter tersisa: ${5 - cleaned.length}",
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.error
                        )
                    }
                }
            }
        }
    }
}
