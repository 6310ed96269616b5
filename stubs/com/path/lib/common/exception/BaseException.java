// Stand-in for the maker's common library (com.path.lib), which no registry serves: only what this project calls.
package com.path.lib.common.exception;

public class BaseException extends Exception {

	public BaseException(String message, Throwable cause) {
		super(message, cause);
	}
}
