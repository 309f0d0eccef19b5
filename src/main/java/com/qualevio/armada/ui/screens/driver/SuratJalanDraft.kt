package com.qualevio.armada.ui.screens.driver

import java.io.File

/** Surat jalan draft: nomor SJ + foto SJ. */
data class SuratJalanDraft(
    val sjNo: String = "",
    val photoFile: File? = null,
)
