/*
 * Moves files to and from an FTP server whose address, account, timeouts and buffer size come from
 * Configs. Every public operation creates its own FTPClient, opens and logs in through
 * connectServer, performs one store or retrieve, and always calls closeConnect in finally, so no
 * client is shared between calls. The voice helpers resolve plain file names against a local chat
 * voice directory before delegating. Results come back as a boolean or a byte array; errors are
 * logged rather than thrown.
 */
package com.branetra.schoolyard.utils;

import android.util.Log;

import com.branetra.schoolyard.configs.Configs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.net.ftp.FTPClient;

public class FtpTools {
	private static String TAG = "FtpTools";
	
	/** FTP服务器地址 */
	private static final String HOSTNAME = Configs.FTP_HOSTNAME;
	/** FTP服务器用户帐号 */
	private static final String USERNAME = Configs.FTP_USERNAME;
	/** FTP服务器用户密码 */
	private static final String PASSWORD = Configs.FTP_PASSWORD;
	/** 编码类型 */
	private static final String ENCODING = Configs.FTP_ENCODING;
	/** 连接超时时间，单位毫秒 */
	private static final int CONNECT_TIMEOUT = Configs.FTP_CONNECT_TIMEOUT;
	/** 读取数据超时时间 */
	private static final int DATA_TIMEOUT = Configs.FTP_DATA_TIMEOUT;
	/** 缓冲区大小 */
	private static final int BUFFER_SIZE = Configs.FTP_BUFFER_SIZE;
	/** 默认FTP服务器端口 */
	private static final int PORT = Configs.FTP_PORT;

	/**
	 * Built once in the static block and applied to every client before it connects.
	 */
	private static final org.apache.commons.net.ftp.FTPClientConfig FTP_CONFIG;

	/** 存放群聊天记录的文件夹-声音 */
	private static final File CHAT_MSG_DIR_VOICE;

	static {
		FTP_CONFIG = new org.apache.commons.net.ftp.FTPClientConfig("UNIX");
		FTP_CONFIG.setServerLanguageCode("ISO-8859-1");
		CHAT_MSG_DIR_VOICE = new File(Configs.CHAT_MSG_DIR_PATH_VOICE);
	}

