/*
 * Lists the videos of one folder passed in the starting intent: its title, an item count and a
 * vertical list built by FolderItemAdapter. Unless the removeAds flag in MainActivity's static
 * preferences is true, it loads a Facebook native ad into the ad container, choosing the layout by
 * video count. Tapping the gift icon shows a progress dialog, loads an interstitial and shows it
 * once loaded. Both back paths finish and then call anim.setLeftToRight.
 */
package eiga.mimasu.videoplayer.activity;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAdLayout;

import eiga.mimasu.videoplayer.Ads.FacebookAdsManage;
import eiga.mimasu.videoplayer.Animation.Anim;
import eiga.mimasu.videoplayer.ProgressBar.DialogProgressBar;
import eiga.mimasu.videoplayer.R;
import eiga.mimasu.videoplayer.adapter.FolderItemAdapter;
import eiga.mimasu.videoplayer.model.AlbumFile;
import eiga.mimasu.videoplayer.utils.Model;

import java.util.ArrayList;

public class FolderItemActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Deserialized from the intent bundle in onCreate and handed to the adapter.
     */
    ArrayList<AlbumFile> list;
    private TextView btnBack;
    private TextView lblTitle;
    private TextView lblItem;
    private ImageView imgGift;
    private RecyclerView lstVideoList;
    private FolderItemAdapter folderItemAdapter;
    boolean isSubscribe = false;
    private Anim anim;
    private DialogProgressBar progressBar;

    private NativeAdLayout nativeAdLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_folder_item);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        anim = new Anim();
        progressBar = new DialogProgressBar(FolderItemActivity.this);
        nativeAdLayout = findViewById(R.id.native_ad_container);

        // MainActivity.sharedpreferences must already be set before this activity starts.
        isSubscribe = MainActivity.sharedpreferences.getBoolean(MainActivity.removeAds, false);
        // With the flag set, the ad container is hidden and no ad is requested.
        if (isSubscribe){
            nativeAdLayout.setVisibility(View.GONE);
        }else {
            // Clears the container before it is handed to the ad loader.
            nativeAdLayout.removeAllViews();
            nativeAdLayout.setVisibility(View.VISIBLE);
            // A missing count defaults to 0, so 0 to 3 videos use the square layout and 4 or more
            // the banner; for example, 3 gives square and 4 gives banner.
            if(getIntent().getIntExtra(Model.NumberOfVideo,0)<=3)
            {
                FacebookAdsManage.getInstance().loadFacebookSquareAd(FolderItemActivity.this, nativeAdLayout, R.layout.native_facebook_square_ad_video_item);
            }
            else{
                FacebookAdsManage.getInstance().loadFacebookBannerAd(FolderItemActivity.this, nativeAdLayout, R.layout.native_facebook_banner_ad);
            }
        }

        lblTitle = (TextView) findViewById(R.id.lblTitle);
        lblTitle.setText(getIntent().getStringExtra(Model.Title));
        gradientTextView(lblTitle);

        lblItem = (TextView) findViewById(R.id.lblItem);
        // Shows "Item 0" when the extra is absent.
        lblItem.setText("Item " + getIntent().getIntExtra(Model.NumberOfVideo, 0));
        gradientTextView(lblItem);


        imgGift = (ImageView) findViewById(R.id.imgGift);
        imgGift.setOnClickListener(this);

        btnBack = (TextView) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);


        // Needs a bundle extra under Model.VideoList that holds a serializable list under the same
        // key; without the bundle, getSerializable is called on null and throws. The cast is
        // unchecked, so a list of another type fails only when its items are read.
        list = (ArrayList<AlbumFile>) getIntent().getBundleExtra(Model.VideoList).getSerializable(Model.VideoList);

        lstVideoList = (RecyclerView) findViewById(R.id.lstVideoList);
        folderItemAdapter = new FolderItemAdapter(this, list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        lstVideoList.setLayoutManager(linearLayoutManager);
        lstVideoList.setItemAnimator(new DefaultItemAnimator());
        lstVideoList.setAdapter(folderItemAdapter);
    }

    private void gradientTextView(TextView textView) {
        // The gradient width comes from this fixed sample string, not the label's text, so every
        // label gets the same span, and CLAMP holds the end color past it.
        String text = "Tianjin, China";
        float width = textView.getPaint().measureText(text);
        textView.getPaint().setShader(new LinearGradient(0, 0, width, textView.getTextSize(), new int[]{
                Color.parseColor("#85E9FC"),
                Color.parseColor("#73ABFA")}, null, Shader.TileMode.CLAMP));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Same order as the back button: finish first, then the animation call.
        anim.setLeftToRight(FolderItemActivity.this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                anim.setLeftToRight(FolderItemActivity.this);
                break;
            case R.id.imgGift:
                progressBar.show();
                // A new ad object is made on each tap and is kept only by the listener's closure;
                // a second tap starts another load while the first may still be pending.
                final InterstitialAd interstitialAd = new InterstitialAd(FolderItemActivity.this, getString(R.string.interstitial_id));
                interstitialAd.loadAd();
                interstitialAd.setAdListener(new InterstitialAdListener() {
                    @Override
                    public void onInterstitialDisplayed(Ad ad) {

                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        // The guard keeps a dismissal from running when the dialog is already gone
                        // or was never shown.
                        if (progressBar != null && progressBar.isShowing()) {
                            progressBar.dismiss();
                        }
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        if (progressBar != null && progressBar.isShowing()) {
                            progressBar.dismiss();
                        }
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        // If isAdLoaded reports false, nothing is shown and the progress dialog
                        // stays up until another callback dismisses it.
                        if (interstitialAd.isAdLoaded())
                        {
                            interstitialAd.show();
                            // The progress dialog is dismissed right after show is called, not
                            // when the ad closes.
                            if (progressBar != null && progressBar.isShowing()) {
                                progressBar.dismiss();
                            }
                        }
                    }

                    @Override
                    public void onAdClicked(Ad ad) {

                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {

                    }
                });
                break;
        }
    }
}
