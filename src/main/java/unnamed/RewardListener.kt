package unnamed

import com.garrilix.common.bean.GoldBean

interface RewardListener {
    fun onGoldReceived(goldBean: GoldBean?, source: String?)

    fun onRewardError(source: String?)
}
