/*
 * Runs `LoginScreen` under Robolectric with a `LoginViewModel` whose API and session store are
 * stubs. A session is already stored, so the view model reports success before any login. The test
 * checks that this success does not navigate and that empty fields are refused without a request.
 * It also checks that a wrong password shows the server's message until the password is edited,
 * and that a correct login navigates with the returned role and stores the new token.
 */
package com.qualevio.armada.ui.screens.login

import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.qualevio.armada.data.local.UserSessionEntity
import com.qualevio.armada.data.model.ApiResponse
import com.qualevio.armada.data.model.LoginRequest
import com.qualevio.armada.data.model.LoginResponse
import java.lang.reflect.Proxy
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.test.TestCoroutineScheduler
import kotlinx.coroutines.test.TestScope
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * A dynamic proxy that answers any interface call by method name.
 */
private inline fun <reified T> stub(noinline answer: (String, Array<Any?>) -> Any?): T =
    Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, m, args ->
        answer(m.name, args ?: emptyArray())
    } as T

@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class LoginScreenTest {
    @get:Rule val compose = createComposeRule()

    /**
     * Every login request the API stub receives, in order.
     */
    private val requests = mutableListOf<LoginRequest>()
    // A session is stored, as after a logout whose reset has not landed yet: the state says success.
    private var stored: UserSessionEntity? =
        UserSessionEntity(token = "old", userId = 1, username = "ani", fullName = "Ani", role = "admin")
    private val vm = LoginViewModel(
        stub { _, args ->
            requests += args[0] as LoginRequest
            // Only the password "benar" succeeds. Any other password gets an unsuccessful response
            // with a message.
            if ((args[0] as LoginRequest).password == "benar") {
                ApiResponse(true, "", LoginResponse(7, "budi", "Budi", "driver", "tok"))
            } else ApiResponse<LoginResponse>(false, "Username atau password salah")
        },
        stub { name, args -> if (name == "saveSession") stored = args[0] as UserSessionEntity; stored },
        TestScope(UnconfinedTestDispatcher(TestCoroutineScheduler())),
    )

    @Test
    fun staleSuccessIsIgnoredAndOnlyASubmittedLoginNavigates() {
        var role: String? = null
        assertEquals(true, vm.uiState.value.isSuccess)
        compose.setContent { LoginScreen(viewModel = vm, onLoginSuccess = { role = it }) }
        compose.waitForIdle()
        // The screen ignores the success that was already present when it appeared.
        assertNull(role)

        // An empty field is refused without a request.
        compose.onNodeWithText("Masuk").performClick()
        compose.onNodeWithText("Username dan password tidak boleh kosong").assertExists()
        assertEquals(emptyList<LoginRequest>(), requests)

        // The username is typed with spaces around it. The final request shows them trimmed.
        compose.onNodeWithText("Username").performTextInput(" budi ")
        compose.onNodeWithText("Password").performTextInput("salah")
        compose.onNodeWithText("Masuk").performClick()
        compose.onNodeWithText("Username atau password salah").assertExists()
        assertNull(role)

        compose.onNodeWithText("Password").performTextClearance()
        // Editing the password clears the login error.
        compose.onNodeWithText("Username atau password salah").assertDoesNotExist()
        compose.onNodeWithText("Password").performTextInput("benar")
        compose.onNodeWithText("Masuk").performClick()
        compose.waitForIdle()
        assertEquals("driver", role)
        assertEquals(LoginRequest(username = "budi", password = "benar"), requests.last())
        // The token from the response has replaced the old session.
        assertEquals("tok", stored?.token)
    }
}
