package com.qualevio.armada.ui.screens.detail

import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp

import com.qualevio.armada.data.model.TripFieldNote
import com.qualevio.armada.data.model.TripFieldNotePhoto
import com.qualevio.armada.di.NetworkModule

private class FieldNotePhotoItem(
  private val items: List<TripFieldNotePhoto>,
  private val note: TripFieldNote,
  private val openPhoto: MutableState<Long?>,
) {
  @Composable
  fun LazyItemScope.Item(index: Int) {
    val photo = items[index]
    val requestId = note.requestId
    // The URL comes from the note's requestId plus the photo's ID.
    val url = fieldNotePhotoUrl(NetworkModule.BASE_URL, requestId, photo.photoId)
    // index + 1 makes the label 1-based, so the first photo is announced as 1.
    val contentDescription = "Foto catatan lapangan ${index + 1} dari ${note.driverName}"
    // The handler is remembered per openPhoto and photo, and is rebuilt only when either changes.
    PodImage(
      url,
      contentDescription,
      ContentScale.Crop,
      Modifier
        .size(88.dp)
        .clip(RoundedCornerShape(12.dp))
        .clickable(onClick = remember(openPhoto, photo) { OpenFieldNotePhoto(photo, openPhoto) }),
      true,
    )
  }
}
