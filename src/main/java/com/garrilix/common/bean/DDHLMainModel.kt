/*
 * Gson target for the home request, where the outer class only groups Result and its nested types.
 * Absent keys leave fields null, or 0 and false for the non-null ones.
 */
package com.garrilix.common.bean

class DDHLMainModel {
    class Result {
        var userName: String? = null
        var userMoney: Double? = null
        var kefuUrl: String? = null
        var userPic: String? = null
        var hbTxTask: HbTxTask? = null
        var list: List<MyList>? = null
        var cpadSwitchMrscjrsy: Int = 0

        class HbTxTask {
            var lqNum: Int = 0
            var totalNum: Int = 0
        }

        class MyList {
            var type: Int = 0
            var name: String? = null
            var click: Boolean = false
        }
    }
}
