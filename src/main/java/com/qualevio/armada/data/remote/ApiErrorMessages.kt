/*
 * Holds every Indonesian text that toUserMessage can return; as const vals they are inlined at
 * each use.
 */
package com.qualevio.armada.data.remote

/**
 * Seluruh pesan kesalahan yang dapat ditampilkan kepada pengguna.
 */
object ApiErrorMessages {
    /**
     * Used for UnknownHostException and NoRouteToHostException.
     */
    const val NO_CONNECTION =
        "Tidak ada koneksi internet. Periksa jaringan Anda lalu coba lagi."
    /**
     * Shared by ConnectException, by any other IOException and by nothing HTTP-related.
     */
    const val SERVER_UNREACHABLE =
        "Server tidak dapat dijangkau saat ini. Coba lagi beberapa saat lagi."
    const val TIMEOUT =
        "Koneksi terlalu lambat sehingga waktu tunggu habis. Coba lagi sebentar lagi."
    const val SERVER_BUSY =
        "Server sedang sibuk atau dalam pemeliharaan. Coba lagi beberapa menit lagi."
    const val SERVER_ERROR =
        "Server sedang bermasalah. Kami sedang menanganinya, silakan coba lagi nanti."
    const val SESSION_EXPIRED =
        "Sesi login Anda telah berakhir. Silakan login kembali."
    const val FORBIDDEN =
        "Anda tidak memiliki akses untuk melakukan tindakan ini."
    const val NOT_FOUND =
        "Data yang diminta tidak ditemukan."
    const val TOO_MANY_REQUESTS =
        "Terlalu banyak permintaan. Tunggu sebentar lalu coba lagi."
    const val INVALID_RESPONSE =
        "Server memberikan respons yang tidak dikenali. Silakan coba lagi nanti."
    /**
     * Returned for any SSLException and asks the user to check the device date and time.
     */
    const val SECURE_CONNECTION_FAILED =
        "Tidak dapat membuat koneksi aman ke server. Periksa jaringan serta tanggal dan jam perangkat Anda."
    /**
     * Also the fallback for HTTP codes that have no mapped text and no server message.
     */
    const val UNKNOWN =
        "Terjadi kesalahan yang tidak terduga. Silakan coba lagi."
}
