/*
 * Activity that always shows its own crop layout, sending the confirm button to the inherited n()
 * call and the cancel button to the normal back action.
 */
package com.netease.android.cloudgame.plugin.image.crop;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.LayoutRes;

import com.netease.android.cloudgame.plugin.image.R;

import e.g.a.a;

public class CustomCropActivity extends a {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any setContentView call is redirected to image_custom_crop, so that layout must hold
        // both button ids, or findViewById returns null here.
        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CustomCropActivity.this.n();
            }
        });
        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Cancel takes the same exit path as the device back key.
                CustomCropActivity.this.onBackPressed();
            }
        });
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        // The requested layout is always replaced by the custom crop layout.
        super.setContentView(R.layout.image_custom_crop);
    }
}
