/*
 * Recursively passes the files beneath a directory to action, skipping directories themselves.
 */
package com.norleno.basic.lib.utils.extension.func

import java.io.File

/**
 * 高阶函数：遍历File内的所有子文件。
 */
fun File?.traverse(action: (File) -> Unit) {
    this ?: return
    if (!exists()) return
    // A plain file as root yields null here, so action never receives it.
    val files = listFiles() ?: return
    files.forEach { file ->
        when (file.isDirectory) {
            true -> file.traverse(action)
            else -> action(file)
        }
    }
}
