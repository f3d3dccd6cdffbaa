/*
 * Turns JSON into model objects, either from a server response string or from bundled asset files.
 * The two string parsers build a Gson tree, walk to a fixed path and pass the array to
 * JsonUtil.fromJsonToList, returning null when an exception is caught. The asset loaders open a
 * file through getJsonReaderFromAssets and pass that reader, with a Type taken from a TypeToken,
 * to JsonUtil.fromJson. The per-screen getters differ only in the asset path they pass.
 */
package com.renretec.jingqi.api;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.renretec.jingqi.Constants;
import com.renretec.jingqi.model.App;
import com.renretec.jingqi.model.Constellation;
import com.renretec.jingqi.model.Post;
import com.renretec.jingqi.model.YiJi;
import com.renretec.jingqi.model.Zhishu;
import com.renretec.jingqi.util.GlobalUtil;
import com.renretec.jingqi.util.JsonUtil;

import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public final class ApiParser {

    /**
     * Private constructor: the class holds only static methods and is never instantiated.
     */
    private ApiParser() {
    }

    /**
     * Expects the post array nested at data.rpcret.data. If a level is missing, getAsJsonObject
     * yields null and the next call throws, which the catch turns into a null result.
     */
    public static List<Post> getPostList(String json) {
        List<Post> list = null;
        try {
            JsonParser parser = new JsonParser();
            JsonElement e = parser.parse(json);
            JsonObject obj = e.getAsJsonObject();
            JsonArray arrayPost = obj.getAsJsonObject("data")
                    .getAsJsonObject("rpcret").getAsJsonArray("data");
            list = JsonUtil.fromJsonToList(arrayPost, Post.class);
        } catch (Exception e) {
            GlobalUtil.logE(e.toString(), e);
        }
        // Null here means an exception was caught and logged, so callers must check before use.
        return list;
    }

    public static List<App> getAppList(String json) {
        List<App> list = null;
        try {
            JsonParser parser = new JsonParser();
            JsonElement e = parser.parse(json);
            JsonObject obj = e.getAsJsonObject();
            // The app array sits directly under the top-level key app_list.
            JsonArray apps = obj.getAsJsonArray("app_list");
            list = JsonUtil.fromJsonToList(apps, App.class);
        } catch (Exception e) {
            GlobalUtil.logE(e.toString(), e);
        }
        return list;
    }

    public static YiJi getJingqiYiJi(Context context) {
        return getYiJi(context, "json/yiji_jingqi.json");
    }

    public static YiJi getWeixianqiYiJi(Context context) {
        return getYiJi(context, "json/yiji_pailuanqi.json");
    }

    public static YiJi getPailuanriYiJi(Context context) {
        return getYiJi(context, "json/yiji_pailuanqi.json");
    }

    public static YiJi getAnquanqiYiJi(Context context) {
        return getYiJi(context, "json/yiji_anquanqi.json");
    }

    public static YiJi getYiJi(Context context, String file) {
        JsonReader reader = getJsonReaderFromAssets(context, file);
        // The anonymous TypeToken subclass captures the target type at runtime for the Gson-based
        // JsonUtil.
        Type yiJiType = new TypeToken<YiJi>() {
        }.getType();
        return JsonUtil.fromJson(reader, yiJiType);
    }

    public static ArrayList<Zhishu> getZhishuJingqiList(Context context) {
        return getZhishuList(context, "json/zhishu_jingqi.json");
    }

    public static ArrayList<Zhishu> getZhishuPailuanqiList(Context context) {
        return getZhishuList(context, "json/zhishu_pailuanqi.json");
    }

    public static ArrayList<Zhishu> getZhishuAnquanqiBeforeList(Context context) {
        return getZhishuList(context, "json/zhishu_anquanqi_before.json");
    }

    public static ArrayList<Zhishu> getZhishuAnquanqiAfterList(Context context) {
        return getZhishuList(context, "json/zhishu_anquanqi_after.json");
    }

    public static ArrayList<Zhishu> getZhishuList(Context context, String file) {
        JsonReader reader = getJsonReaderFromAssets(context, file);
        // An anonymous subclass keeps the ArrayList<Zhishu> type argument, which a plain class
        // literal would lose to erasure.
        Type collectionType = new TypeToken<ArrayList<Zhishu>>() {
        }.getType();
        return JsonUtil.fromJson(reader, collectionType);
    }

    public static ArrayList<Constellation> getConstellationList(Context context) {
        JsonReader reader = getJsonReaderFromAssets(context, "json/constellation.json");
        Type collectionType = new TypeToken<ArrayList<Constellation>>() {
        }.getType();
        return JsonUtil.fromJson(reader, collectionType);
    }

    public static JsonReader getJsonReaderFromAssets(Context context, String jsonFile) {
        JsonReader reader = null;
        try {
            // The asset is decoded with Constants.DEFAULT_CHARSET. If it can't be opened, the
            // error is logged and null is returned, and the loaders above hand that null straight
            // to JsonUtil.fromJson.
            reader = new JsonReader(new InputStreamReader(context.getAssets().open(jsonFile), Constants.DEFAULT_CHARSET));
        } catch (Exception e) {
            GlobalUtil.logE(e.getMessage(), e);
        }
        return reader;
    }
}
