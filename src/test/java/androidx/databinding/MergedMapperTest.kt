package androidx.databinding

import android.view.LayoutInflater
import android.view.View
import com.common.withdraw.R
import com.common.withdraw.databinding.DialogWithdrawTipBinding
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MergedMapperTest {
    @Test
    fun bindUsesJoinedMappers() {
        val ctx = RuntimeEnvironment.getApplication()
        val root = LayoutInflater.from(ctx).inflate(R.layout.dialog_withdraw_tip, null)
        val binding = DataBindingUtil.bind<DialogWithdrawTipBinding>(root)!!
        assertSame(root, binding.root)
        assertSame(binding, DataBindingUtil.bind(root))
        assertNull(DataBindingUtil.bind<ViewDataBinding>(View(ctx)))

        val mapper = DataBinderMapperImpl()
        assertEquals("vm", mapper.convertBrIdToString(10))
        val joined = MergedDataBinderMapper::class.java.getDeclaredField("mMappers")
            .apply { isAccessible = true }.get(mapper) as List<*>
        assertEquals(
            listOf(
                "com.garrilix.base", "androidx.databinding.library.baseAdapters", "com.chad.library",
                "com.example.library_mvvm", "me.hgj.jetpackmvvm", "com.garrilix.common",
                "com.garrilix.feed", "com.common.withdraw"
            ),
            joined.map { it!!.javaClass.`package`!!.name })
    }
}
