/*
 * Base fragment that makes its binding by reflection, creates its view model, and then calls the
 * subclass hooks in a fixed order.
 */
package com.garrilix.mvvm.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.garrilix.mvvm.ui.BaseReplaceFragmentActivity
import me.hgj.jetpackmvvm.ext.getVmClazz
import java.lang.reflect.ParameterizedType

/** The binding class is the second type argument; its static inflate makes the view. */
abstract class BaseDbFragment<VM : ViewModel, DB : ViewDataBinding> : Fragment() {
    val mActivity get() = requireActivity() as AppCompatActivity
    lateinit var mViewModel: VM
    lateinit var mDatabind: DB

    abstract fun initView(savedInstanceState: Bundle?)

    abstract fun initData()

    open fun createObserver() {}

    @Suppress("UNCHECKED_CAST")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The concrete class must extend BaseDbFragment directly with real type arguments, or the
        // cast to ParameterizedType or to Class fails.
        val clazz = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[1] as Class<*>
        // Needs a static inflate(LayoutInflater, ViewGroup, boolean), such as
        // FragmentFeedHomeBinding's @JvmStatic one, because invoke(null, ...) only works on a
        // static method.
        mDatabind = clazz.getMethod("inflate", LayoutInflater::class.java, ViewGroup::class.java,
            Boolean::class.javaPrimitiveType).invoke(null, inflater, container, false) as DB
        mDatabind.lifecycleOwner = viewLifecycleOwner
        return mDatabind.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view model exists before initView, createObserver and initData run, in that order.
        mViewModel = createViewModel()
        initView(savedInstanceState)
        createObserver()
        initData()
    }

    private fun createViewModel(): VM = ViewModelProvider(this).get(getVmClazz(this))

    /**
     * isAdded is checked first, so mActivity, whose requireActivity throws when detached, is not
     * read then.
     */
    fun isStateInvalid() = !isAdded || view == null || mActivity.isFinishing

    /**
     * Only the fragment's class name and arguments travel. The host creates a new instance, so
     * state set on this object does not carry over.
     */
    fun startFragment(fragment: Fragment) = BaseReplaceFragmentActivity.start(fragment, mActivity)
}
