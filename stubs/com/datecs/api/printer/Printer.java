/*
 * Stand-in for the Datecs printer SDK's Printer (not served by any registry). A plain stand-in
 * for the device: each call writes its text as Latin-1 bytes to the stream the printer was given.
 */
package com.datecs.api.printer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class Printer {
	private final OutputStream out;

	public Printer(InputStream in, OutputStream out) {
		this.out = out;
	}

	/** Text with {tags}; the stand-in sends the tags as they are. */
	public void printTaggedText(String text) throws IOException {
		out.write(text.getBytes(StandardCharsets.ISO_8859_1));
	}

	public void printText(String text) throws IOException {
		out.write(text.getBytes(StandardCharsets.ISO_8859_1));
	}

	public void printSelfTest() throws IOException {
		printText("SELF TEST\n");
	}

	/** Feeds one line. */
	public void feedPaper(int dots) throws IOException {
		out.write('\n');
	}

	public void flush() throws IOException {
		out.flush();
	}

	public void release() {
	}
}
