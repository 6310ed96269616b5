// Stand-in for the maker's common library (com.path.lib), which no registry serves: only what this project calls.
package com.path.lib.log;

import java.util.logging.Level;
import java.util.logging.Logger;

public class Log {

	private static final Log INSTANCE = new Log();
	private final Logger logger = Logger.getLogger("com.path");

	public static Log getInstance() {
		return INSTANCE;
	}

	public void error(String message) {
		logger.log(Level.SEVERE, message);
	}
}
