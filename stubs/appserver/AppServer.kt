// Stand-in for the app's server (not served): JDK HttpServer + Gson on loopback, state in memory.
package appserver

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.URLDecoder
import kotlin.random.Random

object AppServer {
    private const val PAGE = 8
    private val gson = Gson()
    private val pool = gson.fromJson(
        javaClass.getResourceAsStream("/appserver/messages.json")!!.reader(), Pool::class.java
    )
    private var server: HttpServer? = null
    var state = State()

    class Pool(val users: List<List<String>>, val texts: List<String>, val replies: List<String>,
               val ads: List<String>, val greet: String)

    class Fail(val code: Int, msg: String) : Exception(msg)

    class Red(val id: String, val hbType: Int, val cents: Int, var expireAt: Long, val ad: Int = 0) {
        var taken = false
        fun live() = !taken && now() < expireAt
    }

    class Msg(val type: Int, val user: List<String>, val msg: String, val red: Red? = null)

    class State {
        var name = "游客"
        var avatar = "https://example.com/a/me.png"
        var money = 0
        val bound = mutableSetOf<Int>()
        var txToday = 0
        var txLimit = 3
        var bigCents = 5000
        var videoNum = 10
        var userVideoNum = 0
        var chances = 1
        var hasDeTx = 0
        var totalNum = 10
        var lqNum = 0
        var showWechatSignIn = false
        var xryd = false
        var cpadHome = 0
        var cpadGroup = 0
        var cpadBack = 0
        var kefu = "https://example.com/kefu"
        val groups = mutableMapOf(1 to "新人福利群", 2 to "红包雨群", 3 to "拼手速群")
        val people = mutableMapOf(1 to 168, 2 to 325, 3 to 99)
        var redLife = 30_000L
        var redEvery = 4
        var spellReds = 5
        val rnd = Random(1)
        var serial = 0
        val reds = mutableMapOf<String, Red>()
        val msgs = groups.keys.associateWith { MutableList(12) { text(this, pool.texts) } }
        val cursor = mutableMapOf<Int, Int>()
        val newer = Red("newer", 4, 100 + rnd.nextInt(100), now() + 600_000).also {
            reds[it.id] = it
            msgs[1]!! += Msg(1, pool.users[0], pool.greet, it)
        }
    }

