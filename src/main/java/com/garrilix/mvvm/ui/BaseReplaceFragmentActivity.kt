/*
 * Generic host activity. start and startForResult pack a fragment's class name and arguments into
 * an Intent, and onCreate rebuilds the fragment from them on first creation.
 */
package com.garrilix.mvvm.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

/** Hosts the fragment named in its Intent, with the arguments it carries. */
class BaseReplaceFragmentActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            // The class extra must be present or !! throws, and the fragment factory needs a
            // public no-argument constructor.
            val fragment = supportFragmentManager.fragmentFactory.instantiate(classLoader, intent.getStringExtra(KEY_CLASS)!!)
            // The bundle is null when the fragment had no arguments.
            fragment.arguments = intent.getBundleExtra(KEY_ARGS)
            supportFragmentManager.beginTransaction().replace(android.R.id.content, fragment).commit()
        }
    }

    companion object {
        private const val KEY_CLASS = "fragment_class"
        private const val KEY_ARGS = "fragment_args"

        private fun intentOf(fragment: Fragment, activity: Activity) = Intent(activity, BaseReplaceFragmentActivity::class.java)
            .putExtra(KEY_CLASS, fragment.javaClass.name).putExtra(KEY_ARGS, fragment.arguments)

        @JvmStatic
        fun start(fragment: Fragment, activity: Activity?) {
            activity?.startActivity(intentOf(fragment, activity))
        }

        @JvmStatic
        fun startForResult(fragment: Fragment, activity: Activity?, launcher: ActivityResultLauncher<Intent>?) {
            // Does nothing when either the activity or the launcher is null. A result the hosted
            // fragment sets on this activity reaches the launcher.
            if (activity != null) launcher?.launch(intentOf(fragment, activity))
        }
    }
}
