package com.norleno.basic.lib.utils.extension.func

/**
 * 根据字段名通过反射获取字段的值，值为null时抛出异常。
 */
fun Any.field(fieldName: String) = clazz().getDeclaredField(fieldName).accessible()[this] ?: throw RuntimeException()

/**
 * 获取任意对象的类。
 */
fun Any.clazz() = this::class.java
