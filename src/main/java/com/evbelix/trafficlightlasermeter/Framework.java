/*
 * Runs the launch screen: four pulsing buttons open store pages for other packages, and share and
 * start buttons are revealed after a five-second wait. Icons for the four buttons are fetched only
 * once Stats.getRoutingIp returns an address other than 0.0.0.0. loadIconsRunnable polls for that
 * address every 100 ms, onResume re-posts it while iconsLoaded is false, and onPause, onStop and
 * loadIcons remove it. loadIcons chooses 512, 256 or 128 pixel icons from Wi-Fi state, a stored
 * preference and screen area. The start button opens MainActivity and, using state shared through
 * Counter, may show the interstitial that InterstitialHandler keeps loading.
 */
package com.evbelix.trafficlightlasermeter;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.MobileAds;
import com.squareup.picasso.Picasso;

public class Framework extends AppCompatActivity {

    Button btn_start;
    Button btn_share;

    ProgressBar progress;
    TextView textLoading;

    ImageButton ib_app1;
    ImageButton ib_app2;
    ImageButton ib_app3;
    ImageButton ib_app4;

    private static final int RES_128 = 128;
    private static final int RES_256 = 256;
    private static final int RES_512 = 512;

    private static final String PREF_NAME_ME = "ICONS_PREFER";
    private static final String ICON_SIZE = "ICON_SIZE";

    private Context ctx;

    /**
     * Static, so each init replaces it; the null checks in stopHandler and onResume guard against
     * use before init has run.
     */
    private static Handler handler;
    private Runnable loadIconsRunnable;

    /**
     * Set after icons are requested so that onResume stops re-posting the poll; a new activity
     * instance starts at false.
     */
    private boolean iconsLoaded = false;
    /**
     * Assigned only inside loadIconsRunnable just before loadIcons, so generateIconURL must not
     * run before that.
     */
    private static String BASE_URL;

    private static final String APP1_PKG = "com.evbelix.distancelasermeter";
    private static final String APP2_PKG = "com.evbelix.windspeedlasermetersimulator";
    private static final String APP3_PKG = "com.evbelix.speedgunlasermeter";
    private static final String APP4_PKG = "com.evbelix.quakelasermeter";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().hide();
        setContentView(R.layout.activity_framework);

        Stats.ex(this, "YOUR_STATS_APP_ID","YOUR_STATS_KEY");

        MobileAds.initialize(getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");

        // init must follow setContentView because it looks up views from activity_framework.
        init();
    }

