/*
 * Asks the server to delete one file with a DEL command naming the file, the path and the backup
 * mode. A reply starting with ERR raises MobileSyncException; anything else counts as success.
 */
package cosmos.android.msync;

import java.io.IOException;
import java.net.Socket;

public class MSyncDel extends MSyncCommand {

	private String path;
	private String filename;
	private int backMode;
	
	public MSyncDel(Socket socket, String path, String filename, int backMode) {
		super(socket);
		this.path = path;
		this.filename = filename;
		this.backMode = backMode;
	}

	@Override
	public String toCmdString() {
		// DEL\nFIL=<file>\nPTH=<path>\nBKP=OVERWRITE/ADD_SUFIX/BAK_SUFIX\n'\0'
		String bkpString;
		switch (backMode){
		case MSyncBackupMode.AddSufix: bkpString="ADD_SUFIX";break;
		case MSyncBackupMode.BackSufix: bkpString="BAK_SUFIX";break;
		case MSyncBackupMode.Overwrite: bkpString="OVERWRITE";break;
		// Unknown modes fall back to ADD_SUFIX: for example, backMode 7 sends BKP=ADD_SUFIX.
		default: bkpString="ADD_SUFIX";break;
		}
		return "DEL\nFIL="+filename+"\nPTH="+path+"\nBKP="+bkpString+"\n"+'\0';		
	}

	@Override
	public void execute() throws IOException, MobileSyncException {
		setTask("Apagando "+filename);
		setProgress(0,0,0);
		send();
		String response=getResultString();		
		if (response.startsWith("ERR"))
			throw new MobileSyncException(response.substring(4));		
	}

}
