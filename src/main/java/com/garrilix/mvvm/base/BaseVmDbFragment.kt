/*
 * Base fragment that inflates its binding from layoutId() with DataBindingUtil and keeps the host
 * activity between attach and detach. It runs the same view model and hook sequence as
 * BaseDbFragment.
 */
package com.garrilix.mvvm.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import me.hgj.jetpackmvvm.ext.getVmClazz

/** A fragment whose binding is inflated from layoutId() through the app's binding mapper. */
abstract class BaseVmDbFragment<VM : ViewModel, DB : ViewDataBinding> : Fragment() {
    var mActivity: AppCompatActivity? = null
    lateinit var mViewModel: VM
    lateinit var mDatabind: DB

    abstract fun layoutId(): Int

    abstract fun initView(savedInstanceState: Bundle?)

    open fun initData() {}

    open fun createObserver() {}

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Stays null when the host is not an AppCompatActivity.
        mActivity = context as? AppCompatActivity
    }

    override fun onDetach() {
        super.onDetach()
        mActivity = null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mDatabind = DataBindingUtil.inflate(inflater, layoutId(), container, false)
        // Ties binding observers to the view's lifecycle, so they stop when the view is destroyed
        // even if the fragment lives on.
        mDatabind.lifecycleOwner = viewLifecycleOwner
        return mDatabind.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mViewModel = ViewModelProvider(this).get(getVmClazz(this))
        initView(savedInstanceState)
        createObserver()
        initData()
    }

    /**
     * A null mActivity makes the first test true, since null != false, so an unattached fragment
     * counts as invalid.
     */
    fun isFragmentInvalid() = mActivity?.isFinishing != false || !isAdded || view == null
}
