/*
 * Reads generic type information by reflection. validateServiceInterface screens an interface, and
 * getCallResponseType peels a return type down to its body type through getParameterUpperBound and
 * getRawType. getSupertype walks interfaces and superclasses to find how a class declares a given
 * generic supertype.
 */
package tv.athena.util

import java.lang.reflect.GenericArrayType
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.lang.reflect.TypeVariable
import java.lang.reflect.WildcardType
import tv.athena.http.api.IResponse

/**
 * Reflection helpers for the HTTP service proxies.
 */
object ClazzTypeUtils {

    /** Only interfaces that extend no other interface can be service definitions. */
    @JvmStatic
    fun validateServiceInterface(service: Class<*>) {
        require(service.isInterface) { "API declarations must be interfaces." }
        require(service.interfaces.isEmpty()) { "API interfaces must not extend other interfaces." }
    }

    /**
     * The type a call's body is parsed into: the first type argument of the return type, and the
     * argument of an IResponse inside it, so IRequest<Foo>, Deferred<Foo> and
     * Deferred<IResponse<Foo>> all give Foo.
     */
    @JvmStatic
    fun getCallResponseType(returnType: Type): Type {
        // Rejects a raw return type such as plain IRequest, which has no argument to read.
        require(returnType is ParameterizedType) { "Return type must be parameterized: $returnType" }
        val type = getParameterUpperBound(0, returnType)
        // Only one IResponse layer is removed, and only when it is the first type argument.
        if (type is ParameterizedType && getRawType(type) == IResponse::class.java) {
            return getParameterUpperBound(0, type)
        }
        return type
    }

    /**
     * Reduces any Type to a Class: parameterized to raw, array to an empty array's class, type
     * variable to Object, wildcard to its first upper bound; e.g. List<? extends Foo>[] gives
     * List[].
     */
    @JvmStatic
    fun getRawType(type: Type): Class<*> = when (type) {
        is Class<*> -> type
        is ParameterizedType -> type.rawType as Class<*>
        is GenericArrayType -> java.lang.reflect.Array.newInstance(getRawType(type.genericComponentType), 0).javaClass
        is TypeVariable<*> -> Any::class.java
        is WildcardType -> getRawType(type.upperBounds[0])
        else -> throw IllegalArgumentException("Unexpected type $type")
    }

    /** The [index]th type argument, with a wildcard replaced by its upper bound. */
    @JvmStatic
    fun getParameterUpperBound(index: Int, type: ParameterizedType): Type {
        val types = type.actualTypeArguments
        require(index in types.indices) { "Index $index not in range [0,${types.size}) for $type" }
        val paramType = types[index]
        // A wildcard gives its first upper bound, so ? extends Foo gives Foo and ? super Foo gives
        // Object.
        return if (paramType is WildcardType) paramType.upperBounds[0] else paramType
    }

    /**
     * The generic form of [toResolve] as a supertype of [context], whose raw type is [rawType]: the
     * context itself when it is that type, else the matching generic interface or superclass.
     */
    @JvmStatic
    fun getSupertype(context: Type, rawType: Class<*>, toResolve: Class<*>): Type {
        if (rawType == toResolve) {
            return context
        }
        // genericInterfaces and interfaces share an order, so index i pairs each generic form with
        // its raw class.
        rawType.genericInterfaces.forEachIndexed { i, generic ->
            val iface = rawType.interfaces[i]
            if (iface == toResolve) {
                return generic
            }
            if (toResolve.isAssignableFrom(iface)) {
                return getSupertype(generic, iface, toResolve)
            }
        }
        if (!rawType.isInterface) {
            var current: Class<*> = rawType
            while (current != Any::class.java) {
                val superclass = current.superclass ?: break
                if (superclass == toResolve) {
                    // Returns the generic superclass of the class just below toResolve, e.g.
                    // B<String> for class A : B<String>().
                    return current.genericSuperclass
                }
                if (toResolve.isAssignableFrom(superclass)) {
                    return getSupertype(current.genericSuperclass, superclass, toResolve)
                }
                current = superclass
            }
        }
        // With no match the raw class comes back, without type arguments.
        return toResolve
    }
}
