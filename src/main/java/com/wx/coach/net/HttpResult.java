package com.wx.coach.net;

import org.apache.http.Header;

/**
 * 一次POST请求的结果：响应内容和响应头
 *
 */
public class HttpResult {

	private String result;
	private Header[] headers;

	public HttpResult(String _result, Header[] _headers) {
		result = _result;
		headers = _headers;
	}

	/**
	 * The response body, read as UTF-8.
	 */
	public String getResult() {
		return result;
	}

	/**
	 * The response headers; each toString() reads "Name: value", e.g. "AccessToken: abc123".
	 */
	public Header[] getHeaders() {
		return headers;
	}
}
