package dk.taltaren.webservice;

import dk.taltaren.webservice.models.NProgressMultipartEntity;
import dk.taltaren.webservice.models.NResponse;
import dk.taltaren.webservice.parser.NJSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;

/**
 * Sends GET, form POST and multipart POST requests and hands back their status and body.
 * A subclass sets {@link NWebserviceConstants#TIME_OUT} and calls {@link #init()}.
 */
public class NWebserviceController {

	/**
	 * Read once at construction; init() reads it again, so a TIME_OUT set between construction and
	 * init() still counts.
	 */
	private int timeOut = NWebserviceConstants.TIME_OUT;
	private boolean useRetry = true;
	private ArrayList<BasicHeader> myHeaders = new ArrayList<BasicHeader>();

	/** Takes over the settings in NWebserviceConstants. */
	public void init() {
		timeOut = NWebserviceConstants.TIME_OUT;
	}

	/** Whether a request that fails to connect is tried once more. */
	public void setUseRetry(boolean useRetry) {
		this.useRetry = useRetry;
	}

	/** Headers sent with every request. */
	public void setMyHeaderArrayList(ArrayList<BasicHeader> myHeaders) {
		this.myHeaders = myHeaders;
	}

	/** Checked before a large request is built; when false, memory is collected first. */
	public boolean isEnoughMemory() {
		return true;
	}

	public NResponse curlHttpGet(String url) throws Exception {
		return execute("GET", url, null);
	}

	/** Posts the keys and values of params as a form. */
	public NResponse curlHttpPost(String url, NJSONObject params) throws Exception {
		// An empty params still posts, with an empty form body.
		ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
		for (Iterator<String> keys = params.keys(); keys.hasNext();) {
			String key = keys.next();
			pairs.add(new BasicNameValuePair(key, String.valueOf(params.get(key))));
		}
		return execute("POST", url, new UrlEncodedFormEntity(pairs, "UTF-8"));
	}

	/**
	 * Posts the keys and values of json (e.g. Base64 encoded images) as text parts, and the files, if any, as
	 * binary parts, of one multipart body; the listener hears how many bytes are sent.
	 */
	public NResponse curlHttpPostMultiPartBase64(String url, NJSONObject json, Map<String, File> files,
			NProgressMultipartEntity.NProgressListener listener) throws Exception {
		// In this class isEnoughMemory() always returns true, so gc only runs when a subclass
		// overrides it.
		if (!isEnoughMemory())
			System.gc();
		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		for (Iterator<String> keys = json.keys(); keys.hasNext();) {
			String key = keys.next();
			builder.addTextBody(key, String.valueOf(json.get(key)), ContentType.create("text/plain", "UTF-8"));
		}
		// Files may be null; the text parts always come before the binary parts.
		if (files != null)
			for (Map.Entry<String, File> file : files.entrySet())
				builder.addBinaryBody(file.getKey(), file.getValue());
		return execute("POST", url, new NProgressMultipartEntity(builder.build(), listener));
	}

	/**
	 * Only a ConnectException is retried, once, with the same entity. A read timeout is not
	 * retried, so a request the server received is never sent twice. A second connect failure is
	 * thrown.
	 */
	private NResponse execute(String method, String url, HttpEntity entity) throws IOException {
		try {
			return connect(method, url, entity);
		} catch (ConnectException e) {
			if (!useRetry)
				throw e;
			return connect(method, url, entity);
		}
	}

	private NResponse connect(String method, String url, HttpEntity entity) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			// In milliseconds, applied to connecting and to each read separately.
			connection.setConnectTimeout(timeOut);
			connection.setReadTimeout(timeOut);
			connection.setRequestMethod(method);
			for (BasicHeader header : myHeaders)
				connection.setRequestProperty(header.getName(), header.getValue());
			if (entity != null) {
				connection.setDoOutput(true);
				// For multipart this value carries the boundary, which the server needs to split
				// the parts.
				connection.setRequestProperty("Content-Type", entity.getContentType().getValue());
				OutputStream out = connection.getOutputStream();
				entity.writeTo(out);
				out.close();
			}
			int code = connection.getResponseCode();
			// For status 400 and above, getInputStream throws, so the body comes from the error
			// stream. That stream can be null when there is no body.
			InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			if (in != null) {
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) != -1;)
					body.write(buffer, 0, n);
				in.close();
			}
			// Decoded as UTF-8 whatever charset the server declares.
			return new NResponse(code, body.toString("UTF-8"));
		} finally {
			// Runs on exceptions too, so a timed-out connection is not kept open.
			connection.disconnect();
		}
	}
}
