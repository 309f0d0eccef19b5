/*
 * Function object that ignores its argument and always returns null.
 */
package com.qualevio.armada.ui.screens.history

private object NullItemMapping : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
