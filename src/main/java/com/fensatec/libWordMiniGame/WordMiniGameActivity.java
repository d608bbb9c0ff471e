/*
 * Runs a two-choice quiz screen built from three panels in one layout: a start panel, a question
 * panel and a result panel, and each show method makes exactly one of them visible. onCreate binds
 * the views by resource name, starts the background music and shows the start panel. The start
 * button switches to the questions after a short delay. Each option tap records an answer in
 * WordMiniGameManager's static state and moves on, and after the last question the result panel
 * shows reward icons, a gift code and an eleven-second countdown. close() ends the screen from
 * either the sure button or that countdown, stopping audio and timers and passing true to the
 * manager's callback.
 */
package com.fensatec.libWordMiniGame;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fensatec.FNContext;
import com.fensatec.util.ResourceUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;

public class WordMiniGameActivity extends AppCompatActivity {

    /**
     * Log tag used by every Log.d call in this class.
     */
    private static String Tag = WordMiniGameActivity.class.getSimpleName();
    /**
     * Set in onCreate so the anonymous timer and countdown callbacks can reach the live screen; it
     * keeps pointing at the most recently created activity.
     */
    static WordMiniGameActivity instance = null;
    private AssetManager assetManager;
    private ArrayList<String> path_assets = new ArrayList();
    private MediaPlayer bgMedia;
    private TextView serial;
    private TextView question;
    private TextView option_a;
    private TextView option_b;
    private TextView gameTitle;
    private TextView remark;
    private TextView gameTitle_result_dialog;
    private TextView countDown;
    private TextView title_result_dialog;
    private TextView giftCode;
    private TextView copy_tips;
    private TextView resultIntro;
    /**
     * Created only once the result panel appears; close() cancels it when set.
     */
    private CountDownTimer closeCountDownTimer;
    /**
     * Replaced on each copy so that only the newest hide-delay is pending.
     */
    private Timer copyTipsTimer;
    private Typeface customFont;
    private MyImageView bgImage;
    private MyImageView startBtnImg;
    private MyImageView optionBtnImgA;
    private MyImageView optionBtnImgB;
    private MyImageView startDialogBg;
    private MyImageView startDialogTitle;
    private MyImageView answerDialogTitle;
    private MyImageView answerDialogBg;
    private MyImageView resultDialogTitle;
    private MyImageView resultDialogBg;
    private MyImageView resultSurBtnImg;
    private ConstraintLayout startLayout;
    private ConstraintLayout answerLayout;
    private ConstraintLayout resultLayout;
    private LinearLayout rollLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getResourcesIdByName(this, "layout", "word_mini_game"));
        instance = this;
        assetManager = FNContext.getInstance().getApplicationContext().getAssets();
        customFont = Typeface.createFromAsset(getAssets(), "fonts/HYCHENGXINGJ.TTF");

        startLayout = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "word_mini_game_start_layout"));
        answerLayout = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "word_mini_game_answer_layout"));
        resultLayout = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "word_mini_game_result_layout"));

        bgImage = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "word_mini_game_bg"));
        startDialogBg = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "word_mini_game_start_dialog_bg"));
        startDialogTitle = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "word_mini_game_start_dialog_bg_title"));
        startBtnImg = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "word_mini_game_start_layout_start_btn"));
        remark = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "word_mini_game_start_layout_describe"));
        serial = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "word_mini_game_answer_layout_serial"));

        answerDialogBg = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "word_mini_game_answer_layout_bg"));
        answerDialogTitle = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "word_mini_game_answer_layout_bg_title"));
        optionBtnImgA = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "word_mini_game_answer_layout_btn_a"));
        optionBtnImgB = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "word_mini_game_answer_layout_btn_b"));
        question = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "word_mini_game_answer_layout_describe"));
        option_a = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "word_mini_game_answer_layout_option_a"));
        option_b = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "word_mini_game_answer_layout_option_b"));

        resultDialogBg = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "word_mini_game_result_layout_bg"));
        resultDialogTitle = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "word_mini_game_result_layout_bg_title"));
        resultSurBtnImg = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "word_mini_game_result_layout_sure_btn"));
        rollLayout = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "word_mini_game_result_layout_reward_list"));
        title_result_dialog = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "word_mini_game_result_layout_result"));
        giftCode = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "word_mini_game_result_layout_code"));
        countDown = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "word_mini_game_result_layout_count_down"));
        gameTitle = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "word_mini_game_start_layout_title"));
        gameTitle_result_dialog = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "word_mini_game_result_layout_title"));
        resultIntro = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "word_mini_game_result_layout_result_text"));
        copy_tips = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "word_mini_game_result_layout_copy_tips"));
        // Music starts before the first panel is shown, and only close() stops and releases it.
        playBgAudio(true);
        showStart();
    }

    public void onStartBtnClick(View v) {
        MyTimerTask task = new MyTimerTask();
        Timer timer = new Timer();
        task.handler = new IWordMiniGameHandler() {
            @Override
            public void onCallBack(boolean result) {
                // A second tap before the first switch finds the start screen gone.
                if (WordMiniGameActivity.instance.startLayout.getVisibility() == View.VISIBLE)
                    WordMiniGameActivity.instance.showAnswer();
            }
        };
        // The 250 ms delay outlasts the 150 ms animation started by scale(v), so the press effect
        // finishes before the panel switches.
        timer.schedule(task, 250);
        scale(v);
        playBtnAudio();
    }

    public void onSeLBtnAClick(View v) {
        scale(v);
        playBtnAudio();
        // Each question owns two flags: A uses 2n-1 and B uses 2n, so question 3 maps to 5 and 6
        // and no two questions share a flag. A tap whose flag is already set only animates and
        // plays the click.
        Integer flag = WordMiniGameManager.curQuestionIndex * 2 - 1;
        if(!WordMiniGameManager.checkFlag(flag)){
            WordMiniGameManager.setFlag(flag);
            WordMiniGameManager.saveSelOption("A");
            showNext();
        }
    }

    public void onSeLBtnBClick(View v) {
        playBtnAudio();
        scale(v);
        // The even partner of A's flag, for example 6 for question 3.
        Integer flag = WordMiniGameManager.curQuestionIndex * 2;
        if(!WordMiniGameManager.checkFlag(flag)){
            WordMiniGameManager.setFlag(flag);
            WordMiniGameManager.saveSelOption("B");
            showNext();

        }
    }

    public void onSureBtnClick(View v) {
        playBtnAudio();
        close();
    }

    public void onCopyBtnClick(View v) {
        playBtnAudio();
        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // 将文本内容放到系统剪贴板里。
        ClipData mClipData = ClipData.newPlainText("Label", giftCode.getText());
        cm.setPrimaryClip(mClipData);
        showCopyTips();
    }

    /**
     * Passing true builds a new player on every call; false only stops the player and leaves
     * releasing it to close(). Any failure, such as a missing asset, is only logged, and the
     * screen carries on without music.
     */
    public void playBgAudio(boolean play) {
        try {
            if (play) {
                AssetFileDescriptor fd = this.getAssets().openFd("word_mini_game_audio_bg.mp3");
                this.bgMedia = new MediaPlayer();
                this.bgMedia.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                fd.close();
                this.bgMedia.prepare();
                this.bgMedia.start();
            } else {
                if (null != this.bgMedia) {
                    this.bgMedia.stop();
                }
            }
        } catch (Exception e) {
            Log.d(Tag, e.getMessage());
        }
    }


    /**
     * curQuestionIndex counts the questions shown so far. Once it reaches the list size the
     * answers are done and the result panel takes over. Otherwise the index is advanced first, so
     * with five questions and an index of 2 the panel shows 第3/5题, and getQuestion is called only
     * after the increment.
     */
    private void showNext() {
        if((WordMiniGameManager.curQuestionIndex >= WordMiniGameManager.questionsList.toArray().length)){
            showResult();
        }else{
            ++WordMiniGameManager.curQuestionIndex;
            serial.setText(String.format("第%d/%d题", WordMiniGameManager.curQuestionIndex, WordMiniGameManager.questionsList.toArray().length));
            Question info = WordMiniGameManager.getQuestion();
            question.setText(info.describe);
            option_a.setText(String.format("A: %s", info.answerA));
            option_b.setText(String.format( "B: %s", info.answerB));
        }
    }

    private void showStart() {
        startLayout.setVisibility(View.VISIBLE);
        answerLayout.setVisibility(View.INVISIBLE);
        resultLayout.setVisibility(View.INVISIBLE);

        setStartPartUI();
        setActivityDes();
    }

    /**
     * Its showNext call puts up the next question, taken from the manager's current index, as soon
     * as the panel becomes visible.
     */
    private void showAnswer() {
        startLayout.setVisibility(View.INVISIBLE);
        answerLayout.setVisibility(View.VISIBLE);
        resultLayout.setVisibility(View.INVISIBLE);

        setAnswerPartUI();
        setSerialTextFont();
        showNext();
    }

    private void showResult() {
        startLayout.setVisibility(View.INVISIBLE);
        answerLayout.setVisibility(View.INVISIBLE);
        resultLayout.setVisibility(View.VISIBLE);
        // The copy hint stays hidden until the copy button is used.
        copy_tips.setVisibility(View.INVISIBLE);

        setResultPartUI();
        updateResultText();

        Result info = WordMiniGameManager.getResult();
        // Starting the countdown here makes the screen close on its own about eleven seconds after
        // the results appear.
        showCountDown();
        showRewards(info);
        giftCode.setText(info.giftCode);
        resultIntro.setText(String.format("%s:", WordMiniGameManager.resultDes));
        gameTitle_result_dialog.setText(WordMiniGameManager.resultTitle);
        // updateResultText ran earlier, so the font, black colour and size set here replace the
        // white it gave this view.
        title_result_dialog.setTypeface(customFont);
        title_result_dialog.setTextColor(Color.rgb(0, 0, 0));
        title_result_dialog.setTextSize(30f);
        title_result_dialog.setText(info.title);
    }

    /**
     * Inflates one item per reward directly into rollLayout, then pairs each child with the reward
     * at the same position and loads that reward's iconUrl into the child's icon. The pairing
     * relies on rollLayout starting with no children. An empty rewards list adds nothing and loads
     * nothing.
     */
    private void showRewards(Result info) {
        ArrayList<HashMap<String, String>> items = info.rewardsList;
        //往LinearLayout添加item
        for (int i = 0; i <= items.toArray().length - 1; i++) {
            LayoutInflater.from(this).inflate(ResourceUtil.getResourcesIdByName(this, "layout", "item"), rollLayout, true);
        }
        for (int m = 0; m < rollLayout.getChildCount(); m++) {
            View childItem = rollLayout.getChildAt(m);
            ImageView imageView = childItem.findViewById(ResourceUtil.getResourcesIdByName(this, "id", "icon"));
            requestImage(items.get(m).get("iconUrl"), imageView);
        }
    }

    private void setActivityDes() {
        gameTitle.setTypeface(customFont);
        gameTitle.setTextColor(Color.rgb(0, 0, 0));
        gameTitle.setTextSize(18f);
        gameTitle.setText(WordMiniGameManager.activityTitle);
        remark.setText(WordMiniGameManager.activityDes);
    }

    /**
     * Grows the view from 60% width and 50% height back to full size around its centre in 150 ms;
     * with fillAfter false the view returns to its normal size afterwards.
     */
    private void scale(View v) {
        Animation animationScale = new ScaleAnimation(0.6f, 1f, 0.5f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animationScale.setInterpolator(this, android.R.anim.accelerate_interpolator);//加速插补器
        animationScale.setDuration(150);
        animationScale.setFillAfter(false);
        v.startAnimation(animationScale);
    }

    /**
     * A new player is made per click, so quick taps can overlap their sounds; each is released
     * when its sound ends.
     */
    private void playBtnAudio() {
        try {
            AssetFileDescriptor fd = this.getAssets().openFd("word_mini_game_audio_click.mp3");
            MediaPlayer btnMedia = new MediaPlayer();
            btnMedia.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            fd.close();
            btnMedia.setOnCompletionListener(MediaPlayer::release);
            btnMedia.prepare();
            btnMedia.start();
        } catch (Exception e) {
            Log.d(Tag, e.getMessage());
        }
    }

    /**
     * Returns true as soon as the asset opens, even if decodeStream yields null, in which case the
     * image is cleared; a failed open prints the trace and returns false.
     */
    private boolean setImageFromAsset(AssetManager am, String path, ImageView img) {
        InputStream inputStream = null;
        try {
            inputStream = am.open(path);

        } catch (IOException e) {
            e.printStackTrace();
        }
        if (inputStream != null) {
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            img.setImageBitmap(bitmap);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Back presses are only logged and super is never called, so the key cannot leave the screen;
     * the screen ends only through close().
     */
    @Override
    public void onBackPressed() {
        Log.d(Tag, "onBackPressed");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(Tag, "onResume");
    }

    /**
     * Starts one thread per image so the network read stays off the main thread. The bitmap is
     * then posted through FNContext's UI handler, because views may be changed only on the main
     * thread.
     */
    private void requestImage(final String url, ImageView imageView) {

        new Thread() {
            public void run() {
                try {
                    URL fileUrl = null;
                    try {
                        fileUrl = new URL(url);
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                    // A malformed URL leaves fileUrl null, so this call throws and the outer catch
                    // ends the thread without an image.
                    HttpURLConnection conn = (HttpURLConnection) fileUrl.openConnection();
                    conn.setRequestMethod("GET");
                    // Connecting and reading each give up after 5 seconds, which also ends in the
                    // outer catch.
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(5000);
                    conn.setRequestProperty("charset", "UTF-8");
                    //连接
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        Log.d(Tag, String.valueOf(imageView));
                        InputStream in = conn.getInputStream();
                        final Bitmap bitmap = BitmapFactory.decodeStream(in);
                        in.close();
                        FNContext.getInstance().getUiThreadHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                imageView.setImageBitmap(bitmap);
                            }
                        });
                    }
                    conn.disconnect();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Ticks every second for 11 seconds. The shown number is the remaining time divided down to
     * whole seconds, so 10,999 ms left shows as 10. onFinish takes the same close() path as the
     * sure button.
     */
    private void showCountDown() {
        closeCountDownTimer = new CountDownTimer(11000, 1000) {
            public void onTick(long millisUntilFinished) {
                WordMiniGameActivity.instance.countDown.setText(String.format("%d秒后自动关闭", millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                WordMiniGameActivity.instance.close();
            }
        };
        closeCountDownTimer.start();
    }

    /**
     * finish() only requests the end, and the rest of this method still runs. Cancelling
     * closeCountDownTimer keeps its onFinish from calling close() a second time after a
     * sure-button tap. The manager's callback is invoked last, after audio and timers are stopped.
     */
    private void close() {
        finish();
        if (null != bgMedia){
            bgMedia.stop();
            bgMedia.release();
            bgMedia = null;
        }
        if(null != closeCountDownTimer){
            closeCountDownTimer.cancel();
        }
        if(null != copyTipsTimer){
            copyTipsTimer.cancel();
        }
        WordMiniGameManager.callBackHandler(true);
    }

    /**
     * Cancelling the old timer means a second copy within two seconds restarts the window, instead
     * of letting the earlier task hide the hint early.
     */
    private void showCopyTips() {
        copy_tips.setVisibility(View.VISIBLE);
        if(null != copyTipsTimer){
            copyTipsTimer.cancel();
        }
        copyTipsTimer = new Timer();
        MyTimerTask task = new MyTimerTask();
        task.handler = new IWordMiniGameHandler() {
            @Override
            public void onCallBack(boolean result) {
                WordMiniGameActivity.instance.copy_tips.setVisibility(View.INVISIBLE);
            }
        };
        // The hint disappears 2000 ms after the most recent copy.
        copyTipsTimer.schedule(task, 2000);
    }

    /**
     * The one shared background view gets a different URL on each panel, while the dialog frame
     * and title use the same URLs on every panel.
     */
    private void setStartPartUI(){
        bgImage.setImageURL(WordMiniGameManager.startBgImgUrl);
        startBtnImg.setImageURL(WordMiniGameManager.startBtnImgUrl);
        startDialogBg.setImageURL(WordMiniGameManager.dialogBgImgUrl);
        startDialogTitle.setImageURL(WordMiniGameManager.dialogTitleImgUrl);
    }

    private  void setAnswerPartUI(){
        bgImage.setImageURL(WordMiniGameManager.answerBgImgUrl);
        optionBtnImgA.setImageURL(WordMiniGameManager.optionBtnAImgUrl);
        optionBtnImgB.setImageURL(WordMiniGameManager.optionBtnBImgUrl);
        answerDialogBg.setImageURL(WordMiniGameManager.dialogBgImgUrl);
        answerDialogTitle.setImageURL(WordMiniGameManager.dialogTitleImgUrl);
    }

    private void setResultPartUI(){
        bgImage.setImageURL(WordMiniGameManager.resultBgImgUrl);
        resultDialogBg.setImageURL(WordMiniGameManager.dialogBgImgUrl);
        resultDialogTitle.setImageURL(WordMiniGameManager.dialogTitleImgUrl);
        resultSurBtnImg.setImageURL(WordMiniGameManager.sureBtnImgUrl);
    }

    private void setSerialTextFont(){
        serial.setTypeface(customFont);
        serial.setTextColor(Color.rgb(0, 0, 0));
        serial.setTextSize(18f);
    }

    /**
     * Sets style only; showResult fills in the texts afterwards from the manager.
     */
    private void updateResultText(){
        gameTitle_result_dialog.setTypeface(customFont);
        gameTitle_result_dialog.setTextColor(Color.rgb(0, 0, 0));
        gameTitle_result_dialog.setTextSize(18f);
        resultIntro.setTextColor(Color.rgb(76, 55, 18));
        title_result_dialog.setTextColor(Color.rgb(255, 255, 255));
    }
}
