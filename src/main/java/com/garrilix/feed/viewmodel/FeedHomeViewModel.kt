/*
 * Holds the home screen's state as LiveData: the home request result, the user's name and balance,
 * and whether the kefu button shows. The getters return the mutable LiveData itself.
 */
package com.garrilix.feed.viewmodel

import androidx.lifecycle.MutableLiveData
import com.garrilix.common.bean.DDHLMainModel
import com.garrilix.common.network.RequestManagerFactory
import com.garrilix.common.network.Resource
import com.garrilix.common.network.mvvm.RequestManagerFailKT
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel

class FeedHomeViewModel : BaseViewModel() {
    private val homeLiveData = MutableLiveData<Resource<DDHLMainModel.Result>>()
    private val userNameLiveData = MutableLiveData<String>()
    private val userMoneyLiveData = MutableLiveData<String>()
    /**
     * Starts false, so the kefu button stays hidden until something sets it.
     */
    private val kefuVisibleLiveData = MutableLiveData<Boolean>(false)

    fun homeResult() = homeLiveData

    fun userNameData() = userNameLiveData

    fun userMoneyData() = userMoneyLiveData

    fun kefuVisibleData() = kefuVisibleLiveData

    /** A reload keeps the shown data while loading; a failure drops it. */
    fun requestHome() {
        homeLiveData.value = Resource.loading(homeLiveData.value?.data)
        RequestManagerFactory.instance(this).requestHome(RequestManagerFailKT({
            homeLiveData.value = Resource.success(it)
        }, {
            homeLiveData.value = Resource.error(it.errMsg, null, null)
        }))
    }

    fun requestXryd() {
        // Both callbacks are empty, so the response and any failure are ignored.
        RequestManagerFactory.instance(this).requestXryd(RequestManagerFailKT({}, {}))
    }
}
