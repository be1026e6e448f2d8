// Stand-in for the host's BinaryTree: a value with an optional left and right subtree (a query's
// conditions joined by AND and OR).
package com.ralbevex.cs.core.util;

public class BinaryTree<T> {
	private final T value;
	private final BinaryTree<T> left;
	private final BinaryTree<T> right;

	public BinaryTree(T value) {
		this(value, null, null);
	}

	public BinaryTree(T value, BinaryTree<T> left, BinaryTree<T> right) {
		this.value = value;
		this.left = left;
		this.right = right;
	}

	public T getValue() {
		return value;
	}

	public BinaryTree<T> getLeft() {
		return left;
	}

	public BinaryTree<T> getRight() {
		return right;
	}

	public String toString() {
		if (null == left && null == right) {
			return String.valueOf(value);
		}
		return "(" + left + " " + value + " " + right + ")";
	}
}
