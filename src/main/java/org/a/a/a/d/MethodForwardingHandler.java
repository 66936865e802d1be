package org.a.a.a.d;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.reflect.MethodUtils;

// Forwards proxy calls to a named method on the target object
final class MethodForwardingHandler implements InvocationHandler {

  private final Object target;
  private final String methodName;
  /**
   * Holds method names, not signatures, so every overload of an allowed name is forwarded.
   */
  private final Set allowedMethods;

  /**
   * allowedMethods must not be null. Duplicate names collapse, and an empty array forwards every
   * call.
   */
  MethodForwardingHandler(Object target, String methodName, String[] allowedMethods) {
    this.target = target;
    this.methodName = methodName;
    this.allowedMethods = new HashSet<>(Arrays.asList(allowedMethods));
  }

  @Override
  public final Object invoke(Object proxy, Method method, Object[] args) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
    // An empty list allows every method, including Object methods like equals and hashCode. When
    // they are not allowed, hashCode and equals answer by identity, as they return primitives.
    if (!allowedMethods.isEmpty() && !allowedMethods.contains(method.getName())) {
      if (method.getName().equals("hashCode") && method.getParameterCount() == 0) {
        return System.identityHashCode(proxy);
      }
      if (method.getName().equals("equals") && method.getParameterCount() == 1) {
        return proxy == args[0];
      }
      // Any other filtered call returns null; for a method with a primitive return type, the proxy
      // then throws NullPointerException.
      return null;
    }
    // Arguments are forwarded only when the target method accepts the proxied method's parameter
    // types; otherwise it is called with an empty argument set.
    if (hasTargetMethod(method)) {
      // The target's return value is handed back as the result of the proxy call.
      return MethodUtils.invokeMethod(target, methodName, args);
    } else {
      return MethodUtils.invokeMethod(target, methodName, ArrayUtils.EMPTY_OBJECT_ARRAY, null);
    }
  }

  private boolean hasTargetMethod(Method method) {
    return MethodUtils.getMatchingAccessibleMethod(target.getClass(), methodName, method.getParameterTypes()) != null;
  }

}
