package unnamed

import android.content.Context
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.garrilix.feed.R

/** Remote art is not fetched: an image shows the placeholder avatar. */
object ImageLoader {
    @JvmStatic
    fun loadImage(context: Context, url: String, imageView: ImageView) =
        imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.home_avatar))
}
