package com.pelmelio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.pelmelio.tools.AssetsUtil;
import com.pelmelio.tools.R;

public class PelmelioMainActivity extends Activity {

    private static final String TAG = "PelmelioMainActivity";

    private LayoutInflater inflater;
    private View view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置布局
        setContentView(R.layout("pelmelio_main"));

        RelativeLayout rl = (RelativeLayout) findViewById(R.id("main_layout"));
        // main_layout must exist in pelmelio_main, or findViewById returns null and this call
        // throws. The background is loaded from an assets path, not a resource id.
        rl.setBackgroundDrawable(AssetsUtil.getDrawable(this, "drawable-hdpi/tab_home_select.png"));
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
