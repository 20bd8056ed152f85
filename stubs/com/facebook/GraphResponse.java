// Stand-in for the Facebook SDK's GraphResponse: the error (null on success) and the connection
// whose response code ZQLoginActivity checks. The connection never goes to the network.
package com.facebook;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class GraphResponse {
	private final FacebookRequestError error;
	private final HttpURLConnection connection;

	GraphResponse(FacebookRequestError error, int responseCode) {
		this.error = error;
		this.connection = new AnsweredConnection(responseCode);
	}

	public FacebookRequestError getError() {
		return error;
	}

	public HttpURLConnection getConnection() {
		return connection;
	}

	/** A connection that already holds its answer and never connects anywhere. */
	private static final class AnsweredConnection extends HttpURLConnection {
		private final int code;

		AnsweredConnection(int code) {
			super(graphUrl());
			this.code = code;
			this.responseCode = code;
		}

		private static URL graphUrl() {
			try {
				return new URL("https://graph.facebook.com/me");
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}

		/**
		 * Never connects, unlike HttpURLConnection, which connects first and may throw
		 * IOException.
		 */
		@Override
		public int getResponseCode() {
			return code;
		}

		@Override
		public void connect() {
			connected = true;
		}

		@Override
		public void disconnect() {
			connected = false;
		}

		@Override
		public boolean usingProxy() {
			return false;
		}
	}
}
