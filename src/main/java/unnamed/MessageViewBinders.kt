package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garrilix.feed.R
import com.garrilix.feed.chat_group.bean.MessageBean
import com.garrilix.feed.chat_group.bean.MessageLeftADBean
import com.garrilix.feed.chat_group.bean.MessageLeftRedEnvelopeBean
import com.garrilix.feed.chat_group.bean.MessageLeftTextBean
import com.garrilix.feed.chat_group.bean.MessageRightTextBean
import me.drakeet.multitype.ItemViewBinder

interface OnRedEnvelopeListener {
    fun openRedEnvelope(redEnvelopeBean: MessageLeftRedEnvelopeBean)
}

class MessageHolder(view: View) : RecyclerView.ViewHolder(view) {
    val tvAvatar: TextView = view.findViewById(R.id.tvAvatar)
    val tvName: TextView = view.findViewById(R.id.tvName)
    val tvMsg: TextView = view.findViewById(R.id.tvMsg)
}

/** One chat row: the avatar shows the sender's first character. */
abstract class MessageViewBinder<T : MessageBean>(private val layoutId: Int) : ItemViewBinder<T, MessageHolder>() {
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup) =
        MessageHolder(inflater.inflate(layoutId, parent, false))

    override fun onBindViewHolder(holder: MessageHolder, item: T) {
        holder.tvName.text = item.name
        holder.tvAvatar.text = item.name?.take(1)
        holder.tvMsg.text = item.msg
    }
}

class MessageLeftTextViewBinder : MessageViewBinder<MessageLeftTextBean>(R.layout.item_chat_group_left_text)

class MessageRightTextViewBinder : MessageViewBinder<MessageRightTextBean>(R.layout.item_chat_group_right_text)

class MessageLeftADViewBinder : MessageViewBinder<MessageLeftADBean>(R.layout.item_chat_group_left_ad)

class MessageLeftRedEnvelopeViewBinder(private val listener: OnRedEnvelopeListener) :
    MessageViewBinder<MessageLeftRedEnvelopeBean>(R.layout.item_chat_group_left_red_envelope) {
    override fun onBindViewHolder(holder: MessageHolder, item: MessageLeftRedEnvelopeBean) {
        super.onBindViewHolder(holder, item)
        val status = item.hb_status ?: 1
        val res = holder.itemView.resources
        holder.itemView.findViewById<TextView>(R.id.tvStatus).text =
            res.getStringArray(R.array.chat_red_status).getOrElse(status - 1) { "" }
        holder.itemView.findViewById<View>(R.id.llBubble)
            .setBackgroundResource(if (status == 1) R.color.chat_red_open else R.color.chat_red_done)
        holder.itemView.setOnClickListener { listener.openRedEnvelope(item) }
    }
}
