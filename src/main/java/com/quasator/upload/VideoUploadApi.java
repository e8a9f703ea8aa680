/*
 * Registers an upload with the video service. uploadValidate builds a signed query from the user,
 * title, description and tags, and adds the file name, size and notify URL. It fetches the reply
 * with HttpUtils and parses the XML into a VideoInfo. The signing time comes from the service's
 * time endpoint, with the device clock as a fallback.
 */
package com.quasator.upload;

import android.util.Log;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * SparkApi
 */
final class VideoUploadApi {

    /**
     * Returns 0 when the fetch is empty or the JSON lacks system.time, and uploadValidate then
     * falls back to System.currentTimeMillis.
     */
    private static long fetchServerTime() {
        String document = HttpUtils.fetchUrl("http://video-api.example/api/system/localtime?format=json");
        long time = 0;
        if (null != document && !"".equals(document)) {
            try {
                JSONObject jsonObject = new JSONObject(document);
                JSONObject system = (JSONObject) jsonObject.get("system");
                time = system.getLong("time");
            } catch (JSONException e) {
                Log.i("SparkAPI", "server is error :" + e.getMessage());
            }
        }

        return time;
    }

    /**
     * An error tag returns at once with the error set, keeping any fields already read. Otherwise
     * each known tag's text fills its field, and a repeated tag overwrites the earlier value.
     */
    private static VideoInfo parseVideoInfo(String document) throws IOException, XmlPullParserException {
        VideoInfo videoInfo = null;

        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser xpp = factory.newPullParser();

        xpp.setInput(new StringReader(document));
        int next = xpp.getEventType();
        videoInfo = new VideoInfo();
        while (next != XmlPullParser.END_DOCUMENT) {
            switch (next) {
            case XmlPullParser.START_TAG:
                if ("error".equals(xpp.getName())) {
                    videoInfo.setError(xpp.nextText());
                    return videoInfo;
                }
                if ("videoid".equals(xpp.getName())) {
                    videoInfo.setVideoId(xpp.nextText());
                }
                if ("createtime".equals(xpp.getName())) {
                    videoInfo.setStartDate(xpp.nextText());
                }
                if ("servicetype".equals(xpp.getName())) {
                    videoInfo.setServicetype(xpp.nextText());
                }
                if ("priority".equals(xpp.getName())) {
                    videoInfo.setPriority(xpp.nextText());
                }
                if ("encodetype".equals(xpp.getName())) {
                    videoInfo.setEncodetype(xpp.nextText());
                }
                if ("server".equals(xpp.getName())) {
                    videoInfo.setServer(xpp.nextText());
                }
            }
            next = xpp.next();
        }
        return videoInfo;
    }

    public static VideoInfo uploadValidate(String fileName, String fileSize, String userId, String title, String desc, String tags, String apiKey,
                                           String notifyUrl) {
        long time = fetchServerTime();
        if (0 == time)
            time = System.currentTimeMillis();

        String document = null;
        VideoInfo videoInfo = null;

        // The TreeMap sorts the keys, so the signed string lists description, tag, title, userid
        // in that order. Null values are dropped by buildQuery.
        Map<String, String> query = new TreeMap<String, String>();
        query.put("userid", userId.trim());
        query.put("title", title);
        query.put("description", desc);
        query.put("tag", tags);
        String uri = HttpUtils.buildQuery(query);
        String url = null;
        // The hash is the MD5 of the query plus the time in seconds, with the apiKey as salt; the
        // salt is hashed but never sent. For a time of 12345678 ms, the query carries time=12345
        // and the hashed string ends with &time=12345&salt= followed by the key.
        if (null != uri) {
            url = String.format("%s&time=%d&hash=%s", uri, time / 1000,
                    Md5Utils.md5(String.format("%s&time=%d&salt=%s", uri, time / 1000, apiKey)).toLowerCase());
        }

        // The file name and notify URL are UTF-8 encoded here, while fileSize is appended as it
        // is.
        document = HttpUtils.fetchUrl("http://video-api.example/api/uploadvalidate?" + url + "&filename=" + urlEncode(fileName) + "&filesize="
                + fileSize + "&videouploadtype=10" + "&client_type=2" + "&notify_url=" + urlEncode(notifyUrl));
        Log.i("document", String.valueOf(document));
        // An empty fetch or a parse error leaves null, which startUpload reports as a network
        // error.
        if (null != document && !"".equals(document)) {
            try {
                videoInfo = parseVideoInfo(document);
            } catch (XmlPullParserException e) {
                Log.i("SparkAPI", e.getMessage());
            } catch (IOException e) {
                Log.i("SparkAPI", e.getMessage());
            }
        }

        return videoInfo;
    }

    /**
     * Returns the empty string if UTF-8 is unsupported.
     */
    private static String urlEncode(String string) {
        String encode = "";
        try {
            encode = URLEncoder.encode(string, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.i("SparkAPI", e.getMessage());
        }
        return encode;
    }
}
