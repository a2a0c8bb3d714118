package com.branetra.schoolyard.xmpp;

import com.branetra.schoolyard.MainApp;
import com.branetra.schoolyard.configs.Configs;

import org.jivesoftware.smack.AbstractConnectionListener;
import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.filter.MessageWithBodiesFilter;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;

/**
 * 聊天服务器连接。整个应用共用一个连接，地址、端口和超时取自 Configs。
 */
public class ConnectServer {

	private static XMPPTCPConnection connection;
	/** 当前连接登录用的帐号和密码 */
	private static String loginUser, loginPassword;

	/**
	 * 共用的连接，第一次调用时按配置创建；未连接时 isConnected() 为 false。
	 */
	public static synchronized XMPPTCPConnection getConnection() {
		if (connection == null) {
			XMPPTCPConnectionConfiguration config = XMPPTCPConnectionConfiguration.builder()
					.setHost(Configs.SERVER_HOST)
					.setServiceName(Configs.SERVER_HOST)
					.setPort(Configs.SERVER_PORT)
					.setSecurityMode(SecurityMode.disabled)
					.setConnectTimeout(Configs.SERVER_SOCKET_CONNECT_TIMEOUT)
					.build();
			connection = new XMPPTCPConnection(config);
			connection.setPacketReplyTimeout(Configs.SERVER_SOCKET_TIMEOUT);
			connection.addConnectionListener(new AbstractConnectionListener() {
				@Override
				public void connectionClosedOnError(Exception e) {
					// 掉线后由 Alarmreceiver 重新启动聊天服务登录
					MainApp.setChatLogin(false);
				}
			});
		}
		return connection;
	}

	/**
	 * 连接并以 user（帐号_类型）登录，成功后置 MainApp.setChatLogin(true)；listener 在登录前加上（离线消息
	 * 登录时就到）。帐号或密码变了就换一个新连接：Smack 重新连接时会用原来的帐号密码自动登录。失败时抛出异常。
	 *
	 * @return 当前的连接
	 */
	public static synchronized XMPPTCPConnection connectServer(String user, String password,
			StanzaListener listener) throws Exception {
		if (loginUser != null && !(loginUser.equals(user) && loginPassword.equals(password))) {
			disConnectServer();
			connection = null;
		}
		loginUser = user;
		loginPassword = password;
		XMPPTCPConnection conn = getConnection();
		conn.addAsyncStanzaListener(listener, MessageWithBodiesFilter.INSTANCE);
		if (!conn.isConnected()) {
			conn.connect();
		}
		if (!conn.isAuthenticated()) {
			conn.login(user, password);
		}
		MainApp.setChatLogin(true);
		return conn;
	}

	/**
	 * 断开与聊天服务器的连接（与登录互斥，登录状态不会在断开后又被置为已登录）
	 */
	public static synchronized void disConnectServer() {
		MainApp.setChatLogin(false);
		if (connection != null && connection.isConnected()) {
			connection.disconnect();
		}
	}
}
