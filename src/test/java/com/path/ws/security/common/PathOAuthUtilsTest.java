/*
 * Runs the password-encryption tool as a child JVM on a settings file written into a temporary
 * folder and checks what it writes, then runs the example in a second child JVM against that
 * output. runTool builds the folder layout the tool reads from and writes to, java launches a main
 * class with the test key and a classpath that puts one chosen directory first, and load reads a
 * written file back. The rule gives each test a new folder, so runs never see each other's files.
 */
package com.path.ws.security.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.path.lib.common.util.SecurityUtils;
import com.path.ws.security.example.PathWsSecurityExample;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The password-encryption tool and the settings it writes, each run as its own process in a
 * temporary folder, so that the project's own settings file stays as it is, and with a key of its own.
 */
public class PathOAuthUtilsTest {

	/**
	 * Passed to every child JVM as ws.security.aesKey; the first test decrypts the tool's output
	 * with it, so the tool must encrypt under this key.
	 */
	private static final String KEY = "Test_key_16_char";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void toolEncryptsEveryClientPasswordAndKeepsTheOtherKeys() throws Exception {
		Properties input = new Properties();
		// Here the flag is just one more key: like tokenLifeTime, it must come back unchanged.
		input.setProperty(PathWsSecurityConstants.SECURITY_PROPERTY_UTIL_ENCRYPTED_KEY, "true");
		input.setProperty("ws.client.First.clientName", "First");
		input.setProperty("ws.client.First.clientPassword", "first_pwd");
		input.setProperty("ws.client.Second.clientName", "Second");
		input.setProperty("ws.client.Second.clientPassword", "second_pwd");
		input.setProperty("ws.client.Second.tokenLifeTime", "30");
		Properties output = load(runTool(input));

		// The tool may neither add nor drop a key, so the six keys that go in must be the six that
		// come out.
		assertEquals(input.keySet(), output.keySet());
		for (String key : input.stringPropertyNames()) {
			// Only keys ending in the password suffix change: "first_pwd" must come out different
			// and decrypt under KEY back to "first_pwd".
			if (key.endsWith(PathWsSecurityConstants.SECURITY_PROPERTY_UTIL_PWD_SUFFIX)) {
				assertNotEquals(input.getProperty(key), output.getProperty(key));
				assertEquals(input.getProperty(key),
						SecurityUtils.decryptAES(KEY, output.getProperty(key)));
			} else {
				assertEquals(input.getProperty(key), output.getProperty(key));
			}
		}
	}

	@Test
	public void encryptedSettingsRegisterByNameAndRefuseAWrongPassword() throws Exception {
		Properties input = new Properties();
		// Starts from the project's own settings so that the example finds its application and
		// password, then marks them encrypted before the tool rewrites them.
		try (InputStream in = getClass().getClassLoader().getResourceAsStream(PathWsSecurityConstants.SECURITY_PROPERTY_UTIL)) {
			input.load(in);
		}
		input.setProperty(PathWsSecurityConstants.SECURITY_PROPERTY_UTIL_ENCRYPTED_KEY, "true");
		File settings = runTool(input);

		//the example, in a JVM that reads the encrypted settings before the project's own
		String output = java(settings.getParentFile().getPath(), PathWsSecurityExample.class.getName());
		// The REST and SOAP greetings show that registration worked from the encrypted file, and
		// the last line shows that a wrong password is still refused.
		assertTrue(output, output.contains("REST answer: Hello Ana"));
		assertTrue(output, output.contains("SOAP answer: Hello Ana"));
		assertTrue(output, output.contains("wrong password: null"));
	}

	/** Runs the tool on input as Edit_PathWebServices.properties and returns the file it writes. */
	private File runTool(Properties input) throws Exception {
		// The tool reads this Edit_ file from its working directory, which java sets to the folder
		// root.
		try (OutputStream out = new FileOutputStream(new File(folder.getRoot(), "Edit_" + PathWsSecurityConstants.SECURITY_PROPERTY_UTIL))) {
			input.store(out, null);
		}
		// The result is expected under src/main/resources of the working directory, so that folder
		// is created before the run.
		File resources = folder.newFolder("src", "main", "resources");
		java(folder.getRoot().getPath(), PathOAuthUtils.class.getName());
		return new File(resources, PathWsSecurityConstants.SECURITY_PROPERTY_UTIL);
	}

	private String java(String classpathFirst, String mainClass) throws Exception {
		// classpathFirst comes ahead of the test's own classpath, so classloader lookup finds a
		// settings file there before the project's copy.
		Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"--add-opens", "java.base/java.net=ALL-UNNAMED", "-Dws.security.aesKey=" + KEY,
				"-cp", classpathFirst + File.pathSeparator + System.getProperty("java.class.path"), mainClass)
				.directory(folder.getRoot()).redirectErrorStream(true).start();
		// Stderr is merged into stdout and read in full before waitFor, so a full pipe cannot
		// stall the child; the output also serves as the failure message when the exit code is not
		// 0.
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(output, 0, process.waitFor());
		return output;
	}

	private static Properties load(File file) throws Exception {
		Properties properties = new Properties();
		try (InputStream in = new FileInputStream(file)) {
			properties.load(in);
		}
		return properties;
	}
}
