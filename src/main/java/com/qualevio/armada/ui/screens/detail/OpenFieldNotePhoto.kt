package com.qualevio.armada.ui.screens.detail

import androidx.compose.runtime.MutableState

import com.qualevio.armada.data.model.TripFieldNotePhoto

/**
 * Click handler that marks this photo's ID as the one to open.
 */
private class OpenFieldNotePhoto(
  private val photo: TripFieldNotePhoto,
  private val openPhoto: MutableState<Long?>,
) : () -> Unit {
  override fun invoke() {
    openPhoto.value = photo.photoId
  }
}
