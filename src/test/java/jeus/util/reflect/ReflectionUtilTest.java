/*
 * Checks ReflectionUtil's calls by name: instance methods, static methods on a class given by
 * object or by name, constructors with and without arguments, and getField finding a private field
 * declared on a superclass.
 */
package jeus.util.reflect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.junit.Test;

public class ReflectionUtilTest {
  static class Base {
    private int hidden = 1;
  }

  static class Derived extends Base {
  }

  @Test
  public void invokesMethodsAndConstructorsByName() throws Exception {
    assertEquals(3, ReflectionUtil.invokeMethod("abc", "length"));
    assertEquals("abcd", ReflectionUtil.invokeMethod("abc", "concat", "d"));
    assertEquals(12, ReflectionUtil.invokeStaticMethod(Integer.class, "valueOf", "12"));
    assertEquals(7, ReflectionUtil.invokeStaticMethod("java.lang.Integer", "parseInt", "7"));

    assertEquals("x", ReflectionUtil.makeInstance("java.lang.StringBuilder", new Object[] {"x"}).toString());
    // A null argument array selects the no-argument constructor; the result equals an empty list.
    assertEquals(new ArrayList<Object>(), ReflectionUtil.makeInstance("java.util.ArrayList", null));
  }

  @Test
  public void getFieldFindsAPrivateFieldOfASuperclass() throws Exception {
    Field field = ReflectionUtil.getField(Derived.class, "hidden");
    // Access must be opened before reading, because hidden is private to Base.
    ReflectionUtil.setAccessible(field, true);

    // The field is found through Derived but is declared by Base; a name found in neither class
    // throws NoSuchFieldException.
    assertEquals(Base.class, field.getDeclaringClass());
    assertEquals(1, field.getInt(new Derived()));
    assertThrows(NoSuchFieldException.class, () -> ReflectionUtil.getField(Derived.class, "missing"));
  }
}
