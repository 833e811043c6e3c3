package org.ralvovik.mapper.ui;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * The user's settings, kept in a properties file so that they last after the program ends.
 */
public class Configuration {

	private final File file;
	private final Properties properties = new Properties();

	/**
	 * Reads the settings already in the file, if it exists. A file that cannot be read is reported on
	 * standard error, and the settings start empty.
	 */
	public Configuration(File file) {
		this.file = file;
		if (file.exists()) {
			try (InputStream in = new FileInputStream(file)) {
				properties.load(in);
			} catch (IOException e) {
				System.err.println("The settings could not be read from " + file + ": " + e.getLocalizedMessage());
			}
		}
	}

	/**
	 * Records the setting and saves all settings to the file. A failure to save is reported on
	 * standard error; the setting is still kept for this run.
	 */
	public void set(String key, String value) {
		properties.setProperty(key, value);
		try (OutputStream out = new FileOutputStream(file)) {
			properties.store(out, null);
		} catch (IOException e) {
			System.err.println("The settings could not be saved to " + file + ": " + e.getLocalizedMessage());
		}
	}

}