	/**
	 * 连接到ftp服务器
	 * 
	 * @return 是否连接成功
	 */
	private static boolean connectServer(FTPClient ftpClient) {
		// Stays false until login succeeds and binary mode is set.
		boolean isSuccess = false;
		ftpClient.setConnectTimeout(CONNECT_TIMEOUT);
		ftpClient.setDataTimeout(DATA_TIMEOUT);
		ftpClient.configure(FTP_CONFIG);
		ftpClient.setDefaultPort(PORT);
		ftpClient.setControlEncoding(ENCODING);
		try {
			ftpClient.connect(HOSTNAME);
			// Applies to the open control socket, so it must follow connect.
			ftpClient.setSoTimeout(CONNECT_TIMEOUT);
			int reply = ftpClient.getReplyCode();
			// The greeting must be a 2xx completion; otherwise the socket is closed and false
			// returned.
			if (!org.apache.commons.net.ftp.FTPReply.isPositiveCompletion(reply)
					|| reply > 400) {
				ftpClient.disconnect();
				return isSuccess;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return isSuccess;
		}
		try {
			// A rejected login returns false; the caller's closeConnect still runs afterwards.
			if (!ftpClient.login(USERNAME, PASSWORD)) {
				ftpClient.logout();
			} else {
				ftpClient
						.setFileType(FTPClient.BINARY_FILE_TYPE);
				// Passive mode makes the client open each data connection itself.
				ftpClient.enterLocalPassiveMode();
				ftpClient.setBufferSize(BUFFER_SIZE);
				isSuccess = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, "连接报错" + e.getMessage());
		}
		return isSuccess;
	}

	/**
	 * 上传群聊天中的声音文件
	 * 
	 * @param localFileName
	 * @param remoteDirPath
	 * @return
	 */
	public static boolean uploadChatMsgVoiceFile(String localFileName,
			String remoteDirPath) {
		// remoteDirPath is passed to storeFile as the full remote file name.
		String localFilePath = CHAT_MSG_DIR_VOICE.getPath() + File.separator
				+ localFileName;
		return uploadFile(localFilePath, remoteDirPath);
	}

	/**
	 * 上传文件
	 * 
	 * @param localFilePath
	 *            本地文件全路径
	 * @param remoteFilePath
	 *            FTP服务器文件全路径
	 * @return
	 */
	public static boolean uploadFile(String localFilePath, String remoteFilePath) {
		boolean isSuccess = false;
		InputStream inputStream = null;
		FTPClient ftpClient = new FTPClient();
		try {
			if (!connectServer(ftpClient)) {
				return isSuccess;
			}
			inputStream = new FileInputStream(localFilePath);
			// Success is storeFile's result alone; the NOOP reply does not change it.
			isSuccess = ftpClient.storeFile(remoteFilePath, inputStream);
			ftpClient.noop();
			if (isSuccess) {
				Log.i(TAG, "upload file success" + " @localFilePath:"
						+ localFilePath + " @remoteFilePath:" + remoteFilePath);
			} else {
				Log.i(TAG, "upload file failed" + " @localFilePath:"
						+ localFilePath + " @remoteFilePath:" + remoteFilePath);
			}
		} catch (Exception e) {
			isSuccess = false;
			Log.e(TAG, "upload file error", e);
		} finally {
			// Runs on every exit, including the early return after a failed connect, when
			// inputStream is still null.
			closeConnect(ftpClient);
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
				}
			}
		}
		return isSuccess;
	}

	/**
	 * 加载群聊中的录音文件
	 * 
	 * @param fileName
	 * @return
	 */
	public static boolean loadChatMsgVoiceFile(String fileName) {
		String localFilePath = CHAT_MSG_DIR_VOICE.getPath() + File.separator
				+ fileName;
		// The same name serves as the remote path and the local file name.
		return loadFile(fileName, localFilePath);
	}

	/**
	 * 加载文件
	 * 
	 * @param remoteFilePath
	 *            FTP服务器文件全路径
	 * @param localFilePath
	 *            本地文件全路径
	 * @return
	 */
	public static boolean loadFile(String remoteFilePath, String localFilePath) {
		boolean isSuccess = false;
		OutputStream outputStream = null;
		FTPClient ftpClient = new FTPClient();
		try {
			if (!connectServer(ftpClient)) {
				return isSuccess;
			}
			File localFile = new File(localFilePath);
			// Parent directories are created first; the stream then creates or truncates the file.
			FileUtils.createDir(localFile);
			outputStream = new FileOutputStream(localFilePath);
			isSuccess = ftpClient.retrieveFile(remoteFilePath, outputStream);
			ftpClient.noop();
			if (isSuccess) {
				Log.i(TAG, "load file success" + " @remoteFilePath:"
						+ remoteFilePath + " @localFilePath:" + localFilePath);
			} else {
				Log.i(TAG, "load file failed" + " @remoteFilePath:"
						+ remoteFilePath + " @localFilePath:" + localFilePath);
			}
		} catch (Exception e) {
			isSuccess = false;
			Log.e(TAG, "load file error", e);
		} finally {
			closeConnect(ftpClient);
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
				}
			}
		}
		return isSuccess;
	}

	/**
	 * 加载文件
	 * 
	 * @param remoteFilePath
	 *            FTP服务器文件全路径
	 * @return
	 */
	public static byte[] loadFile(String remoteFilePath) {
		byte[] aData = null;
		InputStream inputStream = null;
		FTPClient ftpClient = new FTPClient();
		try {
			if (!connectServer(ftpClient)) {
				return aData;
			}
			// Null when the transfer could not start; toByteArray then returns null and the else
			// branch runs.
			inputStream = ftpClient.retrieveFileStream(remoteFilePath);
			aData = FtpTools.toByteArray(inputStream);
			ftpClient.noop();
			// Success needs a stream, a positive completePendingCommand reply and non-null data;
			// anything else discards the data and returns null.
			if (inputStream != null && ftpClient.completePendingCommand() && aData != null) {
				Log.i(TAG, "load file success @remoteFilePath:" + remoteFilePath
						+ " @dataLength:" + (aData == null ? 0 : aData.length));
			} else {
				// The later closeConnect tolerates this earlier close because it swallows errors
				// and checks isConnected.
				ftpClient.logout();
				ftpClient.disconnect();
				aData = null;
				Log.i(TAG, "load file failed @remoteFilePath:" + remoteFilePath);
			}
		} catch (Exception e) {
			aData = null;
			Log.e(TAG, "load file error", e);
		} finally {
			closeConnect(ftpClient);
		}
		return aData;
	}

	/**
	 * 关闭ftp连接
	 */
	private static void closeConnect(
			FTPClient ftpClient) {
		if (ftpClient != null) {
			try {
				// Logout errors are ignored so disconnect is still attempted.
				ftpClient.logout();
			} catch (Exception e) {
			}
			if (ftpClient.isConnected()) {
				try {
					ftpClient.disconnect();
				} catch (Exception e) {
				}
			}
			Log.i(TAG, "closeConnect");
		}
	}

	/**
     * Converts the content of an InputStream to an array of bytes.
     *
     * @param instream the input stream to read from
     * @return the byte array with the received content
     * @throws IOException in case of an I/O error
     */
    private static byte[] toByteArray(final InputStream instream) throws IOException {
        // A null stream gives null, which loadFile treats as failure.
        if (instream == null) {
            return null;
        }

        byte[] aData = null;
        
        final int bufferSize = BUFFER_SIZE;
        final byte[] buffer = new byte[bufferSize];
        int available = 0;
		try {
			// available() serves only as the starting capacity; if it throws the capacity stays 0.
			available = instream.available();
		} catch (Exception e) {
		}
        if (available < 0 ) {
            available = bufferSize;
        }
        final org.apache.http.util.ByteArrayBuffer dataBuffer = new org.apache.http.util.ByteArrayBuffer(available);
        int bytesRead;
        try {
			// A zero-byte read falls back to a single-byte read to tell end of stream from an
			// empty read. Example: 2500 bytes with a 1024-byte buffer are read as 1024, 1024, 452,
			// then -1.
			while ((bytesRead = instream.read(buffer)) != -1) {
			    if(bytesRead != 0) {            //读入的字节数不为零时直接添加
			        dataBuffer.append(buffer, 0, bytesRead);
			    }else {
			        //每次读取一个字节，看是不是已经全部读完
			        int b = instream.read();
			        if(b<0)  //当读完流之后，read()返回-1
			            break;
			        dataBuffer.append(b);           //b不是-1，将其添加到dataBuffer中
			    }
			}
			aData = dataBuffer.toByteArray();
		} catch (OutOfMemoryError e) {
			aData = null;
			Log.e(TAG, "toByteArray error", e);
		} finally {
			instream.close();
		}

        return aData;
    }
}
