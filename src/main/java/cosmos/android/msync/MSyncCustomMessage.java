/*
 * Sends an arbitrary command: the message id on the first line, one key=value line per header
 * property, then a zero byte. execute only sends and reads no reply; readString and writeString
 * let the caller continue the exchange with zero-terminated strings.
 */
package cosmos.android.msync;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Properties;

public class MSyncCustomMessage extends MSyncCommand {

	private String msgID;
	private OutputStream outStream=null;
	private Properties header;
	
	public MSyncCustomMessage(Socket socket, String msgID, Properties header){
		super(socket);
		this.msgID=msgID;
		this.header=header;
	}
	
	@Override
	public void execute() throws IOException,MobileSyncException {
		setTask("Enviando...");
		setProgress(0,0,0);
		send();
		setProgress(0,10,10);
	}

	public String readString() throws IOException {		
		return readCString();
	}
	@Override
	public String toCmdString() {
		StringBuilder sb=new StringBuilder(ResponseLength);
		sb.append(msgID);
		if (header!=null){
			// Properties enumerates keys in hash order, so the header lines do not follow
			// insertion order.
			Enumeration<Object> en=header.keys();
			while(en.hasMoreElements()){
				String tag=en.nextElement().toString();
				sb.append("\n").append(tag).append("=").append(header.getProperty(tag));
			}
		}
		sb.append("\n").append('\0');
		return sb.toString();
	}

	public void writeString(String s) throws IOException{
		// PrintStream encodes with the platform charset, unlike send, and a zero terminator is
		// appended to the text.
		PrintStream out=new PrintStream(socket.getOutputStream());
		out.print(s+'\0');		
	}

}
