/*
 * Shows the about screen: a back control, a button that reveals the instructions scroll view, and
 * a privacy link that loads a language-specific text file from assets into a dialog. That dialog
 * is stored in MainActivity's shared static dialog field, so onClickAgree can later dismiss it.
 * The agree and disagree handlers write a boolean under "AGREE" in the private "file" preferences,
 * and disagreeing then calls MainActivity.exit.
 */
package com.talnora.nfc;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class AboutActivity  extends AppCompatActivity {
     @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        getSupportActionBar().hide();
		
		// Registered in MainActivity's shared activity list; onDestroy removes it again.
		MainActivity.activityList.add(this);

		ImageView back = findViewById(R.id.back);
		back.setOnClickListener(v -> finish());
		
		final ScrollView svInstructions = findViewById(R.id.svInstructions);
		Button btnInstructions = findViewById(R.id.btnInstructions);
		btnInstructions.setOnClickListener(v -> svInstructions.setVisibility(View.VISIBLE));

		TextView privacy = findViewById(R.id.privacy);
		privacy.setOnClickListener(v ->{
			// Only the language code is compared, so any Chinese region picks the zh file,
			// Japanese picks ja, and every other language falls back to English.
			String language = Locale.getDefault().getLanguage();
			if("zh".equals(language)){
			    showPrivacy("privacy_zh.txt");
			}else if ("ja".equals(language)){
                showPrivacy("privacy_ja.txt");
            }else {
                showPrivacy("privacy_en.txt");
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MainActivity.activityList.remove(this);
    }

    /**
     * 读取assets下的文件，返回String
     * @param fileName assets下的文件名
     */
    public String initAssets(String fileName) {
        // Stays null if opening or reading the asset throws, and showPrivacy then passes that null
        // to the TextView.
        String result = null;
        //Return an AssetManager instance for your application's package
        try (InputStream is = getAssets().open(fileName)) {
            // The stream-to-text conversion is done by MainActivity.getString, and
            // try-with-resources closes the stream whether or not it succeeds.
            result = MainActivity.getString(is);

        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    public void onClickAgree(View view) {
        // Dismisses whichever dialog was last stored in the shared field, which showPrivacy sets.
        MainActivity.dialog.dismiss();
        SharedPreferences sp = getSharedPreferences("file", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean("AGREE", true);
        edit.apply();
    }

    public void onClickDisagree(View view) {
        SharedPreferences sp = getSharedPreferences("file", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean("AGREE", false);
        edit.apply();
        // The false flag is handed to apply() before exit runs, so the refusal is queued for
        // storage first.
        MainActivity.exit();
    }

    public void showPrivacy(String fileName){
        String privacy = initAssets(fileName);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_privacy_show, null);
        TextView tv_content = view.findViewById(R.id.tv_content);
        tv_content.setText(privacy);
        // show() displays the dialog at once, so the size and background below are applied to a
        // window that is already showing.
        MainActivity.dialog = new AlertDialog.Builder(this).setView(view).show();
        DisplayMetrics ds = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(ds);
        WindowManager.LayoutParams lp = MainActivity.dialog.getWindow().getAttributes();
        // Integer arithmetic on the screen size: on a 1080x2400 display the dialog becomes
        // 1080*4/5 = 864 wide and 2400/2 = 1200 high.
        lp.width = ds.widthPixels * 4 / 5;
        lp.height = ds.heightPixels * 1 / 2;
        // Back presses and outside touches cannot close it, so only an explicit dismiss, as in
        // onClickAgree, removes it.
        MainActivity.dialog.setCancelable(false);
        MainActivity.dialog.getWindow().setAttributes(lp);
        // A transparent window background lets the inflated layout's own background define the
        // visible shape.
        MainActivity.dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }
}
