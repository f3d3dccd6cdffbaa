/*
 * Shows the more screen: a settings button in the title bar, three buttons opening the horoscope
 * and baby-plan screens, and a list of apps fetched through the cache manager. setupData registers
 * REQUEST_APP_LIST. onCacheSuccess parses the string response, fills AppAdapter and only then
 * shows the list with its title. Tapping an app starts a download when it has a URL, and
 * AppAdapter loads icons through ImageCache and redraws when one arrives.
 */
package com.renretec.jingqi.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.renretec.jingqi.api.ApiParser;
import com.renretec.jingqi.api.ApiRequest;
import com.renretec.jingqi.cache.RequestInfo;
import com.renretec.jingqi.model.App;
import com.renretec.jingqi.util.GlobalUtil;
import com.renretec.jingqi.util.ImageCache;
import com.renretec.jingqi.util.StringUtil;
import com.garderel.guanjia.R;

import java.util.List;

public class MoreActivity extends BaseHeaderListActivity {
    
    /**
     * Request id that onCacheSuccess matches to tell the app list apart from responses left to the
     * base class.
     */
    private static final int REQUEST_APP_LIST = 1;
    
    private View mAppTitleRootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);
        
        // setupViews runs first so the list and its title are already hidden before setupData can
        // deliver a response.
        setupViews();
        setupData();
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        getTitleTextView().setText(R.string.title_more);
        getTitleRightButton().setImageResource(R.drawable.btn_title_setting_selector);
        getTitleRightButton().setVisibility(View.VISIBLE);
        getTitleRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GlobalUtil.startActivity(v.getContext(), SettingActivity.class);
            }
        });
        
        findViewById(R.id.menstrual_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GlobalUtil.startActivity(v.getContext(), HoroscopeActivity.class);
            }
        });
        
        findViewById(R.id.menstrual_baby_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GlobalUtil.startActivity(v.getContext(), ConstellationBabyPlanActivity.class);
            }
        });
        
        findViewById(R.id.baby_plan_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GlobalUtil.startActivity(v.getContext(), BabyPlanActivity.class);
            }
        });
        
        mAppTitleRootView = findViewById(R.id.app_title_root);
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                App item = (App) parent.getAdapter().getItem(position);
                // Entries without a download URL ignore taps.
                if (StringUtil.isNotEmpty(item.mDownloadUrl)) {
                    GlobalUtil.startDownloadFile(parent.getContext(), item.mDownloadUrl);
                }
            }
        });
        
        // The app list stays hidden until it has been loaded
        changeViewVisibility(View.GONE, mAppTitleRootView, getListView());
    }
    
    @Override
    protected void setupData() {
        // Passes this activity as the listener, so the result comes back through onCacheSuccess
        // with this id.
        getCacheManager().register(REQUEST_APP_LIST, ApiRequest.getAppListRequestInfo(), this);
    }
    
    @Override
    public void onCacheSuccess(int requestId, RequestInfo requestInfo, Object response) {
        if (requestId == REQUEST_APP_LIST) {
            List<App> list = ApiParser.getAppList((String)response);
            // An empty list keeps the app section hidden; responses for other request ids go to
            // the superclass.
            if (list.size() > 0) {
                getListView().setAdapter(new AppAdapter(this, list));
                changeViewVisibility(View.VISIBLE, mAppTitleRootView, getListView());
            }
        } else {
            super.onCacheSuccess(requestId, requestInfo, response);
        }
    }
    
    @Override
    public View[] getContentViews() {
        return new View[]{mAppTitleRootView, getListView()};
    }
    
    /**
     * Binds App rows and acts as ImageCache's listener so a finished icon download refreshes the
     * list.
     */
    private static class AppAdapter extends BaseAdapter<App> implements ImageCache.OnIconLoadCompleteListener {

        public AppAdapter(Context context, List<App> items) {
            super(context, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a row only when no recycled view is offered; recycled rows get every field
            // set again below.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.app_item, null);
            }
            App item = getItem(position);
            ((TextView)convertView.findViewById(R.id.name_txt)).setText(item.mName);
            ((TextView)convertView.findViewById(R.id.des_txt)).setText(item.mDescription);
            ImageView iconImageView = (ImageView)convertView.findViewById(R.id.icon_image);
            
            Drawable drawable = ImageCache.get(getContext(), item.mIconUrl, this);
            // A null result shows the launcher icon as a placeholder until the cache reports the
            // icon.
            if (drawable == null) {
                iconImageView.setImageResource(R.drawable.ic_launcher);
            } else {
                iconImageView.setImageDrawable(drawable);
            }
            return convertView;
        }

        @Override
        public void onLoadComplete(String url, boolean success, Drawable drawable) {
            // On success, notifyDataSetChanged reruns getView, which asks ImageCache for the icon
            // again; a failed load leaves the placeholder.
            if (success) {
                notifyDataSetChanged();
            }
        }
    }

}
