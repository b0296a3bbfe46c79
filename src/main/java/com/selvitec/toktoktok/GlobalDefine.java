/*
 * Holds the app's fixed limits, buffer sizes, timeouts and server endpoints. Each server address
 * passes through host(), so a single system property can point all of them at one machine. IP,
 * SOCKET_IP and the URLs built from them are static finals, so the property must be set before
 * this class is first loaded. connectStatus and portCount are the only fields that can change, and
 * they are shared by every class that reads them.
 */
package com.selvitec.toktoktok;

public class GlobalDefine {
	public static final int SOCKET_TIME_OUT = 2000;

	public static final int LOAD_MESSAGE_COUNT = 18;
	public static final int MAX_NAME_LENGTH = 26;
	public static final int MAX_CHAT_LENGTH = 602;
	public static final int MAX_EXE_LENGTH = 16;
	public static final int MAX_CID_LENGTH = 20;
	public static final int MAX_INTRO_MESSAGE = 82;
	public static final int MAX_STATUS_MESSAGE = 42;
	public static final int MAX_PICTURE_URL = 42;
	public static final int MAX_REG_LENGTH = 28;
	public static final int MAX_ROOM_TITLE = 30;
	public static final int MAX_LIST_INDEX = 2000;
	public static final int WAIT_QUIT_TIME = 60000;
	public static final int MAX_KEY_WORD = 22;
	public static final int MAX_DEVICE_TOKEN = 330;
	public static final int DB_VERSION = 28;
	public static final int PHP_BUFFER = 1 * 1024 * 1024;

	public static final int OBJECT_MAX_ONE_TIME = 31744;
	public static final int OBJECT_MAX_SIZE = 20971520;

	public static final int PACKET_BUFF_SIZE = 32768;
	public static final int MAX_SIZE = 740000;
	/**
	 * GlobalUtil.getSampleSize compares width plus height against this bound: 2 * sqrt(740000) ≈
	 * 1720.46, cast to 1720. A square image within it has sides of at most 860, or about 739,600
	 * pixels, close to MAX_SIZE.
	 */
	public static final int MAX_LENGTH = (int)(2 * Math.sqrt(MAX_SIZE));
	public static final int COMPRESS_QUALITY1 = 30;
	public static final int COMPRESS_QUALITY2 = 70;

	/**
	 * The system property that points every server address the app names at one host, e.g.
	 * 127.0.0.1 for a server on this machine. Without it the given addresses stay.
	 */
	public static final String SERVER_PROPERTY = "toktoktok.server";

	public static String host(String given) {
		// The property is read on each call, but IP and SOCKET_IP call this only once, during
		// class initialisation, so a later change to the property does not move them.
		return System.getProperty(SERVER_PROPERTY, given);
	}

	public static final String IP = host("203.0.113.1");
	public static final String SOCKET_IP = host("203.0.113.10");

	/**
	 * These URLs end in the filename query key, so callers append the server-side name directly.
	 */
	public static final String PHP_DOWNLOAD = "http://" + IP + "/download.php?filename=";
	public static final String PHP_UPLOAD = "http://" + IP + "/upload.php";
	public static final String PHP_IMAGE = "http://" + SOCKET_IP + "/download.php?filename=";

	public static final int PORT = 50038;
	public static final int MAX_PORT_COUNT = 2;

	public static int connectStatus = 1;
	public static int portCount = 0;
}
