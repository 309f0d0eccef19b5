/*
 * Checks the change-password form rules and the view model's submit flow. The view model gets two
 * JDK proxy stubs that share one call log. The first stub records each method name and returns 1.
 * The second records each call's first argument and returns the current answer. An unconfined test
 * dispatcher lets submit finish before the asserts run.
 */
package com.qualevio.armada.ui.screens.profile

import com.qualevio.armada.data.model.ApiResponse
import com.qualevio.armada.data.model.ChangePasswordRequest
import java.lang.reflect.Proxy
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.test.TestCoroutineScheduler
import kotlinx.coroutines.test.TestScope
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/**
 * Each interface call goes to answer with the method name and its arguments, or an empty array
 * when the call has none.
 */
private inline fun <reified T> stub(noinline answer: (String, Array<Any?>) -> Any?): T =
    Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, m, args ->
        answer(m.name, args ?: emptyArray())
    } as T

@OptIn(ExperimentalCoroutinesApi::class)
class ChangePasswordRulesTest {
    private val calls = mutableListOf<Any?>()
    /**
     * Mutable so a test can turn a refusal into a success between two submits.
     */
    private var answer = ApiResponse<Any>(false, "Password lama salah")
    private val vm = ChangePasswordViewModel(
        stub { name, _ -> calls += name; 1 },
        stub { _, args -> calls += args[0]; answer },
        TestScope(UnconfinedTestDispatcher(TestCoroutineScheduler())),
    )
    private var loggedOut = 0

    private fun submit(old: String, new: String, confirm: String) {
        vm.onOldPasswordChange(old); vm.onNewPasswordChange(new); vm.onConfirmPasswordChange(confirm)
        vm.submit { loggedOut++ }
    }

    @Test
    fun formChecksComeBeforeAnyRequest() {
        assertEquals("Password saat ini wajib diisi", validateChangePassword(" ", "abcde", "abcde"))
        assertEquals("Password baru wajib diisi", validateChangePassword("lama1", "  ", ""))
        assertEquals("Password baru minimal 5 karakter", validateChangePassword("lama1", "abcd", "abcd"))
        // After trimming, "abcde " equals the current password, so this fails before the
        // confirmation is checked.
        assertEquals("Password baru harus berbeda dari password saat ini", validateChangePassword("abcde", "abcde ", "abcde"))
        assertEquals("Konfirmasi password baru tidak sama", validateChangePassword("lama1", "abcde", "abcdf"))
        // A leading space on the new password is ignored when it is compared with the
        // confirmation.
        assertNull(validateChangePassword("lama1", " abcde", "abcde"))
        submit("lama1", "abcde", "abcdf")
        assertEquals("Konfirmasi password baru tidak sama", vm.uiState.value.error)
        // A failed form check calls neither stub.
        assertEquals(emptyList<Any?>(), calls)
        // Any edit clears the shown error.
        vm.onConfirmPasswordChange("abcde")
        assertNull(vm.uiState.value.error)
    }

    @Test
    fun refusedChangeKeepsSessionAndAcceptedOneLogsOut() {
        submit("lama1", " baru1", "baru1")
        // The request carries the trimmed new password.
        assertEquals(listOf<Any?>(ChangePasswordRequest("lama1", "baru1")), calls)
        assertEquals("Password lama salah", vm.uiState.value.error)
        assertEquals(0, loggedOut)

        calls.clear()
        answer = ApiResponse(true)
        vm.submit { loggedOut++ }
        // Acceptance clears the session after the request, runs the callback once and resets the
        // state.
        assertEquals(listOf<Any?>(ChangePasswordRequest("lama1", "baru1"), "clearSession"), calls)
        assertEquals(1, loggedOut)
        assertEquals(ChangePasswordUiState(), vm.uiState.value)
    }
}
