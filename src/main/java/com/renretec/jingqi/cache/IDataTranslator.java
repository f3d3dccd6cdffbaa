package com.renretec.jingqi.cache;

import android.content.Context;
import android.net.Uri;

/**
 * Turns the cached file of a request into the response handed to listeners.
 */
public interface IDataTranslator {

    Object translator(Context context, RequestInfo request, Uri uri);
}
