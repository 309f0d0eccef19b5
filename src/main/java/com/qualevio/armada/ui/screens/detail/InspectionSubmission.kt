/*
 * Runs pickup and drop submissions through the repository and turns their results into
 * SubmissionResult values. A returned ApiResponse goes to mapResponse, and an HttpException goes
 * to mapHttpFailure. Coroutine cancellation is rethrown. Any other exception becomes a
 * RetryableError that keeps the command's actionId.
 */
package com.qualevio.armada.ui.screens.detail

import com.qualevio.armada.data.model.ApiResponse
import com.qualevio.armada.data.model.CargoInput
import com.qualevio.armada.data.model.TripCommand
import com.qualevio.armada.data.model.TripCommandData
import com.qualevio.armada.data.trip.TripLifecycleRepository
import com.google.gson.JsonParser
import retrofit2.HttpException
import java.io.File
import java.util.UUID
import java.util.concurrent.CancellationException

// Maps pickup/drop command outcomes to user-visible submission results.
class InspectionSubmission(private val repository: TripLifecycleRepository) {

    // Random action identity for one confirmation.
    fun generateActionId(): String = UUID.randomUUID().toString()

    /** Submits pickup photos and cargo inputs. */
    suspend fun submitPickup(
        command: TripCommand,
        items: List<CargoInput>,
        photos: List<File>
    ): SubmissionResult = try {
        // A response that returns normally is still checked: a failure flag or null data is
        // classified by its message text.
        mapResponse(repository.pickup(command, items, photos), command.actionId)
    } catch (cause: CancellationException) {
        // Preserve structured concurrency.
        throw cause
    } catch (error: HttpException) {
        mapHttpFailure(error, command.actionId)
    } catch (error: Exception) {
        // The Indonesian fallback text is used only when the exception has a null message.
        SubmissionResult.RetryableError(error.message ?: "Gagal mengirim konfirmasi pickup", command.actionId)
    }

    /** Submits drop photos and a comment. */
    suspend fun submitDrop(
        command: TripCommand,
        photos: List<File>,
        comment: String
    ): SubmissionResult = try {
        mapResponse(repository.drop(command, photos, comment), command.actionId)
    } catch (cause: CancellationException) {
        throw cause
    } catch (error: HttpException) {
        mapHttpFailure(error, command.actionId)
    } catch (error: Exception) {
        SubmissionResult.RetryableError(error.message ?: "Gagal mengirim konfirmasi drop", command.actionId)
    }

    // Reads the error body's message and data.code; 409 and 403 take precedence over the code.
    private fun mapHttpFailure(error: HttpException, actionId: String): SubmissionResult {
        // A missing, non-JSON or non-object error body is caught by runCatching and leaves body
        // null, so the checks below fall back to defaults.
        val body = runCatching { JsonParser.parseString(error.response()?.errorBody()?.string()).asJsonObject }.getOrNull()
        // A missing or blank message falls back to text with the status, for example a 500 gives
        // "Gagal mengirim konfirmasi (500)".
        val message = runCatching { body?.get("message")?.asString }.getOrNull()
            ?.takeIf { it.isNotBlank() }
            ?: "Gagal mengirim konfirmasi (${error.code()})"
        val code = runCatching { body?.getAsJsonObject("data")?.get("code")?.asString }.getOrNull()
        return when {
            // The status is checked before the body code, so a 409 whose code is
            // WORKFLOW_NOT_READY still gives StaleConflict.
            error.code() == 409 -> SubmissionResult.StaleConflict(message)
            error.code() == 403 -> SubmissionResult.LostAssignment(message)
            code == "WORKFLOW_NOT_READY" -> SubmissionResult.Unready(message)
            else -> SubmissionResult.RetryableError(message, actionId)
        }
    }

    /**
     * The checks run in order, so "WORKFLOW_NOT_READY 409" gives Unready, and "conflict" matches
     * whatever its letter case.
     */
    private fun mapResponse(res: ApiResponse<TripCommandData>, actionId: String): SubmissionResult = when {
        // A success flag with null data does not count as success and falls through to the message
        // checks.
        res.success && res.data != null -> SubmissionResult.Success(res.data)
        res.message.contains("WORKFLOW_NOT_READY") -> SubmissionResult.Unready(res.message)
        res.message.contains("409") || res.message.contains("conflict", true) || res.message.contains("revisi", true) ->
            SubmissionResult.StaleConflict(res.message)
        res.message.contains("403") || res.message.contains("bukan supir", true) || res.message.contains("penugasan", true) ->
            SubmissionResult.LostAssignment(res.message)
        else -> SubmissionResult.RetryableError(res.message, actionId)
    }
}
