package com.qualevio.armada.ui.screens.detail

/**
 * ProofEntry: Representasi data bukti penyelesaian sebuah stop.
 * @param stopName Nama stop perhentian.
 * @param isPickup Konfirmasi apakah stop tersebut merupakan pickup atau bukan.
 * @param completedAt Waktu stop diselesaikan.
 * @param sjNos Daftar nomor dokumen Surat Jalan.
 */
data class ProofEntry(
    val stopName: String,
    val isPickup: Boolean,
    val completedAt: String?,
    val sjNos: List<String>,
)
