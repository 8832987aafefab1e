/*
 * Applies a layout manager, an adapter and the nested scrolling flag in one chained call, and
 * declares the view's size independent of adapter changes.
 */
package com.garrilix.mvvm.ext

import androidx.recyclerview.widget.RecyclerView

fun RecyclerView.setupRecyclerView(
    layoutManager: RecyclerView.LayoutManager,
    adapter: RecyclerView.Adapter<*>,
    isScroll: Boolean
): RecyclerView {
    this.layoutManager = layoutManager
    setHasFixedSize(true)
    this.adapter = adapter
    isNestedScrollingEnabled = isScroll
    return this
}
