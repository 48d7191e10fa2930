/*
 * Exposes a read-only RandomAccessFile as an InputStream that can seek. Only the single-byte read
 * is overridden, so bulk reads use the byte-by-byte default of InputStream; seek moves the point
 * where the next read starts.
 */
package cosmos.android.msync;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class RandomFileInputStream extends InputStream {

	private RandomAccessFile rand;
	
	public RandomFileInputStream(File file) throws FileNotFoundException{
		rand = new RandomAccessFile(file,"r");
	}
	
	@Override
	public int read() throws IOException {
		return rand.read();
	}
	
	public void seek(long position) throws IOException{
		rand.seek(position);
	}

	@Override
	public void close() throws IOException {
		rand.close();
	}

}
