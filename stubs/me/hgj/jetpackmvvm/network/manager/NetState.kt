// Stand-in for JetpackMvvm (not served): whether the network is connected.
package me.hgj.jetpackmvvm.network.manager

class NetState(val isSuccess: Boolean = true)
