/*
 * Tests the response cache index through the ContentResolver on CacheFiles.CONTENT_URI, along with
 * the signing that UrlTranslatorImpl adds to requests. Helpers write a cached file with its row,
 * move a row's times into the past and count rows. The tests then check that expired rows and
 * their files are dropped, that the least recently accessed rows beyond CacheConstants.MAX_CACHES
 * are removed, and which parameters a request carries after signing.
 */
package com.renretec.jingqi.cache;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.renretec.jingqi.cache.impl.UrlTranslatorImpl;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.renretec.jingqi.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The response cache's index (CacheFiles through CacheProvider) and request signing. */
@RunWith(RobolectricTestRunner.class)
public class CacheTest {

    /**
     * One hour in milliseconds.
     */
    private static final long HOUR = 3600 * 1000L;

    private final ContentResolver mResolver = app().getContentResolver();
    private final CacheManager mManager = CacheManager.getInstance(app());

    /** A cached response: its request and the file it was stored in. */
    private RequestInfo cache(String name, long expires) throws Exception {
        // As the assertions below show, expires is a lifetime in milliseconds counted from the
        // row's update time, and -2 means the entry never expires.
        RequestInfo info = new RequestInfo(ResType.api, "http://api.example/" + name).setExpires(expires);
        File file = file(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("{}".getBytes("UTF-8"));
        }
        // Adds the index row that points at the file written just above.
        CacheFiles.insertCache(app(), info, file);
        return info;
    }

    private static File file(String name) {
        return new File(app().getCacheDir(), name);
    }

    /** Moves a row's update or access time into the past. */
    private void setTime(RequestInfo info, String column, long ago) {
        ContentValues values = new ContentValues();
        values.put(column, System.currentTimeMillis() - ago);
        // Rows are matched by their URL column, which holds info.mUri.
        mResolver.update(CacheFiles.CONTENT_URI, values, CacheFiles.URL + "=?", new String[]{info.mUri});
    }

