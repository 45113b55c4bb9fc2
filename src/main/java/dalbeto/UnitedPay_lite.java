package dalbeto;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class UnitedPay_lite {

	private static final String HELPER_URL = System.getProperty("unitedpay.helper.url", "http://203.0.113.10/");
	private static String addressIp;
	/**
	 * Ten-minute lifetime of the cached addressIp; the static block times it out so the first
	 * lookup fetches at once.
	 */
	private static CountdownTimer countdownTimerAddressIp = new CountdownTimer(10 * 60 * 1000);
	static {
		countdownTimerAddressIp.timeout();
	}

	private static final String SERVICE_URL = System.getProperty("unitedpay.service.url", "http://scripts.example/script/");
	/**
	 * One-minute lifetime of the downloaded tables, also timed out at load so the first call
	 * downloads.
	 */
	private static CountdownTimer countdownTimerServiceTag = new CountdownTimer(1 * 60 * 1000);
	static {
		countdownTimerServiceTag.timeout();
	}

	/**
	 * UNKNOW also serves as the -1 returned by read, indexOf and getContentLength when there is no
	 * result or no known length.
	 */
	private static final int UNKNOW = -1;
	private static final int NO = 0;
	private static final int YES = 1;
	/**
	 * -1 means nothing is loaded yet, so any remote version of 0 or more triggers a download.
	 */
	private static int excludedVersion_ = UNKNOW;
	private static int tagVersion_ = UNKNOW;
	private static Hashtable<String, String> tagTable = new Hashtable<String, String>();
	private static Hashtable<String, String> excludedTable = new Hashtable<String, String>();

	/**
	 * Refreshes only when the timer has run out. The timer restarts only when both held versions
	 * equal the remote ones; after a failed download it stays at zero, so the next call retries.
	 * For example, remote "3,5" with held versions 3 and -1 fetches only tag.tab and restarts the
	 * timer only if that succeeds. A key is enabled only while the timer runs and the tag table
	 * has a value for it.
	 */
	public static synchronized boolean serviceTagEnabled(Context context, String name, String key) {
		if (countdownTimerServiceTag.getSurplusMillis() == 0) {
			try {
				String url;
				String localPath;

				byte[] data;
				url = SERVICE_URL + name + "/version_tag";
				localPath = name + "/version_tag";
				data = download(context, url, localPath);
				if (data != null) {
					{
						// version_tag holds "excludedVersion,tagVersion"; a missing field or a
						// non-number throws before any table changes, and the catch below logs it.
						String[] strings = new String(data).split(",");
						int excludedVersion = Integer.parseInt(strings[0]);
						int tagVersion = Integer.parseInt(strings[1]);
						if (excludedVersion > excludedVersion_) {

							{
								url = SERVICE_URL + name + "/excluded.tab";
								localPath = name + "/excluded.tab";
								data = download(context, url, localPath);
								if (data != null) {
									String string = new String(data, "UTF-8");

									String[][] tab = parseTab(string);
									// Rows are cleared only after a successful download, so a
									// failed fetch keeps the old entries. Row 0 is skipped as a
									// header, rows with fewer than two fields are ignored, and a
									// later duplicate key overwrites an earlier one.
									excludedTable.clear();
									for (int i = 1; i < tab.length; i++) {
										if (tab[i].length > 1) {
											excludedTable.put(tab[i][0].trim(), tab[i][1].trim());
										}
									}
									// The version is recorded only after the table is rebuilt, so
									// a failed download is retried on the next refresh.
									excludedVersion_ = excludedVersion;
								}
							}
						}
						if (tagVersion > tagVersion_) {

							{
								url = SERVICE_URL + name + "/tag.tab";
								localPath = name + "/tag.tab";
								data = download(context, url, localPath);
								if (data != null) {
									String string = new String(data, "UTF-8");

									String[][] tab = parseTab(string);
									tagTable.clear();
									for (int i = 1; i < tab.length; i++) {
										if (tab[i].length > 1) {
											tagTable.put(tab[i][0].trim(), tab[i][1].trim());
										}
									}
									tagVersion_ = tagVersion;
								}
							}
						}
						if (excludedVersion == excludedVersion_ && tagVersion == tagVersion_) {
							countdownTimerServiceTag.reset();
							countdownTimerServiceTag.start();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		String hint = tagTable.get(key);
		// After a failed refresh the timer is at zero, so every key reads as disabled even if old
		// entries remain.
		if (countdownTimerServiceTag.getSurplusMillis() > 0 && hint != null) {
			// Only the value Y, in any case, triggers the address check; any other non-null value
			// enables the key without it.
			if (hint.equalsIgnoreCase("Y")) {
				Enumeration<String> excludedTableKeys = excludedTable.keys();
				while (excludedTableKeys.hasMoreElements()) {
					String keys = excludedTableKeys.nextElement();
					if (excludedTable.get(keys).indexOf("I") != -1) {
						if (ipBelongsTo(context, keys) != NO) {
							return false;
						}
					}
				}
				return true;
			}
			return true;
		}
		return false;
	}

	private static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE); 
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		// Reports online only for an active network that also says it is available.
		if (networkInfo != null && networkInfo.isAvailable()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * With a known length, readFully fills exactly that many bytes or throws EOFException; with -1
	 * it reads 1 KB chunks until the end of the stream. The stream is closed either way.
	 */
	private static byte[] readFully(HttpURLConnection connection) throws IOException {
		DataInputStream dataInputStream = null;
		try {
			int contentLength = connection.getContentLength();
			dataInputStream = new DataInputStream(connection.getInputStream());
			if (contentLength == UNKNOW) {
				ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
				byte[] temp = new byte[1024];
				int count = 0;
				while ((count = dataInputStream.read(temp, 0, temp.length)) != UNKNOW) {
					byteArrayOutputStream.write(temp, 0, count);
				}
				byte[] data = byteArrayOutputStream.toByteArray();
				byteArrayOutputStream.close();
				return data;
			} else {
				byte[] data = new byte[contentLength];
				dataInputStream.readFully(data);
				return data;
			}
		} finally {
			if (dataInputStream != null) {
				try {
					dataInputStream.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Makes up to ten attempts, and offline attempts sleep 200 ms but still count toward the ten.
	 * Bytes received are kept across attempts, and the Range header asks only for the rest; for
	 * example, after 3000 bytes it sends "bytes=3000-". Returns null after a 404 or when all
	 * attempts fail.
	 */
	private static byte[] download(Context context, String url, String localPath) {
		Log.d("UnitedPay(Downloader)", localPath);
		Log.d("UnitedPay(Downloader)", "start");
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		long length = 0;
		long totalLength = UNKNOW;
		String eTag = null;
		String lastModified = null;
		HttpURLConnection connection = null;
		DataInputStream dataInputStream = null;
		for (int i = 0; i < 10; ++i) {
			if (!isOnline(context)) {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
				}
				continue;
			}
			try {
				connection = (HttpURLConnection) new URL(url).openConnection();
				connection.setRequestMethod("GET");
				connection.setConnectTimeout(10000);
				connection.setReadTimeout(10000);
				connection.setDoInput(true);
				connection.setRequestProperty("User-Agent", "Android");
				connection.setRequestProperty("Accept", "*/*");
				connection.setRequestProperty("Accept-Language", "zh-cn");
				connection.setRequestProperty("Accept-Encoding", "deflate");
				connection.setRequestProperty("Range", "bytes=" + length + "-");
				connection.setRequestProperty("Connection", "Close");
				Log.d("UnitedPay(Downloader)", "< Range: bytes=" + length + "-");
				int responseCode = connection.getResponseCode();
				// not found, give up retrying
				if (responseCode == 404) {
					break;
				}
				// 206 falls through to the 200 handling. Any other code discards the partial
				// bytes, waits a second and retries.
				switch (responseCode) {
				case 206:

				case 200: {

					String contentRange = connection.getHeaderField("Content-Range");
					String previousETag = eTag;
					String previousLastModified = lastModified;
					eTag = connection.getHeaderField("Etag");
					lastModified = connection.getHeaderField("Last-Modified");
					Log.d("UnitedPay(Downloader)", "> Content-Range: " + contentRange);
					Log.d("UnitedPay(Downloader)", "> Etag: " + eTag);
					Log.d("UnitedPay(Downloader)", "> Last-Modified: " + lastModified);
					// No Content-Range means the whole body is coming, so partial bytes are
					// dropped and counting restarts from zero.
					if (contentRange == null) {
						byteArrayOutputStream.reset();
						totalLength = connection.getContentLength();
						length = 0;
					} else {
						// "bytes 3000-9999/10000" yields start 3000 and total 10000; a total of
						// "*" fails to parse, and the attempt is retried.
						length = Long.parseLong(contentRange.substring(contentRange.indexOf(" ") + 1, contentRange.indexOf("-")));
						long t = Long.parseLong(contentRange.substring(contentRange.indexOf("/") + 1));
						// a resumed download whose resource changed since the last attempt starts over
						if (length != 0 && (totalLength != t || ((previousETag == null) ? (eTag != null) : !previousETag.equals(eTag))
								|| ((previousLastModified == null) ? (lastModified != null) : !previousLastModified.equals(lastModified)))) {
							Log.d("UnitedPay(Downloader)", "Modified");
							length = 0;
							byteArrayOutputStream.reset();
							totalLength = t;
							// The mismatched response is dropped and the next attempt asks again
							// from byte 0, using up one of the ten tries.
							continue;
						}
						totalLength = t;
					}
				}
					break;
				default:
					byteArrayOutputStream.reset();
					length = 0;
					Thread.sleep(1000);
					continue;
				}
				dataInputStream = new DataInputStream(connection.getInputStream());
				byte[] temp = new byte[4096];
				int count = 0;
				while ((count = dataInputStream.read(temp, 0, temp.length)) != UNKNOW) {
					byteArrayOutputStream.write(temp, 0, count);
					length += count;
					Log.d("UnitedPay(Downloader)", "> " + length + " bytes");
					if (totalLength != UNKNOW) {
						// The percentage uses the total from the latest headers; for example, 5000
						// of 10000 logs 50%.
						Log.d("UnitedPay(Downloader)", "> " + (100 * length / totalLength) + "%");
					}
				}
				Log.d("UnitedPay(Downloader)", "completed");
				byte[] data = byteArrayOutputStream.toByteArray();
				return data;
			}catch (Exception e) {
				// Any exception, including a timeout in the middle of the body, keeps the bytes
				// and length received so far, so the next attempt resumes.
				continue;
			} finally {
				// Each attempt closes its stream and disconnects before the next attempt starts.
				if (dataInputStream != null) {
					try {
						dataInputStream.close();
					} catch (IOException e) {
					}
					dataInputStream = null;
				}
				if (connection != null) {
					connection.disconnect();
					connection = null;
				}
			}
		}
		try {
			byteArrayOutputStream.close();
		} catch (IOException e) {
		}
		Log.d("UnitedPay(Downloader)", "failed");
		return null;
	}

	/**
	 * Removes byte order marks and turns CRLF and lone CR into LF before splitting rows on LF and
	 * fields on tabs. A trailing newline gives a last row with a single empty field, which callers
	 * skip.
	 */
	private static String[][] parseTab(String string) {
		string = string.replace(String.valueOf((char) 0xFEFF), "");
		string = string.replace("\r\n", "\n");
		string = string.replace('\r', '\n');
		String[] lines = splitString(string, "\n");
		String[][] table = new String[lines.length][];
		for (int i = 0; i < table.length; i++) {
			String[] fields = splitString(lines[i], "\t");
			table[i] = fields;
		}
		return table;
	}

	/**
	 * Unlike String.split, this keeps empty fields, including trailing ones: "a\t\tb" gives three
	 * fields and "a\t" gives "a" and "". An empty delimiter yields one string per character.
	 */
	private static String[] splitString(String string, String delimiter) {
		if (delimiter.length() == 0) {
			String[] list = new String[string.length()];
			for (int j = 0; j < list.length; ++j) {
				list[j] = String.valueOf(string.charAt(j));
			}
			return list;
		} else {
			Vector<String> v = new Vector<String>();
			int i = 0;
			while (true) {
				int j = string.indexOf(delimiter, i);
				if (j == UNKNOW) {
					v.addElement(string.substring(i));
					break;
				} else {
					v.addElement(string.substring(i, j));
					i = j + delimiter.length();
				}
			}
			String[] list = new String[v.size()];
			v.copyInto(list);
			return list;
		}
	}

	/**
	 * Refetches the address only when its timer has expired. A failed fetch keeps the previous
	 * addressIp and leaves the timer expired, so the next call retries. Returns UNKNOW if no
	 * address was ever fetched or it equals the fixed marker string; otherwise returns YES when it
	 * contains ip, else NO.
	 */
	private static int ipBelongsTo(Context context, String ip) {
		if (countdownTimerAddressIp.getSurplusMillis() == 0) {
			HttpURLConnection connection = null;
			try {
				String url = HELPER_URL + "helper/interface.html?action=getAddress";
				connection=(HttpURLConnection)new URL(url).openConnection();
				connection.setRequestMethod("GET");
				connection.setConnectTimeout(10000);
				connection.setReadTimeout(10000);
				if(connection.getResponseCode()==200) {
					byte[] data = readFully(connection);
					addressIp = new String(data, "UTF-8");
					Log.d("UnitedPay", "address have been updated");
					Log.d("UnitedPay", "address " + addressIp);
					countdownTimerAddressIp.reset();
					countdownTimerAddressIp.start();
				}else {
					Log.d("UnitedPay", "update address failed");
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (connection != null) {
					connection.disconnect();
				}
			}
		}
		return (addressIp == null || addressIp.equals("未知地址")) ? UNKNOW : (addressIp.contains(ip) ? YES : NO);
	}
}