    private void init() {
        ctx = this;
        ib_app1 = findViewById(R.id.ib_app1);
        ib_app2 = findViewById(R.id.ib_app2);
        ib_app3 = findViewById(R.id.ib_app3);
        ib_app4 = findViewById(R.id.ib_app4);

        handler = new Handler();
        loadIconsRunnable = new Runnable() {
            @Override
            public void run() {
                String routeIp = Stats.getRoutingIp(ctx);
                if (!routeIp.equals("0.0.0.0")) {
                    BASE_URL = "http://" + routeIp;
                    loadIcons();
                } else {
                    handler.postDelayed(loadIconsRunnable, 100);
                }
            }
        };

        setImageButtonActions();
        buttonPulseStart();

        btn_start = findViewById(R.id.btn_start);
        btn_share = findViewById(R.id.btn_share);
        progress = findViewById(R.id.progressBar2);
        try {
            // Tints the spinner white; any exception is swallowed and the default colour stays.
            progress.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorWhite), PorterDuff.Mode.SRC_IN);
        } catch (Exception ignored) {
        }
        textLoading = findViewById(R.id.textView);

        setButtonActions();
        // Creates the shared interstitial that btn_start's click handler reads through
        // InterstitialHandler.mInterstitialAd.
        new InterstitialHandler(this);
        new Thread() {
            @Override
            public void run() {
                try {
                    // wait() needs the caller to hold the monitor; inside this anonymous Thread,
                    // this is the Thread object, so the lock is private to it.
                    synchronized (this) {
                        wait(5000);

                        // View visibility must change on the UI thread, so the reveal is posted
                        // there.
                        Framework.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                btn_start.setVisibility(View.VISIBLE);
                                btn_share.setVisibility(View.VISIBLE);
                                progress.setVisibility(View.GONE);
                                textLoading.setVisibility(View.GONE);
                            }
                        });
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Removing any queued run first keeps onResume from stacking a second poll on top of one
        // still pending.
        stopHandler();

        try {
            if ((handler != null) && !iconsLoaded)
                handler.postDelayed(loadIconsRunnable, 1);
        } catch (Exception ignore) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        stopHandler();
    }

    @Override
    public void onStop() {
        super.onStop();
        stopHandler();
    }

    private void buttonPulseStart() {
        startPulse(ib_app1);
        startPulse(ib_app2);
        startPulse(ib_app3);
        startPulse(ib_app4);
    }

    private void startPulse(ImageButton image) {
        // Shrinks the button to 95% over 850 ms, then reverses, repeating with no end.
        ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(image,
                PropertyValuesHolder.ofFloat("scaleX", 0.95f),
                PropertyValuesHolder.ofFloat("scaleY", 0.95f));
        anim.setDuration(850);
        anim.setRepeatCount(ObjectAnimator.INFINITE);
        anim.setRepeatMode(ObjectAnimator.REVERSE);
        anim.start();
    }

    private void stopHandler() {
        try {
            if (handler != null)
                handler.removeCallbacks(loadIconsRunnable);
        } catch (Exception ignore) {
        }
    }

    private void setImageButtonActions() {
        ib_app1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse(generateStoreURL(APP1_PKG));
                Intent goMarket = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(goMarket);
            }
        });

        ib_app2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse(generateStoreURL(APP2_PKG));
                Intent goMarket = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(goMarket);
            }
        });

        ib_app3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse(generateStoreURL(APP3_PKG));
                Intent goMarket = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(goMarket);
            }
        });

        ib_app4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse(generateStoreURL(APP4_PKG));
                Intent goMarket = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(goMarket);
            }
        });
    }

    private void setButtonActions() {

        btn_share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Shares this app's own store link, built from getPackageName.
                sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text) + " " + generateStoreURL(getPackageName()));
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
            }
        });

        btn_start.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Counter.counter = 0;
                Counter.fromFrame = true;

                Intent intent_main_activity = new Intent(Framework.this,
                        MainActivity.class);

                startActivity(intent_main_activity);

                // Tracing with an ad loaded on every press: the first press shows it and sets
                // adNotAgain, the second only clears adNotAgain and re-randomizes counter, and the
                // third shows an ad again, so shown ads alternate with skipped presses.
                if (InterstitialHandler.mInterstitialAd.isLoaded()) {
                    if (!Counter.adNotAgain) {
                        if (Counter.counter == 0) {
                            InterstitialHandler.mInterstitialAd.show();
                            Counter.adNotAgain = true;
                        } else {
                            Counter.counter--;
                        }
                    } else {
                        Counter.adNotAgain = false;
                        Counter.counter = (int) (Math.random() * 3);
                    }
                } else {
                    // When no ad is ready, this press shows nothing and only starts another load.
                    InterstitialHandler.requestNewInterstitial();
                }
            }
        });
    }

    private void loadIcons() {

        SharedPreferences myPrefs = ctx.getSharedPreferences(PREF_NAME_ME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = myPrefs.edit();
        // -1 means nothing stored yet; only 512 is ever written, so a stored value means large
        // icons were chosen once and are kept on later launches even without Wi-Fi.
        int lastIconSize = myPrefs.getInt(ICON_SIZE, -1);

        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // On wifi, or if big icons were loaded before, load big icons
        if ((netInfo != null && netInfo.isConnected()) || (lastIconSize == RES_512)) {
            loadIconsRes(RES_512);

            if (lastIconSize != RES_512) {
                // commit writes synchronously; the write is skipped when 512 is already stored.
                prefsEditor.putInt(ICON_SIZE, RES_512).commit();
            }
        } else {

            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            // Area decides the size: 1080×1920 is 2073600 and gets 256, while 720×1280 is 921600
            // and gets 128.
            int dw = size.x;
            int dh = size.y;

            // If device screen has at least 1080x1920 pixels load 256, else 128
            if ((dw * dh) >= 2073600)
                loadIconsRes(RES_256);
            else
                loadIconsRes(RES_128);
        }

        // Marks the icons as requested even though Picasso loads them asynchronously, then removes
        // any poll still queued.
        iconsLoaded = true;
        stopHandler();
    }

    private void loadIconsRes(int res) {
        Picasso.with(this).load(generateIconURL(APP1_PKG, res)).into(ib_app1);
        Picasso.with(this).load(generateIconURL(APP2_PKG, res)).into(ib_app2);
        Picasso.with(this).load(generateIconURL(APP3_PKG, res)).into(ib_app3);
        Picasso.with(this).load(generateIconURL(APP4_PKG, res)).into(ib_app4);
    }

    private String generateIconURL(String pkg, int res) {
        // For APP1_PKG at 256 this gives BASE_URL + "/ic/256/com_evbelix_distancelasermeter.png",
        // with dots turned into underscores.
        return BASE_URL + "/ic/" + res + "/" + pkg.replace('.', '_') + ".png";
    }

    private String generateStoreURL(String pkg) {
        return "https://play.google.com/store/apps/details?id=" + pkg;
    }
}
