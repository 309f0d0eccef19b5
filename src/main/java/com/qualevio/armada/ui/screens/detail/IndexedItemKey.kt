package com.qualevio.armada.ui.screens.detail

/**
 * Turns an (index, item) key function into an index-only one.
 */
private class IndexedItemKey(
  private val key: (Int, Any?) -> Any,
  private val items: List<Any>,
) : (Int) -> Any {
  override fun invoke(index: Int): Any = key(index, items[index])
}
