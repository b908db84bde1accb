/*
 * Removes matching elements in place; removeElements matches by membership in its varargs.
 */
package com.norleno.basic.lib.utils.extension.func

/**
 * 根据筛选条件移除集合中的元素。
 */
fun <T> MutableCollection<T>.remove(filter: (T) -> Boolean) {
    val iterator = iterator()
    while (iterator.hasNext()) {
        if (filter(iterator.next())) {
            // Removing through the iterator avoids ConcurrentModificationException during the
            // walk.
            iterator.remove()
        }
    }
}

/**
 * 根据数组支持移除集合中的多个元素。
 */
fun <T> MutableCollection<T>.removeElements(vararg element: T) = remove { element.contains(it) }
