package com.ralbevex.realtime.regen.handlers;

/**
 * The Interface Visitor.
 * 
 * @param <T>
 *            the generic type
 */
public interface Visitor<T> {

	/**
	 * Visit.
	 * 
	 * @param t
	 *            the t value
	 */
	public void visit(T t);
}
