// Stand-in for the Umeng feedback SDK's feedback screen: nothing is sent anywhere.
package com.umeng.fb;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.garderel.guanjia.R;

public class FeedbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.umeng_fb_send_feedback);
        UMFeedbackService.sListener.onResetFB(this, UMFeedbackService.sContactMap, null);
        findViewById(R.id.umeng_fb_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UMFeedbackService.sListener.onSubmitFB(FeedbackActivity.this);
                Toast.makeText(FeedbackActivity.this, "反馈已发送", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }
}
