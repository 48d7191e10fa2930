/*
 * Uploads one local file. execute sends a PUT header whose SIZ and CRC come from the file itself
 * and waits for the server's OK. It then streams the raw bytes over the socket and, when
 * requireAck is set, waits for a second OK. The CRC is computed when the header is built, so the
 * file is read once for the checksum and again for the transfer; its contents should not change in
 * between. ERR replies raise MobileSyncException, and a missing acknowledgement raises
 * MSyncAckNotReceivedException.
 */
package cosmos.android.msync;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.zip.CRC32;

public class MSyncPut extends MSyncCommand {

	/**
	 * Sets no path, file or backup mode; only the other constructor gives file a value.
	 */
	public MSyncPut(Socket socket) {
		super(socket);
		file=null;
	}

	private String remotePath;
	private String remoteFile;
	private String localFile;
	private int fileSize;
	private Boolean requireAck;
	private int backupMode;
	private File file;
	private int blockSize;

	/**
	 * requireAck is unboxed when the header is built, so it must not be null.
	 */
	public MSyncPut(Socket socket, String remotePath, String remoteFile, Boolean requireAck,
			int backupMode, File localFile) {
		super(socket);
		this.remotePath = remotePath;
		this.remoteFile = remoteFile;
		this.requireAck = requireAck;
		this.backupMode = backupMode;
		this.file=localFile;
		this.blockSize=2048;	
	}

	public String getRemotePath() {
		return remotePath;
	}

	public void setRemotePath(String remotePath) {
		this.remotePath = remotePath;
	}

	public String getRemoteFile() {
		return remoteFile;
	}

	public void setRemoteFile(String remoteFile) {
		this.remoteFile = remoteFile;
	}
	
	public String getLocalFile() {
		return localFile;
	}

	public void setLocalFile(String localFile) {
		this.localFile = localFile;
	}

	public Boolean getRequireAck() {
		return requireAck;
	}

	public void setRequireAck(Boolean requireAck) {
		this.requireAck = requireAck;
	}

	public int getFileSize() {
		return fileSize;
	}

	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}

	public int getBlockSize() {
		return blockSize;
	}

	public void setBlockSize(int blocksize) {
		this.blockSize = blocksize;
	}

	public int getBackupMode() {
		return backupMode;
	}

	public void setBackupMode(int backupMode) {
		this.backupMode = backupMode;
	}

	@Override
	public String toCmdString() {
		// PUT\nFIL=<file>\nPTH=<path>\nACK=Y/N\nBKP=OVERWRITE/ADD_SUFIX/BAK_SUFIX\nSIZ=<filesize>\nCRC=<filecrc>\n'\0'

		String bkpString;
		// Any mode other than BackSufix or Overwrite, including AddSufix and unknown values, is
		// sent as ADD_SUFIX.
		if (getBackupMode() == MSyncBackupMode.BackSufix)
			bkpString = "BAK_SUFIX";
		else if (getBackupMode() == MSyncBackupMode.Overwrite)
			bkpString = "OVERWRITE";
		else
			bkpString = "ADD_SUFIX";

		return "PUT\nFIL=" + remoteFile + "\nPTH=" + remotePath
				+ "\nACK=" + (requireAck ? "Y" : "N") + "\nBKP=" + bkpString + "\nSIZ="
				+ file.length() + "\nCRC=" + getFileCRC(file) + "\n" + '\0';
	}
	/**
	 * Feeds every byte of the file through CRC32 one at a time and returns the 32-bit value as a
	 * non-negative long. If the file cannot be opened or read, it returns -1, which then appears
	 * in the CRC field.
	 */
	private long getFileCRC(File file) {
		try {
			BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file));
			try {
				CRC32 file_crc = new CRC32();
				int i;
				for (; (i = bis.read()) != -1;) {
					file_crc.update(i);
				}
				return file_crc.getValue();
			} finally {
				// Closes the stream whether the loop finishes or fails.
				bis.close();
			}
		} catch (IOException e) {
			return -1;
		}
	}
	/**
	 * Sends the file's bytes in chunks of up to 512, trimming the last chunk so that exactly
	 * file.length() bytes go out: a 1300-byte file goes as 512, 512 and 276. Progress is reported
	 * after each chunk against that total.
	 */
	private void writeFile() throws IOException {
		int bufSize = 512;
		byte[] buf = new byte[bufSize];
		int readCount, i;
		int size = (int)file.length();
		FileInputStream fis = new FileInputStream(file);
		OutputStream os;
		try {
			os = socket.getOutputStream();
			i = 0;
			setProgress(0,size,i);
			while (i < size) {
				if (i + bufSize > size) {
					bufSize = size - i;
				}
				// Waits until the file stream reports available bytes before reading.
				while (fis.available() == 0) {
				}
				readCount = fis.read(buf, 0, bufSize);
				if (readCount == 0)	throw new IOException("Cant write to socket");
				os.write(buf, 0, readCount);
				i += readCount;
				setProgress(0,size,i);
			}
		} finally {
			fis.close();
		}
	}
	@Override
	public void execute() throws IOException, MobileSyncException {
		setTask("Enviando "+remoteFile);
		setProgress(0,0,0);
		send();
		// Espera resposta do servidor antes de enviar o arquivo
		String response=getResultString();
		if (response.startsWith("OK")) {
			writeFile();
			// Without requireAck the header sent ACK=N, so no second reply is read.
			if (requireAck){
				response=getResultString();
				if (!response.startsWith("OK"))	throw new MSyncAckNotReceivedException(response.substring(4));				
			}				
		}else if (response.startsWith("ERR"))
			throw new MobileSyncException(response.substring(4));
		else throw new MobileSyncException("Invalid response: "+response);

	}
}
