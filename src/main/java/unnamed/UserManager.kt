package unnamed

/** The signed-in user's name and avatar, kept in the app's store. */
class UserManager private constructor() {
    fun setNickname(nickname: String?) = SPUtils.putString("user_nickname", nickname)

    fun setHeadImg(url: String?) = SPUtils.putString("user_head_img", url)

    fun getNickname(): String? = SPUtils.getString("user_nickname", "")

    fun getAvatar(): String? = SPUtils.getString("user_head_img", "")

    companion object {
        private val userManager by lazy { UserManager() }

        @JvmStatic
        fun getInstance() = userManager
    }
}
