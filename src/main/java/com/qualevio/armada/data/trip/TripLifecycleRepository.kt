/*
 * Declares the trip lifecycle operations, from listing and creating trips through start, document
 * upkeep, edits, pickup, drop and finalize. Every operation after create takes a TripCommand and
 * returns TripCommandData wrapped in ApiResponse; the listing filters scope and requestId are
 * optional and default to null.
 */
package com.qualevio.armada.data.trip

import com.qualevio.armada.data.model.AdminDocuments
import com.qualevio.armada.data.model.ApiResponse
import com.qualevio.armada.data.model.CargoInput
import com.qualevio.armada.data.model.CreateTripRequest
import com.qualevio.armada.data.model.TripCommand
import com.qualevio.armada.data.model.TripCommandData
import com.qualevio.armada.data.model.TripEditRequest
import com.qualevio.armada.data.model.TripItem
import java.io.File

interface TripLifecycleRepository {
    suspend fun list(scope: String? = null, requestId: Int? = null): ApiResponse<List<TripItem>>
    suspend fun documents(requestId: Int): ApiResponse<AdminDocuments>
    suspend fun create(request: CreateTripRequest): ApiResponse<TripItem>
    suspend fun start(command: TripCommand): ApiResponse<TripCommandData>
    /**
     * Saving documents combines in one call the document numbers, the new files to upload and the
     * ids of existing documents to remove.
     */
    suspend fun saveDocuments(
        command: TripCommand,
        numbers: List<String>,
        uploads: List<File>,
        removeIds: List<Long>
    ): ApiResponse<TripCommandData>
    suspend fun edit(
        command: TripCommand,
        patch: TripEditRequest
    ): ApiResponse<TripCommandData>
    suspend fun pickup(
        command: TripCommand,
        items: List<CargoInput>,
        photos: List<File>
    ): ApiResponse<TripCommandData>
    suspend fun drop(
        command: TripCommand,
        photos: List<File>,
        comment: String
    ): ApiResponse<TripCommandData>
    suspend fun finalize(command: TripCommand): ApiResponse<TripCommandData>
}
