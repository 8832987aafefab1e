/*
 * Calls RequestManager directly against AppServer and checks both the parsed results and the
 * server state they change. The call helper wraps any request in a RequestManagerFailKT and waits
 * until either the success or the failure branch has filled the pair. Its first member holds the
 * data and its second holds the error. Amounts in AppServer.state are in cents, while the beans
 * carry yuan.
 */
package com.garrilix.common.network

import appserver.AppServer
import com.garrilix.AppTestBase
import com.garrilix.common.app.AppConfig
import com.garrilix.common.bean.LotteryBean
import com.garrilix.common.bean.chat_group.ChatGroupPageBean
import com.garrilix.common.bean.chat_group.ChatGroupResultBean
import com.garrilix.common.bean.tx.WithdrawBean
import com.garrilix.common.network.mvvm.RequestError
import com.garrilix.common.network.mvvm.RequestManager
import com.garrilix.common.network.mvvm.RequestManagerFailKT
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import unnamed.AppConfigManager

class RequestManagerTest : AppTestBase() {
    private val rm by lazy { RequestManager() }
    private val s get() = AppServer.state

    /**
     * The pair stays null until one branch fires, so the wait ends on success or on failure,
     * whichever comes first.
     */
    private fun <T> call(req: RequestManager.(RequestManagerFailKT<T>) -> Unit): Pair<T?, RequestError?> {
        var r: Pair<T?, RequestError?>? = null
        rm.req(RequestManagerFailKT({ r = it to null }, { r = null to it }))
        idleUntil { r != null }
        return r!!
    }

    private fun take(id: String?) = call<ChatGroupResultBean> { requestTakeRedEnvelope(id!!, "2", it) }

    @Test
    fun redEnvelopeIsTakenOnceThenExpired() {
        val page = call<ChatGroupPageBean> { requestChatGroupPage("1", "2", it) }.first!!
        // Takes the last message of type 1 as the red envelope to claim.
        val id = page.list!!.last { it.type == 1 }.hongbao_id
        val money = take(id).first!!.hongbao_money!!
        // The claimed yuan must equal the balance in cents divided by 100. For example, 0.35
        // matches 35 cents.
        assertEquals(money.toDouble(), s.money / 100.0, 0.001)
        assertEquals(1, s.userVideoNum)
        // A second take of the same id fails with the expired message, and the balance stays
        // unchanged.
        assertEquals("红包已过期", take(id).second!!.errMsg)
        assertEquals(money.toDouble(), s.money / 100.0, 0.001)
        val older = call<ChatGroupPageBean> { requestChatGroupPage("2", "2", it) }.first!!.list!!
        assertEquals(5, older.size)
        // Setting every expiry to 0 makes even the newer red fail as expired.
        s.reds.values.forEach { it.expireAt = 0 }
        assertEquals("红包已过期", take("newer").second!!.errMsg)
    }

    @Test
    fun withdrawChecksBalanceBindingAndCount() {
        s.money = 500
        fun err(m: Double) = call<WithdrawBean> { requestWithdraw(m, 2, it) }.second?.errMsg
        // A balance of 500 cents is 5 yuan, so asking for 6.0 fails on balance before binding is
        // checked.
        assertEquals("余额不足", err(6.0))
        assertEquals("未绑定", err(1.0))
        call<Any> { requestBindPay(2, it) }
        assertEquals(null, err(1.0))
        // After binding type 2, withdrawing 1.0 takes 100 cents from the 500, leaving 400.
        assertEquals(400, s.money)
        s.txToday = s.txLimit
        assertEquals("今日提现次数已用完", err(1.0))
    }

    @Test
    fun bigWithdrawAsksForVerification() {
        s.money = 10000
        val info = call<WithdrawBean> { requestWithdrawInfo(60.0, 1, it) }.first!!
        assertTrue(info.is_big && !info.is_bind && info.big_verify_content != null)
    }

    @Test
    fun lotteryNeedsFullProgressAndAChance() {
        assertEquals("进度未满", call<LotteryBean> { requestLottery(it) }.second?.errMsg)
        // Filling the progress to videoNum allows one draw. The won amount is reported as the
        // user's new money, and progress resets to 0.
        s.userVideoNum = s.videoNum
        val won = call<LotteryBean> { requestLottery(it) }.first!!
        assertEquals(won.user_money, won.money)
        assertEquals(0, s.userVideoNum)
        s.userVideoNum = s.videoNum
        // With full progress again, a second draw fails because no chance is left for the day.
        assertEquals("今日打款机会已用完", call<LotteryBean> { requestLottery(it) }.second?.errMsg)
    }

    @Test
    fun serverDownReachesFailAndKeepsConfig() {
        s.showWechatSignIn = true
        var done = false
        AppConfigManager.load { done = true }
        idleUntil { done }
        // Port 1 on loopback is expected to refuse the connection, so this load fails.
        AppConfig.serverUrl = "http://127.0.0.1:1/"
        done = false
        AppConfigManager.load { done = true }
        idleUntil { done }
        // The flag from the earlier successful load survives the failed one. A failed request
        // reports code -1.
        assertTrue(AppConfigManager.config.isIs_show_wechat_sign_in)
        assertEquals(-1, call<Any> { requestXryd(it) }.second!!.code)
    }
}
