package com.bralavia.jiaoyihu.app.constant

import com.bralavia.jiaoyihu.app.tools.DevTools

/**
 * 运行环境. DEV points at this machine: the stand-in server of stubs/server on port 8765.
 */
enum class Environment(val webDomain: String, val serverDomain: String) {
    DEV("http://127.0.0.1:8765/web/", "http://127.0.0.1:8765/"),
    TEST("https://m.test.jiaoyihu.example/", "https://api.test.jiaoyihu.example/"),
    PRE("https://m.pre.jiaoyihu.example/", "https://api.pre.jiaoyihu.example/"),
    LINE("https://m.jiaoyihu.example/", "https://api.jiaoyihu.example/");

    val loginUrl get() = "${webDomain}login"
    val guideUrl get() = "${webDomain}guide"
    val guideBuyUrl get() = "${webDomain}guide/buy"
    val guideSellUrl get() = "${webDomain}guide/sell"
    val guideRuleUrl get() = "${webDomain}guide/rule"
    val buyerUnfinishedUrl get() = "${webDomain}order/buyer"
    val sellerUnfinishedUrl get() = "${webDomain}order/seller"

    /** The pages of HomeActivity's home, sell and profile tabs. */
    val homeUrl get() = webDomain
    val publishUrl get() = "${webDomain}publish"
    val receiveUrl get() = "${webDomain}user"
}

val env: Environment = DevTools.initEnvironment()
