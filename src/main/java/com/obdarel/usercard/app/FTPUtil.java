/*
 * Wraps one commons-net FTPClient: connect logs in and switches to passive binary mode, upload
 * places a local file under a remote path, and disconnect ends the session. Comparing sizes,
 * upload chooses between a new transfer, no transfer and a resumed one. All calls share the
 * client's connection and its working directory, which createDirectory moves and upload relies on,
 * so connect must succeed before upload.
 */
package com.obdarel.usercard.app;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * FTP client for the feedback uploads: port 21, passive mode, binary transfers. An upload that
 * finds a shorter remote file of the same name resumes it from where it broke off.
 */
public class FTPUtil {
	private static final int PORT = 21;
	private static final int TIMEOUT = 30000;
	private FTPClient ftpClient;

	public FTPUtil() {
		ftpClient = new FTPClient();
		ftpClient.setControlEncoding("UTF-8");
	}

	/**
	 * Returns false, already disconnected, when the greeting reply is not a positive completion or
	 * the login is refused; socket failures come out as IOException.
	 */
	public boolean connect(String host, String user, String password) throws IOException {
		ftpClient.setConnectTimeout(TIMEOUT);
		ftpClient.setDefaultTimeout(TIMEOUT);
		ftpClient.connect(host, PORT);
		if (!FTPReply.isPositiveCompletion(ftpClient.getReplyCode())) {
			disconnect();
			return false;
		}
		ftpClient.setSoTimeout(TIMEOUT);
		if (!ftpClient.login(user, password)) {
			disconnect();
			return false;
		}
		ftpClient.enterLocalPassiveMode();
		ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
		return true;
	}

	/**
	 * Stores localPath as remotePath ("/dir/name" or "/name"), creating the remote directories.
	 */
	public UploadStatus upload(String localPath, String remotePath) throws IOException {
		File local = new File(localPath);
		String remoteName = remotePath;
		// A path with no slash stores into the current working directory; "dir/name" still goes
		// through createDirectory, which starts at the root, so it lands like "/dir/name".
		int slash = remotePath.lastIndexOf('/');
		if (slash > 0) {
			if (createDirectory(remotePath.substring(0, slash)) == UploadStatus.Create_Directory_Fail) {
				return UploadStatus.Create_Directory_Fail;
			}
			remoteName = remotePath.substring(slash + 1);
		} else if (slash == 0) {
			ftpClient.changeWorkingDirectory("/");
			remoteName = remotePath.substring(1);
		}

		FTPFile[] files = ftpClient.listFiles(remoteName);
		// Exactly one regular file of that name triggers the size check: with a remote file of
		// 4096 bytes and a local one of 10000, the transfer resumes at byte 4096. Equal sizes send
		// nothing, and a larger remote copy is left untouched.
		if (files != null && files.length == 1 && files[0] != null && files[0].isFile()) {
			long remoteSize = files[0].getSize();
			if (remoteSize == local.length()) {
				return UploadStatus.File_Exits;
			} else if (remoteSize > local.length()) {
				return UploadStatus.Remote_Bigger_Local;
			}
			return uploadFile(remoteName, local, remoteSize) ? UploadStatus.Upload_From_Break_Success
					: UploadStatus.Upload_From_Break_Failed;
		}
		return uploadFile(remoteName, local, 0) ? UploadStatus.Upload_New_File_Success
				: UploadStatus.Upload_New_File_Failed;
	}

	private boolean uploadFile(String remoteName, File local, long offset) throws IOException {
		InputStream in = new FileInputStream(local);
		try {
			if (offset > 0) {
				// The restart offset has to be set before storeFileStream issues the store, and
				// the local stream skips the same count so the bytes line up with what the server
				// already holds.
				ftpClient.setRestartOffset(offset);
				in.skip(offset);
			}
			OutputStream out = ftpClient.storeFileStream(remoteName);
			if (out == null) {
				return false;
			}
			byte[] buffer = new byte[8192];
			int len;
			try {
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			} finally {
				// The data stream is closed before completePendingCommand, which then reads the
				// server's final reply for the transfer.
				out.close();
			}
			return ftpClient.completePendingCommand();
		} finally {
			in.close();
		}
	}

	private UploadStatus createDirectory(String dir) throws IOException {
		ftpClient.changeWorkingDirectory("/");
		String[] parts = dir.split("/");
		for (int i = 0; i < parts.length; i++) {
			// Leading or doubled slashes give empty segments, which are skipped; the directory is
			// entered or else created and entered, leaving the working directory at the deepest
			// one for upload.
			if (parts[i].length() == 0) {
				continue;
			}
			if (!ftpClient.changeWorkingDirectory(parts[i])) {
				if (!ftpClient.makeDirectory(parts[i]) || !ftpClient.changeWorkingDirectory(parts[i])) {
					return UploadStatus.Create_Directory_Fail;
				}
			}
		}
		return UploadStatus.Create_Directory_Success;
	}

	public void disconnect() throws IOException {
		if (ftpClient.isConnected()) {
			try {
				ftpClient.logout();
			} finally {
				ftpClient.disconnect();
			}
		}
	}
}
