/*
 * Requests a listing of a remote path with LST and keeps the reply text after its four-character
 * prefix; getFileNames splits that text into names.
 */
package cosmos.android.msync;

import java.io.IOException;
import java.net.Socket;

public class MSyncLst extends MSyncCommand {

	private String fileList="";
	private String path;
	
	public MSyncLst(Socket socket, String remotePath){
		super(socket);
		path=remotePath;
	}
	
	@Override
	public String toCmdString() {
		return "LST\nPTH="+path+"\n"+'\0';
	}
	
	@Override
	public void execute() throws IOException,MobileSyncException {
		setTask("Listando "+path);
		setProgress(0,0,0);
		send();
		String response=getResultString();		
		if (response.startsWith("LST"))fileList=response.substring(4);
		else if (response.startsWith("ERR"))
			throw new MobileSyncException(response.substring(4));
		else throw new MobileSyncException("Invalid response: "+response);
	}
	
	public String[] getFileNames(){
		// Returns null, not an empty array, when nothing was listed or execute has not run.
		// Otherwise there is one entry per line: "a.txt", newline, "b.txt" gives two names.
		if (fileList.trim().equals("")) return null;
		return fileList.trim().split("\n");
	}
}
