/*
 * Exposes an arbitrary object as a JMX dynamic MBean, using the supplied MBeanInfo as the list of
 * what may be read, written or invoked. Each request is first matched against that info by name
 * (and, for operations, by parameter type names). It is then forwarded through
 * ReflectionUtil.invokeMethod to an is/get/set accessor or to the named method on the resource.
 * getClass turns type names into classes, primitives included. Reflection failures become
 * ReflectionException, and exceptions thrown by the resource become MBeanException.
 */
package jeus.util.jmx;

import java.lang.reflect.InvocationTargetException;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.DynamicMBean;
import javax.management.InvalidAttributeValueException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;
import javax.management.ReflectionException;

import jeus.util.reflect.ReflectionUtil;

public class GenericMBean implements DynamicMBean {
	private Object resource;
	private MBeanInfo info;
	
	public GenericMBean(Object resource, MBeanInfo info) {
		this.resource = resource;
		this.info = info;
	}
	
	public Object getAttribute(String attribute) throws AttributeNotFoundException, MBeanException, ReflectionException {
		// The accessor name is built from the attribute name as given. For "Size" it calls isSize
		// when the info marks an is-getter, otherwise getSize.
		MBeanAttributeInfo[] attrs = info.getAttributes();
		for (MBeanAttributeInfo attr : attrs) {
			if (attr.getName().equals(attribute)) {
				try {
					if (attr.isIs()) {
						return ReflectionUtil.invokeMethod(resource, "is" + attribute);
					} else {
						return ReflectionUtil.invokeMethod(resource, "get" + attribute);
					}
				} catch (IllegalAccessException | NoSuchMethodException e) {
					throw new ReflectionException(e);
				} catch (InvocationTargetException e) {
					throw new MBeanException(e);
				}
			}
		}
		// This is reached only when no attribute in the info has this name. A missing getter on
		// the resource surfaces instead as ReflectionException.
		throw new AttributeNotFoundException("The getter for attribute " + attribute + " does not exist.");
	}

	public AttributeList getAttributes(String[] attributes) {
		AttributeList list = new AttributeList();
		// Failures are dropped one name at a time, so the result holds only the attributes that
		// could be read and may be shorter than the request.
		for (String attribute : attributes) {
			try {
				Object o = getAttribute(attribute);
				list.add(new Attribute(attribute, o));
			} catch (Exception ignored) {}
		}
		return list;
	}

	public MBeanInfo getMBeanInfo() {
		return info;
	}

	public Object invoke(String actionName, Object[] params, String[] signature) throws MBeanException, ReflectionException {
		MBeanOperationInfo[] ops = info.getOperations();
		// All signature type names are resolved before any operation is matched, so an unknown
		// type name fails with ReflectionException even when no operation would match.
		Class[] clSig;
		if (signature == null) {
			clSig = new Class[0];
		} else {
			clSig = new Class[signature.length];
			for (int i = 0; i < signature.length; i++) {
				try {
					clSig[i] = getClass(signature[i]);
				} catch (Exception e) {
					throw new ReflectionException(e);
				}
			}
		}
		for (MBeanOperationInfo op : ops) {
			// Matching uses the original type-name strings, which tells overloads in the info
			// apart; the resolved classes are used only to look up the method on the resource.
			if (op.getName().equals(actionName) && signatureMatches(op.getSignature(), signature)) {
				try {
					return ReflectionUtil.invokeMethod(resource, actionName, clSig, params);
				} catch (IllegalAccessException | NoSuchMethodException e) {
					throw new ReflectionException(e);
				} catch (InvocationTargetException e) {
					throw new MBeanException(e);
				}
			}
		}
		throw new ReflectionException(new NoSuchMethodException("The method " + actionName + " does not exist for the given signature."));
	}

	private boolean signatureMatches(MBeanParameterInfo[] infos, String[] classes) {
		if (infos == null) {
            // A null signature and an empty one are treated alike on both sides.
            return classes == null || classes.length == 0;
        }
        if (classes == null) {
            return (infos.length == 0);
        }

		if (classes.length != infos.length) {
            return false;
        }

		for (int i = 0; i < infos.length; i++) {
			// Names must match exactly, so "int" and "java.lang.Integer" count as different types
			// here.
			if (!infos[i].getType().equals(classes[i])) {
                return false;
            }
        }

		return true;
	}

