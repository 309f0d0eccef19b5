/*
 * Provides building blocks for profile screens: an optional caption over one card, rows with an
 * icon badge, title, optional value and chevron, and an inset divider. ProfileSection passes its
 * content straight into the card's column, so callers place ProfileSectionItem rows and
 * ProfileSectionDivider lines inside it in the order they should stack. These pieces share no
 * state; each draws only what its parameters give it.
 */
package com.qualevio.armada.ui.screens.profile.component

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import com.qualevio.armada.ui.components.ArmadaCard

/** A titled group of profile rows on one card; a null title shows the card alone. */
@Composable
fun ProfileSection(
    title: String?,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Puts an 8dp gap between the caption and the card; with no caption, the column holds only the
    // card.
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        if (title != null) {
            Text(
                text = title,
                style = MaterialTheme.typography.labelLarge,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.padding(start = 4.dp),
            )
        }
        // The content runs in the card's ColumnScope, so rows stack vertically with no spacing of
        // their own.
        ArmadaCard(modifier = Modifier.fillMaxWidth(), content = content)
    }
}

/**
 * One profile row: the icon on a tinted badge ([containerColor], [contentColor]), the title and
 * an optional value under it. [isAction] adds a chevron; a non-null [onClick] makes the row
 * tappable.
 */
@Composable
fun ProfileSectionItem(
    icon: ImageVector,
    title: String,
    value: String? = null,
    isAction: Boolean = false,
    contentColor: Color = MaterialTheme.colorScheme.primary,
    containerColor: Color = MaterialTheme.colorScheme.primaryContainer,
    titleColor: Color = MaterialTheme.colorScheme.onSurface,
    onClick: (() -> Unit)? = null,
) {
    // Clickable is added only for a non-null onClick and sits before padding, so the ripple and
    // touch area cover the full padded row.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The 36dp badge with 10dp corners holds a 20dp icon centred in it.
        Box(
            modifier = Modifier
                .size(36.dp)
                .clip(RoundedCornerShape(10.dp))
                .background(containerColor),
            contentAlignment = Alignment.Center,
        ) {
            // The icon is decorative (null description); the title text carries the meaning for
            // accessibility.
            Icon(icon, contentDescription = null, tint = contentColor, modifier = Modifier.size(20.dp))
        }
        // weight(1f) makes the text take the leftover width and pushes the chevron to the row's
        // end.
        Column(modifier = Modifier.weight(1f)) {
            Text(text = title, style = MaterialTheme.typography.bodyLarge, color = titleColor)
            if (value != null) {
                Text(
                    text = value,
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
        // The chevron depends only on isAction, not on onClick, so a row can show one without
        // being tappable.
        if (isAction) {
            Icon(
                Icons.AutoMirrored.Filled.KeyboardArrowRight,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}

/** Thin divider between rows of a [ProfileSection], inset past the icon badge. */
@Composable
fun ProfileSectionDivider() {
    // The 64dp start inset is 16dp row padding plus the 36dp badge plus 12dp spacing, so the line
    // begins under the title text.
    HorizontalDivider(
        modifier = Modifier.padding(start = 64.dp, end = 16.dp),
        color = MaterialTheme.colorScheme.outlineVariant,
    )
}
