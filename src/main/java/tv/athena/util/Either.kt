package tv.athena.util

/**
 * Represents a value of one of two possible types (a disjoint union.)
 * Instances of [Either] are either an instance of [Left] or [Right].
 * FP Convention dictates that [Left] is used for failure
 * and [Right] is used for success.
 *
 * E.g.
 * ```
 * fun computation(): Either<Exception, String> =
 *    Right("Answer")
 * ```
 * This can be used to store a value of any two possible types.
 *
 * E.g.
 * ```
 * fun either() {
 *     println(show(Either.Right(Answer(42))))
 *     println(show(Either.Left(Question("?"))))
 * }
 * fun show(notification: Either<Question, Answer>): String =
 *     notification.either(
 *         fnL = { "Question: ${it.question}"},
 *         fnR = { "Answer: ${it.answer}"}
 *     ) as String
 * data class Question(val question: String)
 * data class Answer(val answer: Int)
 *
 * // Output:
 * // Answer: 42
 * // Question: ?
 * ```
 *
 */
sealed class Either<out L, out R> {
    /**
     * Each case fixes the other type parameter to Nothing. Because Either is covariant, a Left<E>
     * can be used as any Either<E, R>.
     */
    data class Left<L>(val a: L) : Either<L, Nothing>()
    data class Right<R>(val b: R) : Either<Nothing, R>()

    /** Returns `true` if this instance is a [Left]. */
    fun isLeft(): Boolean {
        return this is Left
    }

    /** Returns `true` if this instance is a [Right]. */
    fun isRight(): Boolean {
        return this is Right
    }

    /*
    * Applies fnL if this is a [Left] or fnR if this is a [Right].
    * @param fnL the function to apply if this is a [Left]
    * @param fnR the function to apply if this is a [Right]
    * @return the results of applying the function
    */
    fun either(fnL: (L) -> Any?, fnR: (R) -> Any?): Any? =
            when (this) {
                is Left -> fnL(a)
                is Right -> fnR(b)
            }

    /** Returns a [Left] instance with [a] of type [L]. */
    fun <L> left(a: L) = Left(a)

    /** Returns a [Right] instance with [b] of type [R]. */
    fun <R> right(b: R) = Right(b)
}
