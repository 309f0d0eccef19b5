package com.qualevio.armada.ui.screens.detail

private class IndexedItemType(
  private val items: List<Any>,
) : (Int) -> Any? {
  // Every item shares the same (null) content type.
  override fun invoke(index: Int): Any? {
    // Still throws for an out-of-range index, like IndexedItemKey.
    items[index]
    return null
  }
}
