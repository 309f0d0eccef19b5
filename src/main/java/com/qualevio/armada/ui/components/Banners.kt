package com.qualevio.armada.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ErrorOutline
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.WarningAmber
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import com.qualevio.armada.ui.theme.Warning

/** Colour family of a [FormBanner]. */
enum class BannerTone { ERROR, WARNING, INFO }

/** A quiet information line above a list (for example how many items a filter matches). */
@Composable
fun InfoBanner(text: AnnotatedString, modifier: Modifier = Modifier) {
    Surface(
        modifier = modifier.fillMaxWidth(),
        shape = MaterialTheme.shapes.small,
        color = MaterialTheme.colorScheme.secondaryContainer,
        contentColor = MaterialTheme.colorScheme.onSecondaryContainer,
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(Icons.Outlined.Info, contentDescription = null, modifier = Modifier.size(16.dp))
            Text(text, style = MaterialTheme.typography.bodySmall)
        }
    }
}

/** A form's message banner in the colours of its [tone]. */
@Composable
fun FormBanner(message: String, tone: BannerTone, modifier: Modifier = Modifier) {
    val cs = MaterialTheme.colorScheme
    val (container, content) = when (tone) {
        BannerTone.ERROR -> cs.errorContainer to cs.onErrorContainer
        BannerTone.WARNING -> Color(0xFFFEF3C7) to Warning
        BannerTone.INFO -> cs.primaryContainer to cs.onPrimaryContainer
    }
    Surface(
        modifier = modifier.fillMaxWidth(),
        shape = MaterialTheme.shapes.small,
        color = container,
        contentColor = content,
    ) {
        Row(
            modifier = Modifier.padding(12.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            Icon(
                when (tone) {
                    BannerTone.ERROR -> Icons.Outlined.ErrorOutline
                    BannerTone.WARNING -> Icons.Outlined.WarningAmber
                    BannerTone.INFO -> Icons.Outlined.Info
                },
                contentDescription = null,
                modifier = Modifier.size(18.dp),
            )
            Text(message, style = MaterialTheme.typography.bodyMedium)
        }
    }
}