	public void setAttribute(Attribute attribute) throws InvalidAttributeValueException, AttributeNotFoundException, MBeanException, ReflectionException {
		MBeanAttributeInfo[] attrs = info.getAttributes();
		for (MBeanAttributeInfo attr : attrs) {
			// An attribute that info marks read-only has no setter here, even if resource has one.
			if (attr.getName().equals(attribute.getName()) && attr.isWritable()) {
				try {
					Object o = attribute.getValue();
					// A null value is set as it is, except on a primitive attribute.
					if (o != null) {
						// Example: an Integer value passes for type "int" or "java.lang.Integer"
						// but is rejected for "java.lang.Long".
						checkType(o.getClass(), attr.getType());
					} else if (getClass(attr.getType()).isPrimitive()) {
						throw new InvalidAttributeValueException("A null value is not compatible with the attribute type " + attr.getType() + ".");
					}
					ReflectionUtil.invokeMethod(resource, 
						"set" + attribute.getName(), new Class[] { getClass(attr.getType()) }, new Object[] { o });
					// Only the first writable attribute in the info with this name is set.
					return;
				} catch (IllegalAccessException | ClassNotFoundException | NoSuchMethodException e) {
					throw new ReflectionException(e);
				}  catch (InvocationTargetException e) {
					throw new MBeanException(e);
				}
			}
		}
		// This is reached when no writable attribute in the info has this name.
		throw new AttributeNotFoundException("The setter for attribute " + attribute.getName() + " does not exist.");
	}

	private void checkType(Class passedIn, String allowed) throws InvalidAttributeValueException {
		// An exact name match accepts the value. The checks below add only wrapper-to-primitive
		// pairs, so one wrapper is never accepted for a different wrapper or primitive.
		if (passedIn.getName().equals(allowed)) {
            return;
        }
        if (passedIn == Integer.class && allowed.equals(int.class.getName())) {
            return;
        }
        if (passedIn == Float.class && allowed.equals(float.class.getName())) {
            return;
        }
        if (passedIn == Double.class && allowed.equals(double.class.getName())) {
            return;
        }
        if (passedIn == Character.class && allowed.equals(char.class.getName())) {
            return;
        }
        if (passedIn == Boolean.class && allowed.equals(boolean.class.getName())) {
            return;
        }
        if (passedIn == Short.class && allowed.equals(short.class.getName())) {
            return;
        }
        if (passedIn == Long.class && allowed.equals(long.class.getName())) {
            return;
        }
        if (passedIn == Byte.class && allowed.equals(byte.class.getName())) {
            return;
        }

		throw new InvalidAttributeValueException("The argument object of type " + passedIn.getName() + " is not compatible with the attribute type " + allowed + ".");
	}

	private Class getClass(String type) throws ClassNotFoundException {
		try {
			// Class.forName does not resolve primitive names such as "int", so after it fails
			// those names are mapped by hand; any other unknown name rethrows the original
			// exception.
			return Class.forName(type);
		} catch (ClassNotFoundException cnf) {
			if (type.equals("int")) {
                return int.class;
            }
            if (type.equals("float")) {
                return float.class;
            }
            if (type.equals("long")) {
                return long.class;
            }
            if (type.equals("double")) {
                return double.class;
            }
            if (type.equals("boolean")) {
                return boolean.class;
            }
            if (type.equals("char")) {
                return char.class;
            }
            if (type.equals("byte")) {
                return byte.class;
            }
            if (type.equals("short")) {
                return short.class;
            }
			throw cnf;
		}
	}

	public AttributeList setAttributes(AttributeList attributes) {
		AttributeList list = new AttributeList();
		if (attributes != null) {
			// Each attribute is set on its own and failures are dropped, so the returned list
			// holds only those that were set, in input order.
			for (Attribute att : attributes.asList()) {
				try {
					setAttribute(att);
					list.add(att);
				} catch (Exception ignored) {}
			}
		}
		return list;
	}
}
