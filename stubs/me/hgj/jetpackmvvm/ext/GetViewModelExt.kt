// Stand-in for JetpackMvvm (not served): the ViewModel class named by a generic superclass.
package me.hgj.jetpackmvvm.ext

import androidx.lifecycle.ViewModel
import java.lang.reflect.ParameterizedType

@Suppress("UNCHECKED_CAST")
fun <VM> getVmClazz(obj: Any): VM {
    var c: Class<*>? = obj.javaClass
    while (c != null) {
        (c.genericSuperclass as? ParameterizedType)?.actualTypeArguments
            ?.firstOrNull { it is Class<*> && ViewModel::class.java.isAssignableFrom(it) }?.let { return it as VM }
        c = c.superclass
    }
    throw IllegalArgumentException("No ViewModel type argument in ${obj.javaClass}")
}
