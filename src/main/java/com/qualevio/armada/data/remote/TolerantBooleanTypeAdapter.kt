package com.qualevio.armada.data.remote

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

/**
 * Membuat field boolean tetap terbaca walau backend mengirim format yang
 * berbeda. true, angka bukan nol, "1", dan "true" diterima sebagai benar;
 * selain itu diperlakukan sebagai salah.
 */
class TolerantBooleanTypeAdapter : TypeAdapter<Boolean>() {
    override fun write(out: JsonWriter, value: Boolean?) {
        if (value == null) out.nullValue() else out.value(value)
    }

    /**
     * JSON null reads back as false, so a null written by write() does not come back as null.
     */
    override fun read(reader: JsonReader): Boolean = when (reader.peek()) {
        JsonToken.BOOLEAN -> reader.nextBoolean()
        JsonToken.NULL -> {
            reader.nextNull()
            false
        }
        JsonToken.NUMBER -> reader.nextInt() != 0
        // Surrounding whitespace is ignored. " 1 " and "TRUE" read as true; "yes" and "0" read as
        // false.
        JsonToken.STRING -> reader.nextString().trim()
            .let { it.equals("true", ignoreCase = true) || it == "1" }
        else -> {
            // Arrays and objects are skipped whole so the reader stays aligned, then count as
            // false.
            reader.skipValue()
            false
        }
    }
}
