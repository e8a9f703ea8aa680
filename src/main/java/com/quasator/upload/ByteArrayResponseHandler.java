/*
 * Reads an HTTP response body fully into a byte array for CheckUploadRequest, and returns null
 * when the response carries no entity.
 */
package com.quasator.upload;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ResponseHandler;
import org.apache.http.util.EntityUtils;

final class ByteArrayResponseHandler implements ResponseHandler {
	final CheckUploadRequest request;

	ByteArrayResponseHandler(CheckUploadRequest request) {
		this.request=request;
	}
	@Override
	public final Object handleResponse(HttpResponse response) throws IOException {
		byte[] result = null;
		HttpEntity entity = response.getEntity();
		if (entity != null) {
			// EntityUtils consumes the entity's stream, so the body cannot be read a second time.
			result = EntityUtils.toByteArray(entity);
		}
		return result;
	}
}
