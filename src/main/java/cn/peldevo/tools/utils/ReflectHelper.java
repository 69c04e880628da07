/*
 * Offers two lookup paths. The typed invokeInstanceMethod looks for an exact parameter list, first
 * among the declared methods of the class and its superclasses, then among public methods. The
 * NoThrow forms instead match by the argument values, through find and accepts. invoke makes each
 * method accessible and rethrows the target's own exception; the default-taking forms catch it and
 * return the default.
 */
package cn.peldevo.tools.utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/** Reflective calls; the NoThrow and default-taking forms give the default on any failure. */
public class ReflectHelper {

	public static Object invokeInstanceMethod(Object target, String name, Object[] args, Class[] types, Object def) {
		try {
			return invokeInstanceMethod(target, name, args, types);
		} catch (Throwable ex) {
			return def;
		}
	}

	/**
	 * The walk starts at the runtime class and moves up, so a private method declared in a
	 * superclass is found; getDeclaredMethod needs the exact parameter types.
	 */
	public static Object invokeInstanceMethod(Object target, String name, Object[] args, Class[] types) throws Throwable {
		for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
			try {
				return invoke(c.getDeclaredMethod(name, types), target, args);
			} catch (NoSuchMethodException ignored) {
			}
		}
		// Reached only when no class in the chain declares the method; getMethod also finds public
		// interface methods, and otherwise throws NoSuchMethodException.
		return invoke(target.getClass().getMethod(name, types), target, args);
	}

	public static <T> T invokeInstanceMethodNoThrow(Object target, String name, T def, Object... args) {
		try {
			// The cast to T is unchecked, so a result of the wrong type fails with
			// ClassCastException in the caller's code, outside this catch.
			return (T) invoke(find(target.getClass(), name, args), target, args);
		} catch (Throwable ex) {
			return def;
		}
	}

	public static <T> T invokeStaticMethodNoThrow(Class<?> cls, String name, T def, Object... args) {
		try {
			// The target is null here, so find must land on a static method; an instance method
			// makes Method.invoke throw NullPointerException, which yields def.
			return (T) invoke(find(cls, name, args), null, args);
		} catch (Throwable ex) {
			return def;
		}
	}

	public static Class<?> importClassNoThrow(String className, ClassLoader loader) {
		try {
			// Passing false means the class is loaded but its static initializers do not run yet.
			return Class.forName(className, false, loader != null ? loader : ReflectHelper.class.getClassLoader());
		} catch (Throwable ex) {
			return null;
		}
	}

	/** The first method of that name, declared or inherited, whose parameters take the arguments. */
	private static Method find(Class<?> cls, String name, Object[] args) throws NoSuchMethodException {
		for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
			for (Method m : c.getDeclaredMethods()) {
				// The first match wins, in the order getDeclaredMethods lists them, and subclasses
				// are searched before superclasses.
				if (m.getName().equals(name) && accepts(m.getParameterTypes(), args)) {
					return m;
				}
			}
		}
		throw new NoSuchMethodException(name);
	}

	private static boolean accepts(Class<?>[] types, Object[] args) {
		if (types.length != args.length) {
			return false;
		}
		for (int i = 0; i < types.length; i++) {
			// A null argument fits any reference parameter but no primitive one. A value must be
			// an instance of the boxed type: Integer 5 fits an int parameter but not a long one,
			// because no widening is done.
			if (args[i] == null ? types[i].isPrimitive() : !box(types[i]).isInstance(args[i])) {
				return false;
			}
		}
		return true;
	}

	private static Class<?> box(Class<?> type) {
		if (!type.isPrimitive()) return type;
		if (type == int.class) return Integer.class;
		if (type == long.class) return Long.class;
		if (type == boolean.class) return Boolean.class;
		if (type == float.class) return Float.class;
		if (type == double.class) return Double.class;
		if (type == short.class) return Short.class;
		if (type == byte.class) return Byte.class;
		// After the seven checks above, char is the only primitive left, since void is never a
		// parameter type.
		return Character.class;
	}

	private static Object invoke(Method method, Object target, Object[] args) throws Throwable {
		method.setAccessible(true);
		try {
			return method.invoke(target, args);
		} catch (InvocationTargetException ex) {
			// Unwrapping lets callers see the invoked method's own exception, not the reflection
			// wrapper.
			throw ex.getCause();
		}
	}
}
