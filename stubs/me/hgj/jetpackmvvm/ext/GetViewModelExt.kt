// Stand-in for JetpackMvvm (not served): the ViewModel class named by a generic superclass.
package me.hgj.jetpackmvvm.ext

import androidx.lifecycle.ViewModel
import java.lang.reflect.ParameterizedType

@Suppress("UNCHECKED_CAST")
fun <VM> getVmClazz(obj: Any): VM {
    var cls: Class<*>? = obj.javaClass
    // The library reads only the direct superclass's first argument.
    while (cls != null) {
        (cls.genericSuperclass as? ParameterizedType)?.actualTypeArguments
            ?.firstOrNull { it is Class<*> && ViewModel::class.java.isAssignableFrom(it) }?.let { return it as VM }
        cls = cls.superclass
    }
    throw IllegalArgumentException("No ViewModel type argument in ${obj.javaClass}")
}
