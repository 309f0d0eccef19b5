package com.qualevio.armada.data.model

/** Fallback cargo-unit options used when the server sends no usable units. */
val STANDARD_CARGO_UNITS = listOf("Koli", "Pcs", "Pallet", "Pack", "Box", "Unit", "Kg", "Ton")
