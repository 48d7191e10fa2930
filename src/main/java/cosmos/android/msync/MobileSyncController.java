/*
 * Declares the operations a sync client offers: connecting and disconnecting, logging in, listing,
 * fetching, uploading and deleting remote files, and ending the session. Several signatures match
 * the command classes here: login takes the same four values as MSyncID, and deleteFile takes the
 * file and path of MSyncDel. bye, test and the listener accessors declare no checked exceptions,
 * so an implementation cannot throw IOException or MobileSyncException from them.
 */
package cosmos.android.msync;

import java.io.IOException;
import java.net.UnknownHostException;

public interface MobileSyncController {

	IMSyncListener getListener();
	void setListener(IMSyncListener report);
	
	void connect(String serverIP, int port) throws UnknownHostException, IOException;
	void login(String group, String user, String password, String obs) throws IOException,MobileSyncException;
	void bye();
	void disconnect() throws IOException;

	String[] list(String file) throws IOException,MobileSyncException;
	void getFile(String remotePath, String file, String localPath) throws IOException,MobileSyncException;
	void getAllFiles(String remotePath, String localPath) throws IOException, MobileSyncException;
	void putFile(String localFile, String remotePath) throws IOException,MobileSyncException;
	void putAllFiles(String localPath, String remotePath, boolean deleteNotFoundRemote) throws IOException, MobileSyncException;
	void deleteFile(String file, String path) throws IOException,MobileSyncException;
	String test(String host, String group, int port, int blocksize, int timeout);
}
