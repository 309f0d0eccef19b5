package com.qualevio.armada.data.route

/** Jenis simpul rute: titik penjemputan atau titik pengantaran. */
enum class StopKind { PICKUP, DROP }
