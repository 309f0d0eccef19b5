/*
 * Renders a scrollable profile page from the state exposed by ProfileViewModel, mixing the login
 * session with separately loaded profile details. Two local flags decide whether the
 * change-password sheet or the logout confirmation sheet is shown. Confirming either sheet clears
 * its flag and then calls viewModel.logout with the onLogout callback. A retry row appears only
 * when loading failed and no profile is present, and tapping it calls loadProfile again.
 */
package com.qualevio.armada.ui.screens.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material.icons.outlined.AccountCircle
import androidx.compose.material.icons.outlined.Badge
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material.icons.outlined.Phone
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.qualevio.armada.ui.components.ArmadaCard
import com.qualevio.armada.ui.components.InitialsAvatar
import com.qualevio.armada.ui.components.LogoutConfirmSheet
import com.qualevio.armada.ui.screens.profile.component.ChangePasswordSheet
import com.qualevio.armada.ui.screens.profile.component.ProfileSectionItem
import com.qualevio.armada.ui.screens.profile.component.ProfileSection
import com.qualevio.armada.ui.screens.profile.component.ProfileSectionDivider

@Composable
fun ProfileScreen(
    onLogout: () -> Unit,
    viewModel: ProfileViewModel = hiltViewModel()
) {
    // collectAsState recomposes the screen on every new uiState, so session and profile are read
    // fresh each time.
    val uiState by viewModel.uiState.collectAsState()
    val session = uiState.session
    val profile = uiState.profile
    // remember keeps these flags across recompositions but not across configuration changes, so an
    // open sheet closes on rotation.
    var showChangePassword by remember { mutableStateOf(false) }
    var showLogoutConfirm by remember { mutableStateOf(false) }

    // Shows the value, or a loading/placeholder text when it is missing
    fun infoValue(value: String?): String {
        // A null or blank value becomes "Memuat..." while isLoadingProfile is true and "-"
        // otherwise; for example, "  " shows "Memuat..." during loading and "-" afterwards, while
        // "0812" is shown unchanged.
        return value?.takeIf { it.isNotBlank() }
            ?: if (uiState.isLoadingProfile) "Memuat..." else "-"
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 16.dp, vertical = 16.dp),
        verticalArrangement = Arrangement.spacedBy(24.dp)
    ) {
        ArmadaCard(modifier = Modifier.fillMaxWidth()) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 24.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // With no session the avatar gets an empty name, while the title below shows "-".
                InitialsAvatar(
                    name = session?.fullName.orEmpty(),
                    size = 80.dp
                )
                Text(
                    text = session?.fullName ?: "-",
                    style = MaterialTheme.typography.headlineSmall,
                )
            }
        }

        ProfileSection(title = "Pengaturan Akun") {
            ProfileSectionItem(
                icon = Icons.Outlined.Lock,
                title = "Ganti Password",
                isAction = true,
                onClick = { showChangePassword = true }
            )
        }

        ProfileSection(title = "Detail Info") {
            // The profile phone wins over the session phone, but ?: falls back only on null, so a
            // blank profile phone shows the placeholder instead of the session value.
            ProfileSectionItem(
                icon = Icons.Outlined.Phone,
                title = "Nomor Telepon",
                value = infoValue(profile?.phone ?: session?.phone)
            )
            ProfileSectionDivider()
            // When the profile has no NIK, the session userId is shown as text in its place.
            ProfileSectionItem(
                icon = Icons.Outlined.Badge,
                title = "NIK",
                value = infoValue(profile?.nik ?: session?.userId?.toString())
            )
            ProfileSectionDivider()
            // The order is reversed here: the session username comes first and the profile
            // username is only the fallback.
            ProfileSectionItem(
                icon = Icons.Outlined.AccountCircle,
                title = "Username",
                value = infoValue(session?.username ?: profile?.username)
            )
            // If an earlier profile is still held, a later error is not shown and the old details
            // remain on screen.
            if (uiState.profileError != null && profile == null) {
                ProfileSectionDivider()
                ProfileSectionItem(
                    icon = Icons.Outlined.Info,
                    title = "Gagal memuat detail. Ketuk untuk coba lagi",
                    contentColor = MaterialTheme.colorScheme.error,
                    containerColor = MaterialTheme.colorScheme.errorContainer,
                    titleColor = MaterialTheme.colorScheme.error,
                    onClick = viewModel::loadProfile
                )
            }
        }

        // A null title gives a section without a heading, which keeps logout apart from the
        // settings above.
        ProfileSection(title = null) {
            ProfileSectionItem(
                icon = Icons.AutoMirrored.Filled.Logout,
                title = "Keluar / Logout",
                contentColor = MaterialTheme.colorScheme.onErrorContainer,
                containerColor = MaterialTheme.colorScheme.errorContainer,
                titleColor = MaterialTheme.colorScheme.onErrorContainer,
                onClick = { showLogoutConfirm = true }
            )
        }
    }

    // The sheets sit outside the scrolling Column, so they do not scroll with the content.
    if (showChangePassword) {
        ChangePasswordSheet(
            onDismiss = { showChangePassword = false },
            onConfirm = {
                showChangePassword = false
                viewModel.logout(onLogout)
            }
        )
    }

    if (showLogoutConfirm) {
        // Same pattern as the password sheet: close first, then log out and pass onLogout through
        // the view model.
        LogoutConfirmSheet(
            onConfirm = {
                showLogoutConfirm = false
                viewModel.logout(onLogout)
            },
            onDismiss = { showLogoutConfirm = false }
        )
    }
}
