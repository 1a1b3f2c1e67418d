/*
 * Opens the video browser by starting BrowsingActivity with the "browser" extra set to "video" and
 * FLAG_ACTIVITY_CLEAR_TOP, then finishes at once. Its own window gets no title and a 0 by 0 size.
 * Its base context is passed through LocaleHelper.applyLanguage before use.
 */
package com.lorvirel.playerprp.video;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;

import com.lorvirel.playerprp.BrowsingActivity;
import com.lorvirel.playerprp.utils.LocaleHelper;

public class VideoBrowserActivity extends AppCompatActivity {

  @Override
  protected void attachBaseContext(Context base) {
    super.attachBaseContext(LocaleHelper.applyLanguage(base));
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setLayout(0, 0);

    Intent intent = new Intent();
    intent.setClass(this, BrowsingActivity.class);
    intent.putExtra("browser", "video");
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(intent);
    finish();
  }
}
