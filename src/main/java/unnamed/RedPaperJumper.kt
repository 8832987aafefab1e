package unnamed

import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import com.garrilix.feed.chat_group.ui.fragment.ChatGroupFragment
import com.garrilix.mvvm.ui.BaseReplaceFragmentActivity

/** Opens the chat group of a red-paper item with the arguments ChatGroupFragment requires. */
object RedPaperJumper {
    @JvmStatic
    fun jump(activity: AppCompatActivity, type: Int, name: String?) {
        val fragment = ChatGroupFragment()
        fragment.arguments = bundleOf(
            "chat_group_type" to type,
            "chat_group_name" to name,
            "chat_group_is_legal_jump" to true,
        )
        BaseReplaceFragmentActivity.start(fragment, activity)
    }
}
