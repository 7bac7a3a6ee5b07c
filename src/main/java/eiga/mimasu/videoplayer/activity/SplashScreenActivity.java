/*
 * Shows a full-screen splash screen with three titles painted in a gradient. After three seconds
 * it asks for permission to read and write storage. The permission callback decides what happens
 * next. If the first requested permission is granted, ExitActivity opens and the splash closes. If
 * it is denied, a toast appears and the splash stays on screen.
 */
package eiga.mimasu.videoplayer.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import eiga.mimasu.videoplayer.R;

public class SplashScreenActivity extends AppCompatActivity {
    /**
     * Request code sent with the permission request and checked again in
     * onRequestPermissionsResult, so both places must use this same value.
     */
    private static final int   PERMISSION_REQUEST_STORAGE=    1;
    private TextView lblTitle,lblSubTitle,lblSubTitle1;

    private ImageView imgGif;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        lblTitle=(TextView)findViewById(R.id.lblTitle);
        gradientTextView(lblTitle);
        lblSubTitle=(TextView)findViewById(R.id.lblSubTitle);
        gradientTextView(lblSubTitle);
        lblSubTitle1=(TextView)findViewById(R.id.lblSubTitle1);
        gradientTextView(lblSubTitle1);

        imgGif=(ImageView)findViewById(R.id.imgGif);

        // A Handler created here with no arguments uses the main thread's looper, so the delayed
        // request runs on the UI thread 3000 ms after onCreate.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                ActivityCompat.requestPermissions(SplashScreenActivity.this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},PERMISSION_REQUEST_STORAGE );
            }
        }, 3000);
    }

    /**
     * Paints the view's text with a two-colour gradient running diagonally from the top-left
     * corner to the point (measured text width, text size). CLAMP repeats the end colours beyond
     * that point. The width is measured from the text at call time, so text set later keeps the
     * old gradient span.
     */
    private void gradientTextView(TextView view){
        float width = view.getPaint().measureText(view.getText().toString());
        Shader textShader = new LinearGradient(0, 0, width, view.getTextSize(),
                new int[]{Color.parseColor("#85E9FC"), Color.parseColor("#73ABFA")},
                null, Shader.TileMode.CLAMP);
        view.getPaint().setShader(textShader);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_STORAGE: {
                // Only the first result, the read permission, is checked. A cancelled request
                // delivers an empty array, which is treated as a denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent in = new Intent(SplashScreenActivity.this, ExitActivity.class);
                    startActivity(in);
                    finish();
                } else {
                    Toast.makeText(SplashScreenActivity.this, "Permission denied to read your External storage", Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }

    public void onResume() {
        super.onResume();
    }
}
