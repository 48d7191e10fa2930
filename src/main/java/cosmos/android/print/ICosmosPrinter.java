/*
 * The printer operations the print code needs, so BluetoothPrinterFactory can return either
 * implementation behind one type.
 */
package cosmos.android.print;

import java.io.IOException;

public interface ICosmosPrinter {
	void initialize() throws IOException;
	void printSelfTest() throws IOException;
	void printText(String text) throws IOException;
	void release();
	boolean sendCommand(String command);
	void feedPaper(int distance) throws IOException;
	void flush() throws IOException;
}
