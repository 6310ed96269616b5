// Stand-in for the maker's common library (com.path.lib), which no registry serves: only what this project calls.
package com.path.lib.common.util;

import java.io.InputStream;
import java.util.Properties;

public class PathPropertyUtil {

	/**
	 * Returns the value of key in the properties file fileName read from the classpath, or null
	 * when the file or the key is missing.
	 */
	public static String returnPathPropertyFromFile(String fileName, String key) {
		try (InputStream in = PathPropertyUtil.class.getClassLoader().getResourceAsStream(fileName)) {
			if (in == null) {
				return null;
			}
			Properties properties = new Properties();
			properties.load(in);
			return properties.getProperty(key);
		} catch (Exception e) {
			return null;
		}
	}
}
