/*
 * Holds a mutable site root, and the login page address is rebuilt from it on every read, so
 * changing baseUrl takes effect immediately.
 */
package com.selvoria.app.data.local

/** wenku8 站点地址：登录页与小说下载都以它为根（测试可指向站点替身）。 */
object Wenku8Site {
    var baseUrl: String = "https://www.wenku8.net"

    val loginUrl: String get() = "$baseUrl/login.php"
}
