/*
 * Reflection helpers that call static or instance methods by name, build an instance through a
 * public constructor, make members accessible inside a privileged block, and find a declared field
 * up the superclass chain. The String overloads load the class with Class.forName and fall through
 * to the Class overloads. Overloads without explicit parameter types derive them from the
 * arguments' runtime classes. The final lookup uses Class.getMethod, so only public methods,
 * inherited ones included, can be reached.
 */
package jeus.util.reflect;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.LinkedList;
import java.util.List;

public class ReflectionUtil {
  public static Object invokeStaticMethod(String target, String methodName) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
    Class targetClass = Class.forName(target);
    return invokeStaticMethod(targetClass, methodName);
  }

  public static Object invokeStaticMethod(String target, String methodName, Object... args) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
    Class targetClass = Class.forName(target);
    return invokeStaticMethod(targetClass, methodName, args);
  }

  public static Object invokeStaticMethod(String target, String methodName, Class[] parameterTypes, Object... args) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
    Class targetClass = Class.forName(target);
    return invokeStaticMethod(targetClass, methodName, parameterTypes, args);
  }

  public static Object invokeStaticMethod(Class target, String methodName) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
    return invokeStaticMethod(target, methodName, new Object[0]);
  }
  
  /**
   * Parameter types come from the arguments' runtime classes, and getMethod matches exactly, so an
   * Integer argument finds foo(Integer) but not foo(int) or foo(Number).
   */
  public static Object invokeStaticMethod(Class<?> target, String methodName, Object... args) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
    return invokeStaticMethod(target, methodName, getArgumentTypes(args), args);
  }

  /**
   * The receiver given to invoke is null, so the named method must be static; an exception thrown
   * inside it arrives wrapped in InvocationTargetException.
   */
  public static Object invokeStaticMethod(Class<?> target, String methodName, Class[] parameterTypes, Object... args) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
    Method method = target.getMethod(methodName, parameterTypes);
    return method.invoke(null, args);
  }

  public static Object invokeMethod(Object target, String methodName) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
    return invokeMethod(target, methodName, new Object[0]);
  }

  public static Object invokeMethod(Object target, String methodName, Object... args) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
    return invokeMethod(target, methodName, getArgumentTypes(args), args);
  }

  public static Object invokeMethod(Object target, String methodName, Class[] parameterTypes, Object... args) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
    // The lookup starts from the runtime class of target, so a public method declared only on a
    // subclass is still found.
    return target.getClass().getMethod(methodName, parameterTypes).invoke(target, args);
  }

  /**
   * Maps each argument to its class in order, with null for a null argument; an empty array gives
   * an empty Class array, which getMethod treats as the no-argument signature.
   */
  private static Class[] getArgumentTypes(Object... args) {
    List<Class> argumentTypes = new LinkedList<>();
    for (Object arg : args) {
      argumentTypes.add(arg != null ? arg.getClass() : null);
    }
    return argumentTypes.toArray(new Class[args.length]);
  }
  
  /**
   * doPrivileged makes the permission check for setAccessible rest on this class's protection
   * domain rather than on every caller on the stack.
   */
  public static void setAccessible(final AccessibleObject member, final boolean flag) {
    AccessController.doPrivileged(new PrivilegedAction<Void>() {
      public Void run() {
        member.setAccessible(flag);
        return null;
      }
    });
  }

  public static void setAccessible(final AccessibleObject[] members, final boolean flag) {
    AccessController.doPrivileged(new PrivilegedAction<Void>() {
      public Void run() {
        AccessibleObject.setAccessible(members, flag);
        return null;
      }
    });
  }

  public static Object makeInstance(String classname, Object[] param) throws Exception {
    Class c = Class.forName(classname);
    Class[] params;
    // A null param array selects the public no-argument constructor, since getConstructor and
    // newInstance both treat null like an empty array; a null element in a non-null array fails on
    // getClass.
    if (param == null) {
      params = null;
    } else {
      params = new Class[param.length];
      for (int i = 0; i < param.length; i++) {
        Object o = param[i];
        params[i] = o.getClass();
      }
    }
    
    Constructor con = c.getConstructor(params);
    if (con == null) {
      throw new Exception("The constructor does not exist for the class " + classname);
    } else {
      return con.newInstance(param);
    }
  }

  /**
   * Searches declared fields, private ones included, from clazz upward, but not interfaces; if no
   * class up to Object has the name, the exception from the last class tried is thrown.
   */
  public static Field getField(Class<?> clazz, String name) throws NoSuchFieldException {
    try {
      return clazz.getDeclaredField(name);
    } catch (final NoSuchFieldException e) {
      final Class<?> superClazz = clazz.getSuperclass();
      if (superClazz != null) {
        return getField(superClazz, name);
      }

      throw e;
    }
  }
}
