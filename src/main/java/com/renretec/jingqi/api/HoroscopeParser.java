/*
 * Loads the bundled horoscope asset into a list of Horoscope objects using org.json.
 * inpustreamToString reads the whole asset into a string. Each element of the constellation array
 * then becomes one Horoscope, and its data entries become HoroscopeChild items. Any failure is
 * printed and the list built so far is returned, so callers may get a partial or empty list.
 */
package com.renretec.jingqi.api;

import android.content.Context;

import com.renretec.jingqi.model.Horoscope;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HoroscopeParser {

    public static ArrayList<Horoscope> parserList(Context context) {
        ArrayList<Horoscope> list = new ArrayList<Horoscope>();
        try {
            InputStream inStream = context.getAssets().open("json/horoscope.json");
            String jsonString = inpustreamToString(inStream);
            inStream.close();
            JSONObject jObj = new JSONObject(jsonString);
            JSONArray jArray = jObj.getJSONArray("constellation");
            for (int i = 0; i < jArray.length(); i++) {
                Horoscope hor = new Horoscope();

                JSONObject jObj2 = jArray.getJSONObject(i);
                hor.mName = jObj2.getString("name");
                // getString and getInt throw on a missing key, which aborts the whole parse and
                // keeps only the constellations already added.
                hor.mIndex = jObj2.getInt("index");

                JSONArray jArray2 = jObj2.getJSONArray("data");
                for (int j = 0; j < jArray2.length(); j++) {
                    // hor.new is required because HoroscopeChild is an inner class of Horoscope.
                    // horoscopeChild is overwritten on each pass and ends at the last entry, while
                    // horosopeChilds keeps all of them.
                    hor.horoscopeChild = hor.new HoroscopeChild();
                    JSONObject jObj3 = jArray2.getJSONObject(j);

                    hor.horoscopeChild.mLukeyDay = jObj3.getString("lukey_day");
                    hor.horoscopeChild.mAllHoroscope = jObj3.getString("all_horoscope");
                    hor.horoscopeChild.mLoveHoroscope = jObj3.getString("love_horoscope");
                    hor.horoscopeChild.mHealthyHoroscope = jObj3.getString("healthy_horoscope");
                    hor.horoscopeChild.mCuaseHoroscope = jObj3.getString("cause_horoscope");
                    hor.horoscopeChild.mPropertyHoroscope = jObj3.getString("property_horoscope");
                    hor.horoscopeChild.mJobWanted = jObj3.getString("job_wanted");
                    hor.horosopeChilds.add(hor.horoscopeChild);
                }
                list.add(hor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Copies the stream in 4096-byte chunks until read returns -1.
     */
    private static String inpustreamToString(InputStream inStream) throws IOException {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] data = new byte[4096];
        while (true) {
            int count = inStream.read(data, 0, data.length);
            if (count == -1)
                break;
            outStream.write(data, 0, count);
        }
        // The bytes are decoded with the platform default charset, not Constants.DEFAULT_CHARSET.
        return new String(outStream.toByteArray());
    }
}
