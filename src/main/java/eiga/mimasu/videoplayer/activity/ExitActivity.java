/*
 * Shows a full-screen page whose title and subtitle are painted with a blue gradient. From
 * onCreate it immediately starts MainActivity for a result with request code 200. When
 * MainActivity returns RESULT_OK with that code, this activity finishes one second later. Any
 * other result leaves it open.
 */
package eiga.mimasu.videoplayer.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import eiga.mimasu.videoplayer.R;

public class ExitActivity extends AppCompatActivity {

    private TextView lblTitle;
    private TextView lblSubTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.exit_layout);

        lblTitle = (TextView) findViewById(R.id.lblTitle);
        gradientTextView(lblTitle);

        lblSubTitle = (TextView) findViewById(R.id.lblSubTitle);
        gradientTextView(lblSubTitle);

        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        // Launched right away, so this page sits beneath MainActivity and is seen only once that
        // activity returns.
        startActivityForResult(intent,200);
    }

    private void gradientTextView(TextView textView) {
        String text = textView.getText().toString();
        float width = textView.getPaint().measureText(text);
        // The gradient runs from the origin to the measured text width and the text size, a
        // diagonal; past it CLAMP holds the end colors.
        textView.getPaint().setShader(new LinearGradient(0, 0, width, textView.getTextSize(), new int[]{
                Color.parseColor("#85E9FC"),
                Color.parseColor("#73ABFA")}, null, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 200) {
            // The no-argument Handler binds to the calling thread's looper, here the main thread.
            // The delayed task therefore runs there, and runOnUiThread calls finish at once.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            finish();
                        }
                    });
                }
            }, 1000);
        }
    }
}
