/*
 * Fetches HTTP resources with GET, either into memory (getUrlData, wrapped by getUrlString) or
 * into a new file (downloadUrlData), and probes reachability with the static connectCheck. Both
 * fetch paths apply the optional User-Agent and Referer set beforehand, read the body in 1024-byte
 * chunks and report START, EXECUTEING and END phases to an optional AccessNotify listener,
 * together with the value given to setUserParam. getUrlRedirect and getLastError expose state that
 * the latest getUrlData or downloadUrlData call overwrites, so read them right after that call.
 */
package jp.gr.java_conf.appdev.tools;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpAccess {

	/**
	 * Values left in mLastError by downloadUrlData; which one remains depends on the step that
	 * failed.
	 */
	public final static int ERRORCODE_UNKNOWN          = 0;
	public final static int ERRORCODE_SUCCESS          = 10;
	public final static int ERRORCODE_CANCELED          = 100;
	public final static int ERRORCODE_CONNECT          = 130;
	public final static int ERRORCODE_SAVEFILE          = 150;
	public final static int ERRORCODE_SAVEFILE_EXIST   = 170;

	public final static int PHASE_UNKNOWN           = 0;
	public final static int PHASE_DOWNLOAD_START     = 10;
	public final static int PHASE_DOWNLOAD_EXECUTEING  = PHASE_DOWNLOAD_START + 20;
	public final static int PHASE_DOWNLOAD_END      = PHASE_DOWNLOAD_EXECUTEING + 20;

	private int mUserParam = 0;
	private AccessNotify mAccessNotify = null;
	private int mLastError = 0;

	private String mUserAgent = null;
	private String mReferer = null;

	/**
	 * Reset to null at the start of each getUrlData call and never set by downloadUrlData.
	 */
	private String mUrlRedirect = null;

	public void setUserParam(int userParam)
	{
		mUserParam = userParam;
	}

	public void setAccessNotify(AccessNotify accessNotify)
	{
		mAccessNotify = accessNotify;
	}

	/**
	 * With no listener this returns true, so a transfer always runs to the end; otherwise the
	 * listener's answer decides whether to continue.
	 */
	private boolean notifyAccess(int phase , int sizeIn , int sizeAll)
	{
		if (mAccessNotify != null) {
			return mAccessNotify.onNotify(phase, sizeIn, sizeAll, mUserParam);
		}
		return true;
	}
	public String getUrlRedirect()
	{
		return mUrlRedirect;
	}

	/**
	 * The bytes are decoded with the platform default charset; the response's declared charset is
	 * not consulted.
	 */
	public String getUrlString(String urlPath)
	{
		byte [] data = getUrlData(urlPath);
		if (data != null) {
			return new String(data);
		} else {
			return null;
		}
	}

	/**
	 * Returns the whole body, or null for a null URL or any exception; mLastError is not touched
	 * here.
	 */
	public byte[] getUrlData(String urlPath)
	{
		ToolDbg.logout("getUrlData( " + urlPath + " )");
		mUrlRedirect = null;
		int sizeIn = 0;
		InputStream inputData = null;
		HttpURLConnection uc = null;
		ByteArrayOutputStream baos = null;
		byte buffer[] = new byte[1024];

		if (urlPath != null) {
			int sizeAll = 0;
			try {
				uc = (HttpURLConnection)new URL(urlPath).openConnection();
				uc.setRequestMethod("GET");

				if (mUserAgent != null && mUserAgent.length() > 0) {
					uc.setRequestProperty("User-Agent",mUserAgent);
					ToolDbg.logout("User-Agent : " + mUserAgent);
				}
				if (mReferer != null && mReferer.length() > 0) {
					uc.setRequestProperty("Referer",mReferer);
					ToolDbg.logout("Referer : " + mReferer);
				}

				// Redirects are followed here, so the 3xx check below only sees responses the
				// connection did not follow itself; a followed one is known by the final URL.
				uc.setInstanceFollowRedirects(true);

				uc.connect();

				// Failures while reading the status or headers are swallowed so the body is still
				// read below.
				try {
					// remember the target of a redirect response
					int code = uc.getResponseCode();
					boolean b = ((code == HttpURLConnection.HTTP_MOVED_TEMP) || (code == HttpURLConnection.HTTP_MOVED_PERM) || (code == HttpURLConnection.HTTP_SEE_OTHER));
					if (b) {
						String urlRedirect = uc.getHeaderField("Location");
						if (urlRedirect != null) {
							ToolDbg.logout("urlRedirect = " + urlRedirect);
							ToolDbg.logout("urlPath = " + urlPath);
							if(!urlPath.equals(urlRedirect)){
								mUrlRedirect = urlRedirect;
								ToolDbg.logout("mUrlRedirect = " + mUrlRedirect);
							}
						}
					} else if (!urlPath.equals(uc.getURL().toString())) {
						// The connection followed the redirect itself, so the URL it ended at is
						// recorded instead.
						mUrlRedirect = uc.getURL().toString();
					}
				}catch (Exception e) {
				}

				// getInputStream throws for an error status, which ends in the outer catch and a
				// null result.
				inputData = uc.getInputStream();
				// -1 when the server sends no length.
				sizeAll = uc.getContentLength();
				notifyAccess(PHASE_DOWNLOAD_START , 0 , sizeAll);
				baos = new ByteArrayOutputStream();
				sizeIn = 0;
				while(true){
					int count = inputData.read(buffer);
					if (count > 0) {
						baos.write(buffer, 0, count);
						sizeIn += count;
						// A false answer ends the loop early, and the bytes read so far are
						// returned like a complete body.
						if (!notifyAccess(PHASE_DOWNLOAD_EXECUTEING , sizeIn , sizeAll)) {
							break;
						}
					}else{
						break;
					}
				}
				baos.close();
				inputData.close();

				if (uc != null) {
					uc.disconnect();
				}
				notifyAccess(PHASE_DOWNLOAD_END , sizeIn , sizeAll);
				return baos.toByteArray();
			} catch (Exception e) {
			}

			// Reached only after an exception; releases what was opened and still sends END.
			try {
				if (uc != null) {
					uc.disconnect();
				}
				if (inputData != null) {
					inputData.close();
				}
				if (baos != null) {
					baos.close();
				}
			} catch (Exception e) {
			}
			notifyAccess(PHASE_DOWNLOAD_END , sizeIn , sizeAll);
		}
		return null;
	}

	/**
	 * True when connect() returns without throwing; the status code is never read, so an error
	 * status still counts as reachable, and no User-Agent or Referer is sent.
	 */
	public static boolean connectCheck(String urlPath)
	{
		ToolDbg.logout("connectCheck ( " + urlPath + " )");
		boolean isOk = false;
		if (urlPath != null) {
			HttpURLConnection uc = null;
			try {
				uc = (HttpURLConnection)new URL(urlPath).openConnection();
				uc.setRequestMethod("GET");
				uc.connect();
				uc.disconnect();
				isOk = true;
			} catch (Exception e) {
				ToolDbg.logout("connectCheck Exception! " + e);
				try {
					if (uc != null) {
						uc.disconnect();
					}
				} catch (Exception e2) {
				}
				isOk = false;
			}
		}
		ToolDbg.logout("connectCheck -> " + isOk);
		return isOk;
	}

	/**
	 * Writes the body to savePath, which must not exist yet. Returns the byte count on success, 0
	 * on cancel (the file is deleted), and -1 for a null argument, an existing path, an empty body
	 * or an exception before the first chunk. For a 2500-byte body read as 1024, 1024 and 452
	 * bytes, result ends at 2500 with SUCCESS.
	 */
	public int downloadUrlData(String urlPath , String savePath)
	{
		ToolDbg.logout("downloadUrlData( " + urlPath + " , " + savePath + " )");

		boolean isCanceled = false;
		mLastError = ERRORCODE_UNKNOWN;
		byte buffer[] = new byte[1024];
		// last size reported without cancel; 0 when canceled, -1 when nothing was received
		int result = -1;

		if (urlPath != null && savePath != null) {
			if (ToolFilePath.isExist(savePath)) {
				mLastError = ERRORCODE_SAVEFILE_EXIST;
			} else {

				InputStream inputData = null;
				HttpURLConnection uc = null;
				DataOutputStream dos = null;
				int sizeAll = 0;
				int sizeIn = 0;
				try {
					// mLastError is set before each step that can throw, so an exception leaves
					// SAVEFILE if the file cannot be created, CONNECT if opening or connecting
					// fails, and UNKNOWN for anything later.
					mLastError = ERRORCODE_SAVEFILE;
					dos = new DataOutputStream(new FileOutputStream(savePath));

					mLastError = ERRORCODE_CONNECT;
					uc = (HttpURLConnection)new URL(urlPath).openConnection();
					uc.setRequestMethod("GET");
					if (mUserAgent != null && mUserAgent.length() > 0) {
						uc.setRequestProperty("User-Agent",mUserAgent);
						ToolDbg.logout("User-Agent : " + mUserAgent);
					}
					if (mReferer != null && mReferer.length() > 0) {
						uc.setRequestProperty("Referer",mReferer);
						ToolDbg.logout("Referer : " + mReferer);
					}

					uc.connect();
					mLastError = ERRORCODE_UNKNOWN;

					inputData = uc.getInputStream();
					sizeAll = uc.getContentLength();

					// Unlike getUrlData, a false answer to START cancels before any byte is read.
					if (!notifyAccess(PHASE_DOWNLOAD_START , 0 , sizeAll)) {
						mLastError = ERRORCODE_CANCELED;
						isCanceled = true;
					}else{

						while(true){
							int count = inputData.read(buffer);
							if (count > 0) {
								dos.write(buffer, 0, count);
								sizeIn += count;
								if (!notifyAccess(PHASE_DOWNLOAD_EXECUTEING , sizeIn , sizeAll)) {
									mLastError = ERRORCODE_CANCELED;
									isCanceled = true;
									break;
								}
								// Updated only after the listener accepts a chunk, so an exception
								// mid-transfer returns the size up to that chunk and leaves the
								// partly written file in place.
								result = sizeIn;
							}else{
								break;
							}
						}
					}
					if (isCanceled) {
						result = 0;
					}
					inputData.close();
					uc.disconnect();
					dos.close();

					// An empty body leaves result at -1 and the error at UNKNOWN, with an empty
					// file at savePath.
					if (result > 0) {
						mLastError = ERRORCODE_SUCCESS;
					}
					notifyAccess(PHASE_DOWNLOAD_END , sizeIn , sizeAll);
				} catch (Exception e) {
					ToolDbg.logout("Exception!(1) " + e);
					try {
						if (uc != null) {
							uc.disconnect();
						}
						if (inputData != null) {
							inputData.close();
						}
						if (dos != null) {
							dos.close();
						}
					}catch (Exception e2) {
						ToolDbg.logout("Exception!(2) " + e2);
					}
					notifyAccess(PHASE_DOWNLOAD_END , sizeIn , sizeAll);
				}

				if (isCanceled) {
					ToolDbg.logout("canceled -> deleteFile( " + savePath + " )");
					ToolFilePath.deleteFile(savePath);
				}
			}
		}
		ToolDbg.logout("downloadUrlData -end " + result);
		return result;
	}

	public int getLastError()
	{
		return mLastError;
	}
	public void setUserAgent(String ua)
	{
		mUserAgent = (ua == null) ? null : new String(ua);
	}
	public String getUserAgent()
	{
		return mUserAgent;
	}
	public void setReferer(String referer)
	{
		mReferer = (referer == null) ? null : new String(referer);
	}
	public String getReferer()
	{
		return mReferer;
	}

	/**
	 * size is the byte count so far and sizeMax the Content-Length, -1 when unknown; returning
	 * false during the read loop stops the transfer, and userParam echoes setUserParam.
	 */
	public interface AccessNotify {
		public boolean onNotify(int  phase ,
				int    size ,
				int   sizeMax ,
				int   userParam);
	}
}