    @Synchronized
    fun start(): Int = (server ?: HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).also {
        it.createContext("/") { ex -> handle(ex) }
        it.start()
        server = it
    }).address.port

    @Synchronized
    fun reset() {
        state = State()
    }

    private fun now() = System.currentTimeMillis()

    private fun yuan(cents: Int) = "%d.%02d".format(cents / 100, cents % 100)

    private fun text(s: State, from: List<String>) = Msg(2, pool.users.random(s.rnd), from.random(s.rnd))

    private fun newRed(s: State, groupType: Int): Msg {
        val n = ++s.serial
        if (groupType == 3) s.spellReds--
        val hb = if (groupType == 2) 2 else 1
        val red = Red("r$n", hb, 1 + s.rnd.nextInt(99), now() + s.redLife, if (hb == 2) n % 2 else 0)
        s.reds[red.id] = red
        return Msg(1, pool.users.random(s.rnd), pool.greet, red).also { s.msgs[groupType]!! += it }
    }

    private fun json(m: Msg) = mapOf(
        "type" to m.type, "name" to m.user[0], "touxiang" to m.user[1], "msg" to m.msg,
        "hongbao_id" to m.red?.id, "hb_type" to m.red?.hbType, "ad_status" to m.red?.ad,
        "hb_status" to m.red?.let { if (it.taken) 2 else if (it.live()) 1 else 3 },
        "expire" to m.red?.let { maxOf(0L, (it.expireAt - now()) / 1000) }
    )

    private fun take(s: State, red: Red?): Map<String, Any> {
        if (red == null || !red.live()) throw Fail(1002, "红包已过期")
        red.taken = true
        s.money += red.cents
        s.lqNum++
        s.userVideoNum = minOf(s.videoNum, s.userVideoNum + 1)
        return mapOf("hongbao_money" to yuan(red.cents))
    }

    private fun task(s: State) = mapOf("total_num" to s.totalNum, "lq_num" to s.lqNum)

    private fun withdraw(s: State, params: Map<String, String>): Pair<Int, Int> {
        val cents = Math.round((params["money"]?.toDoubleOrNull() ?: 0.0) * 100).toInt()
        val pay = params["pay_type"]?.toIntOrNull() ?: 0
        if (cents <= 0 || pay !in 1..2) throw Fail(1005, "提现参数有误")
        if (cents > s.money) throw Fail(1006, "余额不足")
        if (s.txToday >= s.txLimit) throw Fail(1007, "今日提现次数已用完")
        return cents to pay
    }

    private fun route(s: State, path: String, params: Map<String, String>): Any? {
        val groupType = params["group_type"]?.toIntOrNull() ?: 0
        val groupMsgs = s.msgs[groupType]
        return when (path) {
            "home" -> mapOf(
                "userName" to s.name, "userMoney" to s.money / 100.0, "kefuUrl" to s.kefu, "userPic" to s.avatar,
                "hbTxTask" to mapOf("lqNum" to s.lqNum, "totalNum" to s.totalNum),
                "list" to s.groups.map { (type, name) -> mapOf("type" to type, "name" to name, "click" to false) },
                "cpadSwitchMrscjrsy" to s.cpadHome
            )
            "xryd" -> null.also { s.xryd = true }
            "config" -> mapOf("is_show_wechat_sign_in" to s.showWechatSignIn, "userData" to mapOf("is_xryd" to s.xryd))
            "chat/page" -> {
                groupMsgs ?: throw Fail(1001, "群不存在")
                val older = params["type"] == "2"
                val finish = groupType == 3 && s.spellReds <= 0
                if (!older && groupMsgs.takeLast(PAGE).none { it.red?.live() == true } && (groupType != 3 || s.spellReds > 0)) {
                    newRed(s, groupType)
                }
                val end = if (older) s.cursor[groupType] ?: groupMsgs.size else groupMsgs.size
                val from = maxOf(0, end - PAGE).also { s.cursor[groupType] = it }
                mapOf(
                    "people_num" to s.people[groupType], "static_oper_time" to 3, "ad_msg_rate" to 5, "appear_ad_msg_num" to 3,
                    "cpad_switch_reward_run_view" to s.cpadBack, "cpad_switch_mrscjrhbqym" to s.cpadGroup,
                    "finish" to finish, "user_money" to yuan(s.money), "sy_dk_num" to s.chances,
                    "user_video_num" to s.userVideoNum, "video_num" to s.videoNum, "has_de_tx" to s.hasDeTx,
                    "hb_tx_task" to task(s), "list" to groupMsgs.subList(from, end).map(::json)
                )
            }
            "chat/back" -> mapOf("list" to listOf(json(text(s, pool.replies).also { groupMsgs?.add(it) })))
            "chat/take" -> take(s, s.reds[params["hongbao_id"]])
            "chat/refresh" -> mapOf(
                "user_money" to yuan(s.money), "hb_tx_task" to task(s), "ew_tx_task" to mapOf(
                    "has_de_tx" to s.hasDeTx, "video_num" to s.videoNum,
                    "user_video_num" to s.userVideoNum, "sy_dk_num" to s.chances
                )
            )
            "chat/newer_expire" -> mapOf("is_expire" to !s.newer.live())
            "chat/newer_take" -> take(s, s.newer)
            "chat/feed" -> mapOf("list" to listOf(json(Msg(4, pool.users.random(s.rnd), pool.ads.random(s.rnd)))))
            "chat/next_red" -> if (s.spellReds <= 0) mapOf("finish" to true) else mapOf("list" to listOf(json(newRed(s, groupType))))
            "chat/random" -> {
                val red = params["msg_type"] != "2" && ++s.serial % s.redEvery == 0 && groupType != 3
                mapOf("list" to listOf(json(if (red) newRed(s, groupType) else text(s, pool.texts).also { groupMsgs?.add(it) })))
            }
            "tx/info" -> withdraw(s, params).let { (cents, pay) ->
                val big = cents >= s.bigCents
                mapOf(
                    "is_big" to big, "big_verify_content" to if (big) "大额提现需验证身份，<br>验证后即可提现" else null,
                    "is_bind" to (pay in s.bound), "money" to cents / 100.0, "pay_type" to pay, "user_money" to s.money / 100.0
                )
            }
            "tx/submit" -> withdraw(s, params).let { (cents, pay) ->
                if (pay !in s.bound) throw Fail(1001, "未绑定")
                s.money -= cents
                s.txToday++
                mapOf(
                    "money" to cents / 100.0, "pay_type" to pay, "user_money" to s.money / 100.0, "title" to "提现成功",
                    "detail" to "${yuan(cents)}元已提现至" + if (pay == 2) "支付宝" else "微信"
                )
            }
            "tx/bind" -> params["pay_type"]?.toIntOrNull()?.takeIf { it in 1..2 }?.also { s.bound += it }
                ?: throw Fail(1005, "提现参数有误")
            "lottery" -> {
                if (s.userVideoNum < s.videoNum) throw Fail(1003, "进度未满")
                if (s.chances <= 0) throw Fail(1004, "今日打款机会已用完")
                val cell = s.rnd.nextInt(9)
                val cents = 10 * (cell + 1)
                s.money += cents
                s.userVideoNum = 0
                s.chances--
                mapOf("index" to cell, "money" to yuan(cents), "user_money" to yuan(s.money))
            }
            else -> throw Fail(404, "接口不存在")
        }
    }

    @Synchronized
    private fun handle(ex: HttpExchange) {
        val form = listOfNotNull(ex.requestURI.rawQuery, ex.requestBody.readBytes().decodeToString()).joinToString("&")
        val params = form.split("&").filter { "=" in it }.associate {
            it.split("=", limit = 2).let { (k, v) -> URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8") }
        }
        val reply = try {
            mapOf("code" to 200, "message" to "ok", "data" to route(state, ex.requestURI.path.trim('/'), params))
        } catch (f: Fail) {
            mapOf("code" to f.code, "message" to f.message)
        }
        val bytes = gson.toJson(reply).toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(HttpURLConnection.HTTP_OK, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }
}
