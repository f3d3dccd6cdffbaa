/*
 * Converts a cached resource at a content URI into the form its request asks for. The translator
 * entry point reads the request's resource type: for API data it reads the URI's text into a
 * String, and for images it decodes the URI into a Drawable. Any other type, or a null context,
 * request, type or URI, leaves the URI itself as the result. Both readers log their failures and
 * return null rather than throwing, so callers must handle a null result for those two types.
 */
package com.renretec.jingqi.cache.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;

import com.renretec.jingqi.cache.IDataTranslator;
import com.renretec.jingqi.cache.RequestInfo;
import com.renretec.jingqi.cache.ResType;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class DataTranslatorImpl implements IDataTranslator {
    private static final String TAG = DataTranslatorImpl.class.getSimpleName();

    /**
     * 根据文件URI读取图片数据文件
     */
    private Drawable getImageData(Context context, Uri uri) {
        Drawable imgDrawable = null;
        // Asks for 32-bit ARGB pixels in the decoded bitmap; the retry reuses the same options.
        BitmapFactory.Options bfo = new BitmapFactory.Options();
        bfo.inPreferredConfig = Bitmap.Config.ARGB_8888;
        InputStream is = null;
        try {
            is = context.getContentResolver().openInputStream(uri);
            Bitmap bmp =  BitmapFactory.decodeStream(is, null, bfo);
            imgDrawable =  new BitmapDrawable(bmp);
        } catch (FileNotFoundException fe) {
            Log.e(TAG, "file not found error when create Drawable from URI="
                    + uri, fe);
        } catch (Exception e) {
            Log.e(TAG, "Do retry, after unknow error when create Drawable from URI=" + uri,
                    e);
            try {
                // The first decode may have read part of the stream, so the retry opens it again.
                is.close();
                is = context.getContentResolver().openInputStream(uri);
                Bitmap bmp =  BitmapFactory.decodeStream(is, null, bfo);
                imgDrawable =  new BitmapDrawable(bmp);
            } catch (Exception e1) {
                Log.e(TAG, "Failed. Unknow error when create Drawable from URI=" + uri,
                        e);
            }
        } finally {
            // Runs after either attempt and closes whichever stream was opened last; a failure
            // while closing is ignored.
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e1) {
                }
            }
        }
        return imgDrawable;
    }

    /**
     * 根据文件URI读取json数据,以字符串返回
     */
    private String getAPIData(Context context, Uri uri) {
        InputStream is = null;
        BufferedReader br = null;
        try {

            // readLine drops line terminators and they are not added back, so the two lines "{"
            // and "}" come back as "{}".
            StringBuffer strBuff = new StringBuffer();

            is = context.getContentResolver().openInputStream(uri);
            // The reader decodes bytes with the platform default charset.
            br = new BufferedReader(new InputStreamReader(is));
            String jsonLine = null;
            while ((jsonLine = br.readLine()) != null) {
                strBuff.append(jsonLine);
            }
            return strBuff.toString();
        } catch (FileNotFoundException fe) {
            Log.e(TAG, "file not found error when get api data from URI=" + uri,
                    fe);
        } catch (Exception e) {
            Log.e(TAG, "Translate to JSONObject failed.", e);
        } finally {
            // Closes the raw stream and then the reader that wraps it; errors from either close
            // are swallowed.
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                }
            }
            if (br != null) {
                try {
                    br.close();
                } catch (Exception e) {
                }
            }
        }
        return null;
    }

    @Override
    public Object translator(Context context, RequestInfo request, Uri uri) {
        // Stays the URI unless all inputs are present and the type is one handled below.
        Object retObj = uri;// 默认直接返回Uri对象
        ResType type = null;
        if (request != null) {
            type = request.mType;
        }
        if (context != null && type != null && uri != null) {
            switch (type) {
                // api yields a String, or null when reading failed.
                case api:
                    retObj = getAPIData(context, uri);
                    break;
                // image yields a Drawable, or null when both decode attempts failed.
                case image:
                    retObj = getImageData(context, uri);
                    break;
                default:
                    break;
            }
        }
        return retObj;
    }

}
