package com.elvator.phoneapp;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the phone app's native input engine (a JNI library that this checkout lacks): the
 * keyboard hands it the data files it ships in assets and asks it for the spoken prompt of a
 * character. Each file is read during the call, since the keyboard deletes it right after.
 * prompts.dat and bfnew.dat are UTF-8 lines "text TAB prompt"; bfnew.dat's lines are added after
 * prompts.dat's and replace the prompts they share. The stroke files are kept as they are.
 */
public class InputService {
	private static final Map<String, String> prompts = new HashMap<String, String>();
	private static int strokeConfig;
	private static int strokeOptions;
	private static byte[] strokeToken;
	private static byte[] strokeCloudData;

	/**
	 * Starts the engine empty.
	 */
	public static synchronized void JniInit(Object context) {
		prompts.clear();
		strokeConfig = 0;
		strokeOptions = 0;
		strokeToken = null;
		strokeCloudData = null;
	}

	/**
	 * Loads the prompt tables; a file that cannot be read adds nothing.
	 */
	public static synchronized void JniInitDictoryData(String promptsPath, String bfnewPath) {
		readPrompts(promptsPath);
		readPrompts(bfnewPath);
	}

	private static void readPrompts(String path) {
		if (path == null) {
			return;
		}
		try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8))) {
			String line;
			while ((line = in.readLine()) != null) {
				int tab = line.indexOf('\t');
				if (tab > 0) {
					prompts.put(line.substring(0, tab), line.substring(tab + 1));
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads the stroke engine's data; 0 when both files were read, -1 otherwise.
	 */
	public static synchronized int JniStokeInit(int config, int options, String tokenPath, String cloudDataPath) {
		strokeConfig = config;
		strokeOptions = options;
		try {
			strokeToken = readAll(tokenPath);
			strokeCloudData = readAll(cloudDataPath);
			return 0;
		} catch (IOException | RuntimeException e) {
			e.printStackTrace();
			return -1;
		}
	}

	private static byte[] readAll(String path) throws IOException {
		try (FileInputStream in = new FileInputStream(path)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		}
	}

	/**
	 * The prompt for the first len characters of s, or null when there is none.
	 */
	public static synchronized String JniGetPrompt(String s, int len) {
		return prompts.get(s.substring(0, len));
	}
}
