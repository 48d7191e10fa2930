/*
 * Base for every protocol command: subclasses build a text request in toCmdString and run the
 * exchange in execute, while this class holds the shared socket and the wire helpers. Requests go
 * out as raw bytes, and replies are read as zero-terminated strings, lines or big-endian numbers.
 * Each read wraps the socket stream in a fresh DataInputStream, which does no read-ahead, so bytes
 * after a reply stay in the socket for the next read. Task text and progress go to an optional
 * listener.
 */
package cosmos.android.msync;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

abstract public class MSyncCommand {
	protected Socket socket;	
	public final static int ResponseLength=256;

	private IMSyncListener listener=null;
	
	public IMSyncListener getListener() {
		return listener;
	}

	public void setListener(IMSyncListener listener) {
		this.listener = listener;
	}

	public MSyncCommand(Socket socket){
		this.socket=socket;
	}
	
	public String getResultString() throws IOException{
		return readCString();
	}
	
	/**
	 * Collects bytes up to a zero byte, which is dropped. A read failure, including end of stream,
	 * also ends the string, so a closed socket yields whatever was read, possibly empty. Bytes are
	 * decoded with the platform charset.
	 */
	public String readCString() throws IOException{
		DataInputStream eis=new DataInputStream(socket.getInputStream());
		ByteArrayOutputStream bytesarray=new ByteArrayOutputStream();		
		byte ch=0;		
		do{
			try{ch=eis.readByte();}catch(IOException ex){ch=0;}
			if (ch!=0) bytesarray.write(ch);			
		}while (ch!=0);				
		return bytesarray.toString();
	}
	/**
	 * Like readCString, but also stops after a newline, which stays in the result: the bytes 'A',
	 * newline, 'B' give "A" plus the newline.
	 */
	public String readLine() throws IOException{
		DataInputStream eis=new DataInputStream(socket.getInputStream());
		ByteArrayOutputStream bytesarray=new ByteArrayOutputStream();		
		byte ch=0;		
		do{
			try{ch=eis.readByte();}catch(IOException ex){ch=0;}
			if (ch!=0) bytesarray.write(ch);			
		}while ((ch!=0)&&(ch!='\n'));				
		return bytesarray.toString();
	}

	public int readInt() throws IOException{
		return (new DataInputStream(socket.getInputStream())).readInt();
	}

	/**
	 * Reads an 8-byte big-endian double, not a 4-byte float.
	 */
	public double readFloat() throws IOException{
		return (new DataInputStream(socket.getInputStream())).readDouble();
	}
	
	public void send() throws IOException{		
		send(toCmdString());		
	}

	public abstract String toCmdString();
	public abstract void execute() throws IOException, MobileSyncException;
	
	/**
	 * writeBytes sends only the low eight bits of each char, so request text should stay within
	 * single-byte characters.
	 */
	public void send(String data) throws IOException{
		DataOutputStream out=new DataOutputStream(socket.getOutputStream());
		out.writeBytes(data);
		out.flush();		
	}

	/**
	 * With no listener set, this and setProgress do nothing.
	 */
	protected void setTask(String task){
		if (listener!=null) listener.setTask(task);
	}

	protected void setProgress(int min, int max, int posicao){
		if (listener!=null) listener.setProgress(min, max, posicao);
	}

}
