/*
 * Classifies a response as session expiry: a 401 on a request that sent a token, unless the path
 * is the login path after trailing slashes are trimmed.
 */
package com.qualevio.armada.data.session

private const val LOGIN_PATH = "api/auth/login.php"

 fun isSessionExpiry(code: Int, path: String, sentToken: Boolean): Boolean =
    code == 401 && sentToken && !path.trimEnd('/').endsWith(LOGIN_PATH)