    private int rows(RequestInfo info) {
        // With null for info the selection is dropped and every row is counted.
        String selection = info == null ? null : CacheFiles.URL + "=?";
        String[] args = info == null ? null : new String[]{info.mUri};
        try (Cursor cursor = mResolver.query(CacheFiles.CONTENT_URI, null, selection, args, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void expiredEntriesAreDroppedAndNeverExpiringOnesKept() throws Exception {
        RequestInfo stale = cache("stale", HOUR);
        RequestInfo never = cache("never", -2);
        RequestInfo fresh = cache("fresh", HOUR);
        // stale was updated 2 hours ago with a 1-hour lifetime, so it has expired; never is still
        // kept after 1000 hours.
        setTime(stale, CacheFiles.UPDATE_TIME, 2 * HOUR);
        setTime(never, CacheFiles.UPDATE_TIME, 1000 * HOUR);

        // Reading an expired entry returns null and also deletes its row, which the next assertion
        // checks.
        assertNull(CacheFiles.getCacheFile(app(), mManager, stale));
        assertEquals(0, rows(stale));
        assertEquals(file("never"), CacheFiles.getCacheFile(app(), mManager, never));
        assertEquals(file("fresh"), CacheFiles.getCacheFile(app(), mManager, fresh));

        // the sweep after a download drops expired rows and their files
        stale = cache("stale", HOUR);
        // stale is cached again because the read above removed its row, and it is aged again so
        // the sweep has something to drop.
        setTime(stale, CacheFiles.UPDATE_TIME, 2 * HOUR);
        CacheFiles.removeExpiredEntries(app());
        assertEquals(0, rows(stale));
        assertFalse(file("stale").exists());
        assertEquals(1, rows(never));
        assertTrue(file("never").exists());
        assertEquals(1, rows(fresh));
    }

    @Test
    public void beyondMaxCachesTheLeastRecentlyAccessedGo() throws Exception {
        // These MAX_CACHES - 1 fillers plus the three entries below make MAX_CACHES + 2 rows, so
        // the sweep has to remove two of them.
        ContentValues[] fillers = new ContentValues[CacheConstants.MAX_CACHES - 1];
        for (int i = 0; i < fillers.length; i++) {
            fillers[i] = new ContentValues();
            fillers[i].put(CacheFiles.URL, "http://api.example/filler/" + i);
            fillers[i].put(CacheFiles.FILE_PATH, file("filler" + i).getPath());
            fillers[i].put(CacheFiles.EXPIRES, -2L);
        }
        mResolver.bulkInsert(CacheFiles.CONTENT_URI, fillers);
        ContentValues accessed = new ContentValues();
        accessed.put(CacheFiles.ACCESS_TIME, System.currentTimeMillis() - HOUR);
        // A null selection sets every row's access time to one hour ago; at this point only the
        // fillers exist.
        mResolver.update(CacheFiles.CONTENT_URI, accessed, null, null);

        RequestInfo first = cache("first", -2);
        RequestInfo read = cache("read", -2);
        RequestInfo last = cache("last", -2);
        for (RequestInfo info : Arrays.asList(first, read, last)) {
            // At 2 hours these three are older than every filler, so they are the first candidates
            // for removal.
            setTime(info, CacheFiles.ACCESS_TIME, 2 * HOUR);
        }
        // reading an entry makes it recently accessed again
        assertEquals(file("read"), CacheFiles.getCacheFile(app(), mManager, read));

        // This sweep trims the table to exactly MAX_CACHES rows, which removes first and last;
        // read survives because the read above refreshed its access time.
        CacheFiles.removeExpiredEntries(app());
        assertEquals(CacheConstants.MAX_CACHES, rows(null));
        assertEquals(0, rows(first));
        assertEquals(0, rows(last));
        assertFalse(file("first").exists());
        assertEquals(1, rows(read));
        assertTrue(file("read").exists());
    }

    /**
     * The pairs are turned into sorted name=value strings, so the comparison does not depend on
     * the order of the parameters.
     */
    private static List<String> sortedPairs(List<NameValuePair> params) {
        List<String> pairs = new ArrayList<String>();
        for (NameValuePair p : params) {
            pairs.add(p.getName() + "=" + p.getValue());
        }
        Collections.sort(pairs);
        return pairs;
    }

    @Test
    public void requestsAreSignedUnlessAuthLevelIsZero() throws Exception {
        List<NameValuePair> params = Arrays.<NameValuePair>asList(new BasicNameValuePair("method", "m"),
                new BasicNameValuePair("rpcinput", "[\"养生\",\"3\"]"));
        RequestInfo signed = new RequestInfo(ResType.api, "http://api.example/sns/api").setParams(params);
        new UrlTranslatorImpl().decodeUrl(app(), signed);
        List<NameValuePair> sent = new ArrayList<NameValuePair>(signed.mRequestParams);
        // decodeUrl appends the sign parameter last, after all the others.
        NameValuePair sign = sent.remove(sent.size() - 1);
        assertEquals("sign", sign.getName());
        List<String> pairs = sortedPairs(sent);
        // These are the caller's two parameters plus the six that decodeUrl adds.
        List<String> expected = new ArrayList<String>(Arrays.asList("method=m", "rpcinput=[\"养生\",\"3\"]",
                "api_key=YOUR_API_KEY", "from=JT", "fromat=JSON", "_ie=utf-8", "v=6", "needCompress=1"));
        Collections.sort(expected);
        assertEquals(expected, pairs);
        // The sign is the MD5 of the sorted pairs joined with "&", followed by "&key=" and the
        // sign key, hashed as UTF-8.
        byte[] md5 = MessageDigest.getInstance("MD5")
                .digest((String.join("&", pairs) + "&key=YOUR_API_SIGN_KEY").getBytes("UTF-8"));
        // %032x pads the hex to 32 digits, because BigInteger drops leading zero bytes.
        assertEquals(String.format("%032x", new BigInteger(1, md5)), sign.getValue());

        // With auth level 0, decodeUrl leaves the parameters as given and adds no sign.
        RequestInfo open = new RequestInfo(ResType.api, "http://apps.example/list").setParams(params).setAuthLevel(0);
        new UrlTranslatorImpl().decodeUrl(app(), open);
        assertEquals(params, open.mRequestParams);
    }
}
