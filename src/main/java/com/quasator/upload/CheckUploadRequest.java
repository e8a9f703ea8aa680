/*
 * Asks the upload server how many bytes of a video it already holds, so UploadWorker.resumeUpload
 * can seek the file to that offset. queryResumeOffset posts the VideoInfo fields as a UTF-8 form
 * to servlet/checkupload on the video's server. It reads the reply with ByteArrayResponseHandler
 * and parses it as a decimal long. Local failures give -6, which the caller treats as an upload
 * failure.
 */
package com.quasator.upload;

import android.util.Log;

import com.mitevan.lib_basic.volley.ServerSetting;
import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

final class CheckUploadRequest {
	private VideoInfo videoInfo;
	private String userId;

	public CheckUploadRequest(VideoInfo videoInfo, String userId) {
		this.videoInfo = videoInfo;
		this.userId = userId;

	}

	/**
	 * Returns -6 when the body is empty or is not a decimal long: "1048576" gives 1048576, while
	 * "ok" gives -6. The bytes are decoded with the platform default charset.
	 */
	private static long parseResponse(byte[] response){
        long range=-6L;
        String byteStr = new String(response);
        if(!"".equals(byteStr)){
            try{
                range = Long.parseLong(byteStr);
            }catch (NumberFormatException e){

            }
        }

		return range;
    }

	/**
	 * Returns null only if UTF-8 is unsupported, and queryResumeOffset turns that into -6.
	 */
	private static UrlEncodedFormEntity encodeForm(List<BasicNameValuePair> postParameters) {
		UrlEncodedFormEntity formEntity = null;
		try {
			formEntity = new UrlEncodedFormEntity(postParameters, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		return formEntity;
	}

	public final long queryResumeOffset(boolean crop) {

		HttpClient con = new DefaultHttpClient();
		List<BasicNameValuePair> postParameters = new ArrayList<BasicNameValuePair>();
		postParameters.add(new BasicNameValuePair("ccvid", videoInfo.getVideoId()));
		postParameters.add(new BasicNameValuePair("uid", userId));
		postParameters.add(new BasicNameValuePair("domain", videoInfo.getServer()));
		postParameters.add(new BasicNameValuePair("servicetype", videoInfo.getServicetype()));
		postParameters.add(new BasicNameValuePair("createtime", videoInfo.getStartDate()));
		postParameters.add(new BasicNameValuePair("priority", videoInfo.getPriority()));
		postParameters.add(new BasicNameValuePair("filename", videoInfo.getFileName()));
		postParameters.add(new BasicNameValuePair("encodetype", videoInfo.getEncodetype()));
		// first is "1" when UploadWorker.startUpload has just validated the file, and "2" when
		// CCVideoUploader.upload resumes a saved VideoInfo.
		postParameters.add(new BasicNameValuePair("first", videoInfo.getFirstOrResume()));
		postParameters.add(new BasicNameValuePair("md5", videoInfo.getMd5()));
		postParameters.add(new BasicNameValuePair("filesize", videoInfo.getFileByteSize()));
		// The crop flag arrives from CCVideoUploader.setCrop through UploadWorker.
		if (crop) {
			postParameters.add(new BasicNameValuePair("iscrop", "1"));
			Log.i("isCrop", "isCrop=1");
		} else {
			postParameters.add(new BasicNameValuePair("iscrop", "0"));
			Log.i("isCrop", "isCrop=0");
		}
		UrlEncodedFormEntity formEntity = encodeForm(postParameters);
		if (formEntity == null) {
			con.getConnectionManager().shutdown();
			return -6;
		}
		HttpPost httpPost = new HttpPost(ServerSetting.apply(videoInfo.getServer() + "servlet/checkupload"));
		httpPost.setEntity(formEntity);
		ByteArrayResponseHandler responseHandler=new ByteArrayResponseHandler(this);
		byte[] response;
		try {
			if(!(con instanceof HttpClient))
				response = (byte[]) con.execute(httpPost, responseHandler);
			else
				response = (byte[]) NBSInstrumentation.execute(con, httpPost, responseHandler);
		} catch (ClientProtocolException e) {
			return -6;
		} catch (IOException e) {
			return -6;
		} finally {
			// Each call makes its own client, so its connection manager is shut down on every
			// path, including the returns in the catch blocks.
			con.getConnectionManager().shutdown();
		}
		return parseResponse(response);
	}

}
