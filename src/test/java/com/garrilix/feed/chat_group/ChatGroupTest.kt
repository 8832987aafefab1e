/*
 * Exercises the chat-group screen inside BaseReplaceFragmentActivity against AppServer, opened the
 * way RedPaperJumper opens it. Helpers reach through the ChatGroupFragment's binding to the
 * RecyclerView's MultiTypeAdapter items. They move the paused main looper's clock forward by fixed
 * amounts so that timed messages, countdowns and dialogs fire. Red-envelope tests tap a bean, then
 * read its status view, the latest toast or dialog, and the result page that was started.
 * AppServer.state is set up before open and read afterwards to check what the server recorded.
 */
package com.garrilix.feed.chat_group

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import appserver.AppServer
import com.garrilix.AppTestBase
import com.garrilix.common.event.ChatGroupFinishEvent
import com.garrilix.feed.R
import com.garrilix.feed.chat_group.bean.MessageLeftADBean
import com.garrilix.feed.chat_group.bean.MessageLeftRedEnvelopeBean
import com.garrilix.feed.chat_group.bean.MessageLeftTextBean
import com.garrilix.feed.chat_group.bean.MessageRightTextBean
import com.garrilix.feed.chat_group.ui.fragment.ChatGroupFragment
import com.garrilix.feed.ui.fragment.NineLotteryFragment
import com.garrilix.feed.viewmodel.ChatGroupViewModel
import com.garrilix.mvvm.ui.BaseReplaceFragmentActivity
import me.drakeet.multitype.MultiTypeAdapter
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import unnamed.ClickUtils
import unnamed.RedPaperJumper
import java.time.Duration

class ChatGroupTest : AppTestBase() {
    private lateinit var ctl: ActivityController<BaseReplaceFragmentActivity>
    private val act get() = ctl.get()
    /**
     * Looked up each time, because recreation replaces the fragment.
     */
    private val frag get() = act.supportFragmentManager.fragments.first { it is ChatGroupFragment } as ChatGroupFragment
    private val b get() = frag.mDatabind
    private val items get() = (b.rvChatGroup.adapter as MultiTypeAdapter).items
    private val reds get() = items.filterIsInstance<MessageLeftRedEnvelopeBean>()
    private val s get() = AppServer.state

    private fun open(type: Int) {
        // Clearing it each time lets a test call open more than once.
        ClickUtils.lastClicks.clear()
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        RedPaperJumper.jump(host, type, "群")
        // The jump starts the group activity for a result, and that intent is replayed here to
        // build the real activity.
        val intent = shadowOf(host).nextStartedActivityForResult.intent
        // The page reply waits for the window, as on a phone, where it comes after the first frame.
        ctl = synchronized(AppServer) { Robolectric.buildActivity(BaseReplaceFragmentActivity::class.java, intent).setup() }
        // Moves the clock by 20 ms so that delayed work posted during setup runs, then waits for
        // the first page of messages.
        pass(20)
        idleUntil { items.isNotEmpty() }
    }

