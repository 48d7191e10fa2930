/*
 * Sends the BYE command with an ACK flag and waits for one reply; a reply starting with ERR raises
 * MobileSyncException, and any other reply counts as success.
 */
package cosmos.android.msync;

import java.io.IOException;
import java.net.Socket;

public class MSyncBye extends MSyncCommand {

	private Boolean ack=true;
	public Boolean getAck() {
		return ack;
	}

	public void setAck(Boolean ack) {
		this.ack = ack;
	}

	public MSyncBye(Socket socket){
		super(socket);
	}
	
	@Override
	public void execute() throws IOException, MobileSyncException {
		setTask("Encerrando conexao");
		setProgress(0,0,0);
		send();
		String response=getResultString();		
		if (response.startsWith("ERR"))
			throw new MobileSyncException(response.substring(4));		
	}

	@Override
	public String toCmdString() {
		// ack is unboxed here, so a null value throws; true gives ACK=Y, false ACK=N.
		return "BYE\nACK="+(ack?"Y":"N")+"\n"+'\0';
	}

}
