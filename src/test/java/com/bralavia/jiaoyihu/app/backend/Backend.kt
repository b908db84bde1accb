package com.bralavia.jiaoyihu.app.backend

import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.internal.bytecode.InstrumentationConfiguration
import stubs.server.TigerServer
import java.io.File

/** The stand-in backend on the DEV port, one for the whole test run (outside Robolectric's sandboxes). */
object Backend {
    val server: TigerServer by lazy { TigerServer(File("stubs/server/seed.json")).start(TigerServer.PORT) }
}

/** Robolectric, with the backend shared by every sandbox. */
class AppRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    override fun createClassLoaderConfig(method: FrameworkMethod?): InstrumentationConfiguration =
        InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
            .doNotAcquirePackage("stubs.server")
            .doNotAcquirePackage("com.bralavia.jiaoyihu.app.backend")
            .build()
}
