// Stand-in for com.zzxy.httplibrary (not served): the server's reply envelope; code 200 is success.
package com.zzxy.httplibrary

class QdResponse<T>(val code: Int = 0, val message: String? = null, val data: T? = null)
