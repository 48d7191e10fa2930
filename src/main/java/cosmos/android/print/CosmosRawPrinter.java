/*
 * Drives a printer by writing ESC/POS-style bytes straight to the output stream. initialize sends
 * ESC @, printText sends the text one byte per char, feedPaper sends ESC d with a count, and flush
 * pushes out buffered bytes. Self-test and release do nothing, and sendCommand always reports
 * false.
 */
package cosmos.android.print;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CosmosRawPrinter implements ICosmosPrinter {
	private InputStream inStream;
	private OutputStream outStream;
	
	public CosmosRawPrinter(InputStream inputStream, OutputStream out) {
		inStream = inputStream;
		outStream = out;
	}
	
	@Override
	public void release() {}

    @Override
    public void initialize() throws IOException {
    	outStream.write(new byte[] {0x1b, 0x40});
    }
    
	@Override
	public void printSelfTest() throws IOException {}

	/**
	 * OutputStream.write(int) keeps only the low 8 bits of each char, so characters above U+00FF
	 * are not sent intact.
	 */
	public void printText(String text) throws IOException {
		for (int x=0;x<text.length();x++) {
			outStream.write(text.charAt(x));
		}
	}

	@Override
	public boolean sendCommand(String command) {
		return false;
	}
	
	@Override
	public void feedPaper(int distance) throws IOException {
		// Divides distance by 20 with truncation to get the feed count, so 60 gives 3 and 19 gives
		// 0; the byte cast wraps any count above 255.
		byte[] command = new byte[] { 0x1B, 'd', (byte)(distance / 20) };
	    outStream.write(command);
	}
	
	@Override
	public void flush() throws IOException {
		outStream.flush();
	}
}
