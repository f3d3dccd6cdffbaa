package com.renretec.jingqi.ui;

import android.widget.TextView;

import com.garderel.guanjia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AboutusActivityTest {

    @Test
    public void showsTheVersionName() {
        AboutusActivity activity = Robolectric.buildActivity(AboutusActivity.class).setup().get();
        assertEquals("版本：1.5", ((TextView) activity.findViewById(R.id.version_txt)).getText().toString());
    }
}
