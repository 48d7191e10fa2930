/*
 * Adapts the Datecs library Printer to ICosmosPrinter. The interface methods not defined here come
 * from the inherited library class, initialize does nothing, and sendCommand prints its command as
 * tagged text.
 */
package cosmos.android.print;

import com.datecs.api.printer.Printer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CosmosDatecsPrinter extends Printer implements ICosmosPrinter {

	public CosmosDatecsPrinter(InputStream inputStream, OutputStream out) {
		super(inputStream, out);		
	}

	@Override
	public void initialize() throws IOException {}
	
	/**
	 * Wraps the command in braces, so "b" is sent as "{b}". A failed write prints the stack trace
	 * and returns false, so the caller gets a boolean rather than an exception.
	 */
	@Override
	public boolean sendCommand(String command) {
		try {
			printTaggedText("{" + command + "}");
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
}
