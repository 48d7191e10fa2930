/*
 * Downloads one remote file into a caller-supplied stream. execute sends GET and expects a SIZ
 * reply carrying the byte count. It then copies exactly that many raw bytes from the socket and,
 * depending on the ack level, exchanges an acknowledgement. ERR replies become
 * MobileSyncException, and an error text starting with File not found becomes
 * MSyncFileNotFoundException carrying the path and file name.
 */
package cosmos.android.msync;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class MSyncGet extends MSyncCommand {

	private int fileSize = 0;
	private String path;
	private String filename;
	private int ack;
	private OutputStream outStream;

	/**
	 * 
	 * @param socket
	 * @param path
	 * @param filename
	 * @param ack 0-> no ack required, 1-> file reception ack, 2-> file reception ack
	 *        answered with OK
	 * @param outStream
	 */
	public MSyncGet(Socket socket, String path, String filename, int ack,
			OutputStream outStream) {
		super(socket);

		this.path = path;
		this.filename = filename;
		this.ack = ack;
		this.outStream = outStream;
	}

	@Override
	public String toCmdString(){
		// ack 0 gives ACK=N, 1 gives ACK=Y, and 2 or more gives ACK=F.
		return "GET\nFIL="+filename+"\nPTH="+path+"\nACK="+(ack>0?(ack>1?"F":"Y"):"N")+"\n"+'\0';
	}
	
	/**
	 * Reads in chunks of at most 512 bytes, shrinking the last one so that no byte beyond fileSize
	 * is taken from the socket: 1300 bytes arrive as 512, 512 and 276. The inner loop waits until
	 * the socket reports data, and progress is reported after every chunk.
	 */
	private void readFile() throws IOException {
		int bufSize = 512;
		byte[] buf = new byte[bufSize];
		int readCount, i;
		int size = fileSize;
		InputStream is = socket.getInputStream();
		i = 0;

		setProgress(0,size,i);
		while (i < size) {
			if (i + bufSize > size) {
				bufSize = size - i;
			}
			while (is.available()<= 0) {
			}
			readCount = is.read(buf, 0, bufSize);
			if (readCount == 0)	throw new IOException("Cant read from socket");
			outStream.write(buf, 0, readCount);
			i += readCount;
			setProgress(0,size,i);
		}
	}

	@Override
	public void execute() throws IOException,MobileSyncException {
		setTask("Recebendo "+filename);
		setProgress(0,0,0);
		send();
		String response=getResultString();
		if (response.startsWith("SIZ")) {
			// substring(4) skips the three-letter tag and one separator character before the
			// number.
			fileSize=Integer.parseInt(response.substring(4));
			readFile();
			if (ack>0){
				response=getResultString();
				if (response.startsWith("OK")){
					// At level 2 the client answers the server's OK with its own zero-terminated
					// OK.
					if (ack>1) send("OK"+'\0');					
				}else throw new MSyncAckNotReceivedException(response.substring(4));				
			}
		} else if (response.startsWith("ERR")) {
			if (response.substring(4).startsWith("File not found"))throw new MSyncFileNotFoundException(response.substring(4), this.path, this.filename);
			throw new MobileSyncException(response.substring(4));			
		} else throw new MobileSyncException("Invalid response: "+response);
	}	
}
