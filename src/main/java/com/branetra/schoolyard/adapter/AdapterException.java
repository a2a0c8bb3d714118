/*
 * Carries only a message; because it is unchecked, callers need not declare it.
 */
package com.branetra.schoolyard.adapter;

/**
 * Adapter使用错误（未检查异常）
 */
public class AdapterException extends RuntimeException {

	private static final long serialVersionUID = 3416842361905832617L;

	public AdapterException(String message) {
		super(message);
	}

}
