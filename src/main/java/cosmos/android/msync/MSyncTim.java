/*
 * Sends TIM and keeps the raw reply. A reply starting with ERR raises MobileSyncException; any
 * other reply is stored as returned.
 */
package cosmos.android.msync;

import java.io.IOException;
import java.net.Socket;

public class MSyncTim extends MSyncCommand {

	public MSyncTim(Socket socket){
		super(socket);
	}
	
	String response;
	
	@Override
	public String toCmdString() {
		return "TIM\n"+'\0';
	}

	@Override
	public void execute() throws IOException,MobileSyncException {
		send();
		response=getResultString();
		if (!response.startsWith("ERR"))return ;
		if (response.startsWith("ERR"))
			throw new MobileSyncException(response.substring(4));
		throw new MobileSyncException("Invalid response: "+response);
	}

	/**
	 * Splits the stored reply into lines. Call it only after execute, since response is null
	 * before then. An all-blank reply gives null.
	 */
	public String[] getTimeString(){
		if (response.trim().equals("")) return null;
		return response.trim().split("\n");
	}
	
	
}
