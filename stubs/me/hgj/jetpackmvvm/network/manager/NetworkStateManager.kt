// Stand-in for JetpackMvvm (not served): network state changes as LiveData, fed by the connectivity broadcast.
package me.hgj.jetpackmvvm.network.manager

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

class NetworkStateManager private constructor() {
    val mNetworkStateCallback = NetStateLiveData()

    companion object {
        val instance by lazy { NetworkStateManager() }
    }
}

class NetStateLiveData : MutableLiveData<NetState>() {
    private var receiver: BroadcastReceiver? = null

    fun observeInFragment(fragment: Fragment, observer: Observer<NetState>) {
        if (receiver == null) {
            receiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                    val connected = cm.activeNetworkInfo?.isConnected == true
                    if (value?.isSuccess != connected) value = NetState(connected)
                }
            }
            fragment.requireContext().applicationContext
                .registerReceiver(receiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        }
        observe(fragment.viewLifecycleOwner, observer)
    }
}
