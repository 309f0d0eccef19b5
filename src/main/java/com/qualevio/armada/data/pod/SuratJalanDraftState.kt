package com.qualevio.armada.data.pod

/** State draft surat jalan: nomor SJ dan path foto opsional. */
data class SuratJalanDraftState(val sjNo: String, val photoPath: String? = null)
