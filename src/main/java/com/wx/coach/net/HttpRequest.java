package com.wx.coach.net;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 同步的HTTP请求（Apache HttpClient），在后台线程中调用
 * Every method returns null when the request fails (no connection, timeout, HTTP status other
 * than 2xx); none throws.
 */
public class HttpRequest {

	private static final String CHARSET = "UTF-8";

	/**
	 * GET url without headers; returns the body, or null on failure.
	 */
	public static String httpGet(String url, int timeout) {
		return httpGet(url, null, timeout);
	}

	/**
	 * GET url with the given request headers (e.g. AccessToken); returns the body, or null on
	 * failure.
	 */
	public static String httpGet(String url, Map<String, String> headers, int timeout) {
		try {
			HttpGet get = new HttpGet(url);
			HttpResult httpResult = execute(get, headers, timeout);
			return httpResult == null ? null : httpResult.getResult();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * POST params form-urlencoded (UTF-8) without headers.
	 */
	public static HttpResult HttpPost(String url, Map<String, String> params, int timeout) {
		return HttpPost(url, null, params, timeout);
	}

	/**
	 * POST params form-urlencoded (UTF-8) with the given request headers.
	 */
	public static HttpResult HttpPost(String url, Map<String, String> headers,
			Map<String, String> params, int timeout) {
		try {
			org.apache.http.client.methods.HttpPost post = new org.apache.http.client.methods.HttpPost(url);
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
				}
			}
			post.setEntity(new UrlEncodedFormEntity(pairs, CHARSET));
			return execute(post, headers, timeout);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * POST to url + param (e.g. ".../c/schedule/cancel/" + id) with the headers and no body.
	 */
	public static HttpResult HttpPost(String url, Map<String, String> headers, String param,
			int timeout) {
		try {
			String fullUrl = param == null ? url : url + param;
			org.apache.http.client.methods.HttpPost post = new org.apache.http.client.methods.HttpPost(fullUrl);
			return execute(post, headers, timeout);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static HttpResult execute(HttpRequestBase request, Map<String, String> headers,
			int timeout) {
		if (headers != null) {
			for (Map.Entry<String, String> entry : headers.entrySet()) {
				request.addHeader(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
			}
		}
		RequestConfig config = RequestConfig.custom().setConnectTimeout(timeout)
				.setConnectionRequestTimeout(timeout).setSocketTimeout(timeout).build();
		// The server speaks plain http. Android's own older org.apache.http.conn.ssl classes shadow
		// HttpClient's, so its default https socket factory can't load: register http alone.
		Registry<ConnectionSocketFactory> registry = RegistryBuilder.<ConnectionSocketFactory> create()
				.register("http", PlainConnectionSocketFactory.getSocketFactory()).build();
		CloseableHttpClient client = HttpClients.custom().setDefaultRequestConfig(config)
				.setConnectionManager(new BasicHttpClientConnectionManager(registry)).build();
		CloseableHttpResponse response = null;
		try {
			response = client.execute(request);
			int status = response.getStatusLine().getStatusCode();
			if (status < 200 || status >= 300) {
				return null;
			}
			HttpEntity entity = response.getEntity();
			String result = entity == null ? "" : EntityUtils.toString(entity, CHARSET);
			return new HttpResult(result, response.getAllHeaders());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} catch (LinkageError e) {
			// The same shadowing: android's ConnectTimeoutException lacks the constructor HttpClient
			// calls, so a connect timeout ends here as NoSuchMethodError. Still a failed request.
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (response != null) {
					response.close();
				}
				client.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
