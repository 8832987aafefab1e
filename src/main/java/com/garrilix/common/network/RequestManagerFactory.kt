/*
 * Binds a RequestManager to a ViewModel, so its replies stop once that ViewModel's viewModelScope
 * ends.
 */
package com.garrilix.common.network

import androidx.lifecycle.ViewModel
import com.garrilix.common.network.mvvm.RequestManager

object RequestManagerFactory {
    fun instance(viewModel: ViewModel) = RequestManager(viewModel)
}
