/*
 * Runs one cache download on a CacheManager worker thread. It builds the request from RequestInfo,
 * fetches it with HttpURLConnection, streams the body to a file in the cache folder, records that
 * file in the cache index and translates it into the response. GET requests carry the parameters
 * in the query string; POST requests send them as a form-encoded body. The outcome, a response or
 * a CacheException, goes back through CacheManager.onDownloadFinished, which answers the listeners
 * on the main thread, and expired index entries are swept only after that.
 */
package com.renretec.jingqi.cache;

import android.content.Context;
import android.net.Uri;

import com.renretec.jingqi.cache.exception.CacheException;
import com.renretec.jingqi.cache.impl.DataTranslatorImpl;
import com.renretec.jingqi.cache.impl.UrlTranslatorImpl;
import com.renretec.jingqi.util.GlobalUtil;
import com.renretec.jingqi.util.codec.MD5;

import org.apache.http.NameValuePair;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Downloads one request into the cache folder, records it in the cache index and hands the
 * translated response (or the failure) back to the CacheManager.
 */
class DownloadTask implements Runnable, CacheConstants {

    private final Context mContext;
    private final CacheManager mManager;
    private final RequestInfo mInfo;

    DownloadTask(Context context, CacheManager manager, RequestInfo info) {
        mContext = context;
        mManager = manager;
        mInfo = info;
    }

    RequestInfo getRequestInfo() {
        return mInfo;
    }

    @Override
    public void run() {
        // Set by whichever branch below ends the attempt; the manager picks the success or failure
        // callback by whether error is null.
        Object response = null;
        CacheException error = null;
        File file = null;
        HttpURLConnection conn = null;
        try {
            // The translator appends to mRequestParams, so it starts from an empty list.
            mInfo.mRequestParams = null;
            new UrlTranslatorImpl().decodeUrl(mContext, mInfo);
            String query = encodeParams(mInfo.mRequestParams);

            String url = mInfo.mUri;
            // Only non-POST requests get the query in the URL; e.g. a uri ending a?x=1 with query
            // y=2 becomes a?x=1&y=2, and one with no '?' gets ?y=2 added.
            if (mInfo.mMethod != ResMethod.post && query.length() > 0)
                url += (url.indexOf('?') < 0 ? "?" : "&") + query;
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestProperty("User-Agent", DEFAULT_USER_AGENT);
            if (mInfo.mMethod == ResMethod.post) {
                // UTF-8 here matches both the charset in Content-Type and the one encodeParams
                // gives URLEncoder.
                byte[] body = query.getBytes("UTF-8");
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded; charset=UTF-8");
                // The body must be written before getResponseCode, which sends the request and
                // reads the reply.
                OutputStream os = conn.getOutputStream();
                os.write(body);
                os.close();
            }

            int status = conn.getResponseCode();
            // Any other status fails without writing a file or adding an index row.
            if (status != STATUS_SUCCESS) {
                error = new CacheException("HTTP status " + status + " for " + mInfo.mUri);
            } else {
                // The name depends only on the request, so downloading it again overwrites the
                // earlier file instead of adding one.
                file = new File(getCacheDir(), genFileName());
                InputStream is = conn.getInputStream();
                OutputStream os = new FileOutputStream(file);
                try {
                    byte[] buffer = new byte[BUFFER_SIZE];
                    int n;
                    while ((n = is.read(buffer)) != -1) {
                        os.write(buffer, 0, n);
                    }
                } finally {
                    // Both streams close even when the copy throws; the catch below then deletes
                    // the partial file.
                    os.close();
                    is.close();
                }
                // The file is recorded in the cache index before it is parsed into the response.
                CacheFiles.insertCache(mContext, mInfo, file);
                response = new DataTranslatorImpl().translator(mContext, mInfo, Uri.fromFile(file));
                if (response == null)
                    error = new CacheException("Unreadable response for " + mInfo.mUri);
            }
        } catch (Exception e) {
            // Any exception, such as a malformed URL, a connection failure or a write error,
            // becomes a CacheException with the original as its cause, and a file already created
            // is deleted.
            error = new CacheException("Download failed for " + mInfo.mUri, e);
            if (file != null)
                file.delete();
        } finally {
            if (conn != null)
                conn.disconnect();
        }
        // Sits after the try statement, so it runs whether the download succeeded, got a bad
        // status or threw an Exception.
        mManager.onDownloadFinished(this, response, error);
        // The callback only posts to the main thread, so listeners are not held up by this sweep.
        CacheFiles.removeExpiredEntries(mContext);
    }

    private File getCacheDir() {
        // External storage when mounted, otherwise the app's internal cache folder; mkdirs does
        // nothing if the folder already exists.
        File dir = GlobalUtil.isExternalMediaMounted() ? new File(DEFAULT_DL_SUBDIR)
                : mContext.getCacheDir();
        dir.mkdirs();
        return dir;
    }

    /**
     * One file per cache key, so a new download of the same request replaces the old file.
     */
    private String genFileName() {
        // Built from the same fields RequestInfo.equals compares, so requests that share a
        // download also share a file; mParams enters through its toString.
        String key = mInfo.mUri + FILENAME_SEQUENCE_SEPARATOR + mInfo.mParams
                + FILENAME_SEQUENCE_SEPARATOR + mInfo.mAuthLevel;
        return mInfo.mType.name() + FILENAME_SEQUENCE_SEPARATOR + MD5.md5Hex(key);
    }

    private static String encodeParams(List<NameValuePair> params)
            throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        // null params give an empty string, so a GET leaves the uri unchanged and a POST sends an
        // empty body.
        if (params != null) {
            for (NameValuePair p : params) {
                if (sb.length() > 0)
                    sb.append('&');
                sb.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=');
                // A null value is sent as the bare name and '='; e.g. the pairs (a,1) and (b,null)
                // encode to a=1&b=.
                if (p.getValue() != null)
                    sb.append(URLEncoder.encode(p.getValue(), "UTF-8"));
            }
        }
        return sb.toString();
    }
}
