/*
 * Maps six r_2 values through ClassId.topLevel into a set built once, on first access to the
 * object; any duplicates collapse.
 */
package app.names

import kotlin.reflect.jvm.internal.impl.load.java.r_2
import kotlin.reflect.jvm.internal.impl.name.ClassId

object ReservedNames {
    val names: Set<ClassId> =
        listOf(
                r_2.a,
                r_2.i,
                r_2.j,
                r_2.d,
                r_2.e,
                r_2.g
            )
            .map { ClassId.topLevel(it) }
            .toSet()
}
