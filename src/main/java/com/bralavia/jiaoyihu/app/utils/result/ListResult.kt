package com.bralavia.jiaoyihu.app.utils.result

/**
 * value holds either the payload or a Failure wrapper; isMore travels with both outcomes, while
 * failure() always leaves newCount at 0.
 */
class ListResult<T>(val value: Any?, val isMore: Boolean, val newCount: Int = 0) {

    /**
     * Returns `true` if this instance represents successful outcome.
     * In this case [isFailure] returns `false`.
     */
    val isSuccess: Boolean get() = value !is Failure

    /**
     * Returns `true` if this instance represents failed outcome.
     * In this case [isSuccess] returns `false`.
     */
    private val isFailure: Boolean get() = value is Failure

    // value & exception retrieval

    /**
     * Returns the encapsulated value if this instance represents [success][isSuccess] or `null`
     * if it is [failure][isFailure].
     */
    @Suppress("UNCHECKED_CAST")
    fun getOrNull(): T? =
        when {
            // The cast is unchecked, so a wrong T only surfaces where the caller uses the value; a
            // success holding null also returns null.
            isFailure -> null
            else -> value as T
        }

    /**
     * Returns the encapsulated value if this instance represents [success][isSuccess] or throws a
     * [RuntimeException] if it is [failure][isFailure].
     */
    @Suppress("UNCHECKED_CAST")
    @Throws(Throwable::class)
    fun getOrThrow(): T {
        // The thrown RuntimeException does not carry the stored exception; use exceptionOrNull()
        // to read it.
        if (isFailure) throw RuntimeException()
        return value as T
    }

    /**
     * Returns the encapsulated exception if this instance represents [failure][isFailure] or `null`
     * if it is [success][isSuccess].
     */
    fun exceptionOrNull(): Throwable? =
        when (value) {
            is Failure -> value.exception
            else -> null
        }

    /**
     * Returns a string `Success(v)` if this instance represents [success][isSuccess]
     * where `v` is a string representation of the value or a string `Failure(x)` if
     * it is [failure][isFailure] where `x` is a string representation of the exception.
     */
    override fun toString(): String =
        when (value) {
            is Failure -> value.toString() // "Failure($exception)"
            else -> "Success($value)"
        }

    /**
     * Equality goes by the wrapped exception, so two failures around the same exception compare
     * equal.
     */
    class Failure(
        val exception: Throwable
    ) {
        override fun equals(other: Any?): Boolean = other is Failure && exception == other.exception
        override fun hashCode(): Int = exception.hashCode()
        override fun toString(): String = "Failure($exception)"
    }

    companion object {
        /**
         * Returns an instance that encapsulates the given [value] as successful value.
         */
        fun <T> success(value: T, isMore: Boolean = false, newCount: Int = 0): ListResult<T> =
            ListResult(value, isMore, newCount)

        /**
         * Returns an instance that encapsulates the given [exception] as failure.
         */
        fun <T> failure(exception: Throwable, isMore: Boolean = false): ListResult<T> =
            ListResult(createFailure(exception), isMore)

        private fun createFailure(exception: Throwable): Any =
            Failure(exception)
    }
}