    private fun pass(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Scrolls first and lets 50 ms pass so that the bean's view holder is bound. Otherwise
     * findViewHolderForAdapterPosition returns null and the click throws.
     */
    private fun tap(bean: Any) {
        val i = items.indexOf(bean)
        b.rvChatGroup.scrollToPosition(i)
        pass(50)
        click(bean)
    }

    private fun click(bean: Any) {
        b.rvChatGroup.findViewHolderForAdapterPosition(items.indexOf(bean))!!.itemView.performClick()
        pass(0)
    }

    /**
     * Only works while the bean's row is laid out.
     */
    private fun status(bean: Any) = b.rvChatGroup.findViewHolderForAdapterPosition(items.indexOf(bean))!!
        .itemView.findViewById<TextView>(R.id.tvStatus).text.toString()

    private fun dialogText(id: Int) = ShadowDialog.getLatestDialog().findViewById<TextView>(id).text.toString()

    private fun awaitResultPage(): Intent {
        var i: Intent? = null
        // Reading nextStartedActivityForResult takes that intent from the queue, so it is kept in
        // i for the assertions and the return value.
        idleUntil { shadowOf(act).nextStartedActivityForResult?.intent.also { i = it } != null }
        assertTrue(i!!.getStringExtra("fragment_class")!!.endsWith(".ChatGroupResultFragment"))
        return i!!
    }

    /**
     * Sends a touch at x = 50 and the given y, with both timestamps set to the current uptime.
     */
    private fun touch(action: Int, y: Float) =
        b.refreshLayout.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 50f, y, 0))

    @Test
    fun pageLoadsThenRandomAndFeedMessagesArriveAndPullMergesOlder() {
        s.money = 123
        open(2)
        // The first page shows the name with a member count, 123 cents as 1.23, and progress 0 of
        // 10.
        assertEquals("群(325)", b.tvGroupName.text.toString())
        assertEquals("1.23", b.includeMoney.tvMoney.text.toString())
        assertEquals("0/10", b.includeMoneyWithdrawProgress.tvProgress.text.toString())
        assertEquals(listOf(MessageLeftTextBean::class.java, MessageLeftRedEnvelopeBean::class.java),
            items.map { it!!.javaClass }.distinct())
        // Each round moves the clock 5 seconds and waits for at least one more message to arrive.
        repeat(3) {
            val n = items.size
            pass(5000)
            idleUntil { items.size > n }
        }
        idleUntil { items.any { it is MessageLeftADBean } }
        val n = items.size
        b.rvChatGroup.scrollToPosition(0)
        pass(50)
        // Dragging from y 10 to 400 at the top of the list pulls to refresh, which merges an older
        // page of 5 items.
        touch(MotionEvent.ACTION_DOWN, 10f)
        touch(MotionEvent.ACTION_MOVE, 60f)
        touch(MotionEvent.ACTION_MOVE, 400f)
        touch(MotionEvent.ACTION_UP, 400f)
        idleUntil { items.size == n + 5 }
    }

    @Test
    fun redType1OpensResultPageAndBackShowsArrivedDialogAndNewMoney() {
        s.redEvery = 1
        open(1)
        // Moves the clock far enough for a timed red of type 1 to be posted.
        pass(10_000)
        pass(5000)
        idleUntil { reds.any { it.hb_type == 1 } }
        val red = reds.first { it.hb_type == 1 }
        tap(red)
        pass(1000)
        val page = awaitResultPage()
        assertEquals("已领取", status(red))
        // Taking this red opens the result page directly, with no dialog left showing.
        assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing })
        tap(red)
        assertEquals("该红包已领取！", latestToast())
        val cents = s.money
        // Returning RESULT_OK with 0.05 shows the arrived dialog. Closing it reloads the balance,
        // which is formatted from cents, so 1205 reads 12.05.
        shadowOf(act).receiveResult(page, AppCompatActivity.RESULT_OK, Intent().putExtra("chat_group_get_money", "0.05"))
        assertEquals("+0.05元", dialogText(R.id.tvMoney))
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvClose).performClick()
        idleUntil { b.includeMoney.tvMoney.text.toString() == "%d.%02d".format(cents / 100, cents % 100) }
    }

    @Test
    fun redType2WithAdStatus1ShowsTipThenArrivedDialogInPlace() {
        open(2)
        val red = reds.single()
        tap(red)
        assertEquals("观看5s广告即可到账", dialogText(R.id.tvLoading))
        // Holding the AppServer lock keeps the take request in flight, so the second click lands
        // while the red is still being taken.
        synchronized(AppServer) {
            pass(1000)
            click(red)
        }
        assertEquals("该红包领取中，请勿重复领取！", latestToast())
        idleUntil { ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvMoney) != null }
        assertEquals("已领取", status(red))
        // This path shows the arrived dialog on the same page, so no result page is started.
        assertEquals(null, shadowOf(act).nextStartedActivityForResult)
    }

    @Test
    fun expiredRedFinishesTheOpenRed() {
        open(2)
        s.reds.values.forEach { it.expireAt = 0 }
        val red = reds.single()
        tap(red)
        pass(1000)
        // Status 5 shows as the "all taken" state, and tapping again only shows a toast.
        idleUntil { red.hb_status == 5 }
        assertEquals("已领完", status(red))
        click(red)
        assertEquals("该红包已领完！", latestToast())
    }

    @Test
    fun newerRedPassesExpiryCheckThenOpensResultPage() {
        open(1)
        val red = reds.single { it.hb_type == 4 }
        tap(red)
        val args = awaitResultPage().getBundleExtra("fragment_args")!!
        // The result page receives the take result as a JSON string that marks it as the newer
        // red.
        assertTrue(args.getString("chat_group_take_red_result")!!.contains("\"is_newer_red\":true"))
        assertEquals("已领取", status(red))
    }

    @Test
    fun expiredNewerRedIsMarkedExpired() {
        open(1)
        s.newer.expireAt = 0
        val red = reds.single { it.hb_type == 4 }
        tap(red)
        // An expired newer red moves to status 3 instead of opening a page.
        idleUntil { red.hb_status == 3 }
        assertEquals("已过期", status(red))
        click(red)
        assertEquals("该红包已过期！", latestToast())
    }

    @Test
    fun sendNeedsTextThenAppendsItAndTheReply() {
        open(2)
        b.includeInput.tvSend.performClick()
        pass(1000)
        assertEquals(act.getString(R.string.chat_group_what_you_say), latestToast())
        b.includeInput.root.performClick()
        val input = ShadowDialog.getLatestDialog()
        // The input is entered with spaces around it. The preview shows it trimmed, and the send
        // button becomes activated.
        input.findViewById<EditText>(R.id.etInput).setText(" 你好 ")
        assertTrue(b.includeInput.tvSend.isActivated)
        assertEquals("你好", b.includeInput.tvInputContent.text.toString())
        input.findViewById<TextView>(R.id.tvSend).performClick()
        // The sent text is appended at once as a right-side message, and a left-side reply
        // follows.
        assertEquals("你好", (items.last() as MessageRightTextBean).msg)
        idleUntil { items.last() is MessageLeftTextBean }
        assertEquals("", b.includeInput.tvInputContent.text.toString())
        input.cancel()
        pass(0)
        // After cancel, tapping the input bar shows the same dialog instance again.
        b.includeInput.root.performClick()
        assertTrue(input.isShowing)
    }

    @Test
    fun recreatedGroupKeepsItsTypeAndName() {
        open(2)
        // Type and name come back after recreation, so the title is rebuilt to the same text.
        ctl.recreate()
        idleUntil { b.tvGroupName.text.toString() == "群(325)" }
    }

    @Test
    fun progressShowsTipWithdrawOpensAndBackFinishes() {
        open(2)
        b.includeMoneyWithdrawProgress.root.performClick()
        // The tip is formatted with 10 and 1.
        assertEquals(act.getString(R.string.chatdlg_withdraw_tip, 10, 1), dialogText(R.id.tvContent))
        val tip = ShadowDialog.getLatestDialog()
        b.includeMoney.tvWithdraw.performClick()
        assertTrue(ShadowDialog.getLatestDialog() !== tip)
        act.findViewById<TextView>(R.id.tvBack).performClick()
        assertTrue(act.isFinishing)
    }

    @Test
    fun progressNeedsChancesAndTaskAndFullOpensLottery() {
        // Each call changes the shared state, then opens a new group page and taps the progress
        // bar. Settings carry over between calls, so the third call still has chances = 1.
        fun tapProgress(arrange: AppServer.State.() -> Unit) {
            s.arrange()
            open(2)
            pass(1000)
            b.includeMoneyWithdrawProgress.root.performClick()
            pass(0)
        }
        tapProgress { chances = 0 }
        assertEquals("今日打款机会已用完，请明日再来！", latestToast())
        tapProgress { chances = 1; videoNum = 0 }
        assertEquals("暂无现金打款任务！", latestToast())
        tapProgress { videoNum = 3; userVideoNum = 3 }
        // With full progress, the lottery fragment is added next to the chat fragment in the same
        // manager.
        assertTrue(frag.parentFragmentManager.fragments.any { it is NineLotteryFragment })
    }

    @Test
    fun spellGroupCountdownBringsNextRedUntilRunOut() {
        // Each red lives 1.5 seconds and only 2 are posted. The countdown then ends with the
        // run-out toast.
        s.redLife = 1500
        s.spellReds = 2
        open(3)
        idleUntil(10_000) { latestToast() == act.getString(R.string.chat_group_tip_red_run_out) }
        assertEquals(2, reds.size)
    }

    @Test
    fun finishEventForThisFragmentTakesTheRed() {
        open(3)
        tap(reds.single())
        EventBus.getDefault().post(ChatGroupFinishEvent(0, 24002, 10002, null))
        // The first event has a different id and is ignored. Only the one carrying this fragment's
        // hashCode leads to the take and the result page.
        EventBus.getDefault().post(ChatGroupFinishEvent(frag.hashCode(), 24002, 10002, null))
        awaitResultPage()
    }

    @Test
    fun viewModelDropsRepeatedRequestsWhileInFlight() {
        val vm = ChatGroupViewModel()
        val counts = IntArray(4)
        vm.redEnvelopeExpiredLiveData.observeForever { counts[0]++ }
        vm.newerRedExpireLiveData.observeForever { counts[1]++ }
        vm.randomMessageLiveData.observeForever { counts[2]++ }
        vm.feedMessageLiveData.observeForever { counts[3]++ }
        // Every request is sent twice in a row. While the first is in flight its flag is set and
        // the second is dropped.
        repeat(2) {
            vm.requestChatGroupTakeRedEnvelope("none", "1")
            vm.requestChatGroupNewerRedOutDate()
            vm.requestChatGroupTakeNewerRedResult()
            vm.requestChatGroupOneRandomMessage("2", "0")
            vm.requestChatGroupOneFeedMessage()
        }
        assertTrue(vm.isTakingRedEnvelope() && vm.isNewerRedOutDateRequesting() && vm.isNewerRedTaking())
        assertTrue(vm.isRandomRequesting() && vm.isFeedRequesting())
        idleUntil { counts.all { it > 0 } && !vm.isNewerRedTaking() }
        // The real sleep lets any second reply arrive before counting, so a late duplicate would
        // still show up as a count of 2.
        Thread.sleep(300)
        pass(0)
        assertEquals(listOf(1, 1, 1, 1), counts.toList())
        // Only the newer-red take credits money, so the balance equals exactly that red's value.
        assertEquals(s.newer.cents, s.money)
        vm.requestChatGroupTakeRedEnvelope("none", "1")
        // Once the first take has finished, a new call is accepted again.
        idleUntil { counts[0] == 2 }
    }

    @Test
    fun addMessageToListMapsTypesAndResetsRedStatus() {
        // The newer red is marked as taken, yet its bean below is still expected to be reset to
        // status 1.
        s.newer.taken = true
        val u = listOf("甲", "")
        // Message types 3 and 4 become a right-side text and an AD item, placed after the existing
        // red and before the newer red.
        s.msgs[1]!! += listOf(AppServer.Msg(3, u, "右"), AppServer.Msg(4, u, "广告"))
        open(1)
        assertEquals(listOf(MessageLeftRedEnvelopeBean::class.java, MessageRightTextBean::class.java,
            MessageLeftADBean::class.java, MessageLeftRedEnvelopeBean::class.java), items.takeLast(4).map { it!!.javaClass })
        assertTrue(reds.all { it.hb_status == 1 && it.group_type == 1 })
    }
}
