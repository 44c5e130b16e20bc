package com.elvodex.billing;

/**
 * Thrown by AESObfuscator.unobfuscate for text that it did not make.
 */
public class ValidationException extends Exception {
	private static final long serialVersionUID = 1L;

	public ValidationException(String message) {
		super(message);
	}
}
