package com.norleno.basic.lib.utils.extension.func

import java.lang.reflect.Field

/**
 * 将反射字段设置为可访问。
 */
fun Field.accessible() = apply { isAccessible = true }
