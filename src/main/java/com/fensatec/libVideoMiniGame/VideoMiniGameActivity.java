/*
 * Runs a video mini-game as four stacked panels on one screen: a list of game videos, a cover for
 * the chosen one, the video player with two option labels, and a result panel with a gift code and
 * gift icons. Each step only changes which panels are visible, driven by list taps and the button
 * handlers. All entry data comes from static VideoMiniGameManager state, and the chosen entry is
 * kept in selVideoIndex and read again at every later step. Network videos stream through an
 * HttpProxyCacheServer made in onCreate and shut down in onDestroy, while onPause and onResume
 * save and restore the play position.
 */
package com.fensatec.libVideoMiniGame;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.danikula.videocache.HttpProxyCacheServer;
import com.fensatec.FNContext;
import com.fensatec.FNLifecycleBroadcast;
import com.fensatec.util.ResourceUtil;
import com.fensatec.util.ToastUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Locale;

public class VideoMiniGameActivity extends AppCompatActivity {
    /**
     * Set in onCreate and cleared in onSureBtnClick.
     */
    public static VideoMiniGameActivity instance = null;
    private String Tag = VideoMiniGameActivity.class.getSimpleName();
    private ConstraintLayout selModel;
    private ConstraintLayout playVideo;
    private ConstraintLayout gameCover;
    private ConstraintLayout gameResult;
    private ImageView coverBg;
    private ImageView activityBg;
    private ImageView videoBg;
    private Button playVideoBtn;
    private TextView selTips;
    private VideoView myVideoView;
    private TextView giftCode;
    private LinearLayout giftsList;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView btnLeftPlay;
    private TextView btnRightPlay;
    public HttpProxyCacheServer proxy;
    private MediaController myMediaController;
    /**
     * True until the player reports onPrepared; while it is true, the play button does nothing for
     * a network video.
     */
    private boolean videoLoading = true;
    /**
     * Set when playback completes; after that, the play button no longer restarts the video.
     */
    private boolean videoCompletion = false;
    private MyListAdapter myListAdapter;
    /**
     * Copy of the manager's list that only decides the row count; rows read their data from the
     * manager by position.
     */
    private ArrayList<VideoInfo> videoList = new ArrayList<>();
    /**
     * Play position in milliseconds saved by onPause; 0 means there is nothing to restore.
     */
    private int mVideoCurrentPosition = 0;
    /**
     * Whether the video was playing when onPause saved the position; only then does onResume
     * start it again.
     */
    private boolean mVideoPlaying = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_mimi_game);
        instance = this;
        // View ids are looked up by name through ResourceUtil, so the layout must provide every
        // name used here.
        coverBg = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "vmg_cover"));
        activityBg = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "vmg_bg"));
        videoBg = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "vmg_video_bg"));

        selModel = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "vmg_sel_model"));
        playVideo = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "vmg_play_video"));
        gameCover = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "vmg_game_cover"));
        giftCode = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "vmg_result_code"));
        selTips = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "vmg_sel_tips_text"));
        playVideoBtn = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "vmg_start_btn"));
        myVideoView = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "vmg_video_view"));
        gameResult = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "vmg_game_result"));
        giftsList = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "vmg_result_gifts"));
        recyclerView = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "vmg_recycleView"));
        swipeRefreshLayout = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "vmg_swipe"));
        btnLeftPlay = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "vmg_play_text_left"));
        btnRightPlay = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "vmg_play_text_right"));
        // The cache proxy lives as long as this activity and is shut down in onDestroy.
        proxy = new HttpProxyCacheServer(FNContext.getInstance().getApplicationContext());

        // The screen always opens on the selection list.
        showSelGameModel();
    }

    public void onPlayVideoBtnClick(View view){
        VideoInfo info = VideoMiniGameManager.getVideoInfo(VideoMiniGameManager.selVideoIndex);
        if(info != null && info.videoUrl.indexOf("http") >= 0) {
            // Playback starts only once the player is prepared and not already running, so taps
            // while loading or playing are ignored.
            if (!videoLoading && !myVideoView.isPlaying()){
                if(videoCompletion){
                    // After one full play-through the video cannot be started again; the
                    // completion listener has already shown the result.
                    return;
                }
                myVideoView.start();
            }
        }else{
            // With no entry or no network URL there is nothing to play, so the result is shown
            // right away.
            showResult();
        }
    }

    public void onStartBtnClick(View view) {
        selModel.setVisibility(View.INVISIBLE);
        gameResult.setVisibility(View.INVISIBLE);
        gameCover.setVisibility(View.INVISIBLE);
        playVideo.setVisibility(View.VISIBLE);
        playVideoBtn.setVisibility(View.INVISIBLE);
        VideoInfo info = VideoMiniGameManager.getVideoInfo(VideoMiniGameManager.selVideoIndex);
        initVideo(info);

        selTips.setText(info.startTips);
        // optionTips must hold at least two entries, one for each option label.
        btnLeftPlay.setText(info.optionTips.get(0));
        btnRightPlay.setText(info.optionTips.get(1));
        //文字渐变色
        Shader shader1 = new LinearGradient(0, 0, 0, btnLeftPlay.getLineHeight(), Color.parseColor("#FFEA7F"), Color.parseColor("#FFB956"), Shader.TileMode.REPEAT);
        // The gradient runs top to bottom over one line height and repeats, so every line of a
        // wrapped label gets the same fade.
        btnLeftPlay.getPaint().setShader(shader1);
        Shader shader2 = new LinearGradient(0, 0, 0, btnRightPlay.getLineHeight(), Color.parseColor("#FFEA7F"), Color.parseColor("#FFB956"), Shader.TileMode.REPEAT);
        btnRightPlay.getPaint().setShader(shader2);
    }

    public void showSelGameModel() {
        // Rebuilds the adapter and fills videoList from the manager before the list panel is
        // shown.
        initGameModelList();

        VideoMiniGameManager.loadImage(VideoMiniGameManager.activityBg, activityBg);

        selModel.setVisibility(View.VISIBLE);
        playVideo.setVisibility(View.INVISIBLE);
        gameCover.setVisibility(View.INVISIBLE);
        gameResult.setVisibility(View.INVISIBLE);
    }

    public void onSureBtnClick(View view){
        // The static instance is cleared only in this handler, so the activity ending any other
        // way leaves it set.
        FNLifecycleBroadcast.getInstance().onFoldFloatsRoundView(0);
        instance = null;
        this.finish();
    }

    public void showResult() {
        selModel.setVisibility(View.INVISIBLE);
        // The player panel stays visible beneath the result panel rather than being hidden.
        playVideo.setVisibility(View.VISIBLE);
        gameCover.setVisibility(View.INVISIBLE);
        gameResult.setVisibility(View.VISIBLE);
        VideoInfo info = VideoMiniGameManager.getVideoInfo(VideoMiniGameManager.selVideoIndex);
        // Reads the selected entry again from the manager, so selVideoIndex must still name a
        // valid entry.
        giftCode.setText(info.giftCode);
        setGiftsIcon(info);
    }

    private void setGiftsIcon(VideoInfo info){
        // Each child of giftsList is the slot for the gift at the same index and must contain a
        // view named icon_ plus that index; for example, three slots and two gifts show slots 0
        // and 1 and set slot 2 to GONE.
        for (int i=0; i<giftsList.getChildCount(); i++){
            ConstraintLayout item = (ConstraintLayout) giftsList.getChildAt(i);
            if(i < info.giftList.toArray().length){
                item.setVisibility(View.VISIBLE);
                ImageView img = item.findViewById(ResourceUtil.getResourcesIdByName(this, "id", "icon_" + i));
                String url = info.giftList.get(i);
                VideoMiniGameManager.loadImage(url, img);
            }else {
                item.setVisibility(View.GONE);
            }
        }
    }

    private void initVideo(VideoInfo info) {
        //设置播放地址
        if(info.videoUrl.indexOf("http") >= 0){
            // Playback goes through the caching proxy's URL for the remote video rather than the
            // remote URL itself.
            myVideoView.setVideoPath(proxy.getProxyUrl(info.videoUrl));
            // Grabbed off the UI thread through the proxy URL; the still frame covers the video
            // area until rendering starts.
            new Thread(() -> {
                Bitmap screenShot = getVideoScreenShot(proxy.getProxyUrl(info.videoUrl));
                FNContext.getInstance().getUiThreadHandler().post(() -> videoBg.setImageBitmap(screenShot));
            }).start();
            myVideoView.setVisibility(View.VISIBLE);
            myVideoView.seekTo(1);
        }else{
            // A non-network entry hides the player, and onPlayVideoBtnClick then goes straight to
            // the result.
            myVideoView.setVisibility(View.INVISIBLE);
        }
        //设置控制器
        myMediaController = new MediaController(this);
        // A new controller is created for each video and bound both ways to the view; it is set
        // invisible below.
        myMediaController.setMediaPlayer(myVideoView);
        myVideoView.setMediaController(myMediaController);

        //去掉黑色背景
        myVideoView.setBackgroundColor(Color.TRANSPARENT);
        myVideoView.setKeepScreenOn(true);
        myVideoView.requestFocus();
        myMediaController.setVisibility(View.INVISIBLE);
        //播放完监听
        myVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
            public void onCompletion(MediaPlayer mp) {
                // Marks completion first so the play button cannot restart the video, then shows
                // the result.
                videoCompletion = true;
                showResult();
            }
        });
        myVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
                Log.d(Tag, "onPrepared");
                // From here on, the play button can start playback.
                videoLoading = false;
                //去除黑色背景
                mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mp, int what, int extra) {
                        // Once the first frame renders, the still frame in videoBg is hidden so
                        // the live video shows through.
                        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                            myVideoView.setBackgroundColor(Color.TRANSPARENT);
                            videoBg.setVisibility(View.INVISIBLE);
                        }
                        // Returns true for every info event, marking each one as handled.
                        return true;
                    }
                });

            }
        });
    }

    private void initGameModelList(){
        // Each call installs a fresh layout manager and adapter.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        myListAdapter = new MyListAdapter();
        recyclerView.setAdapter(myListAdapter);
        swipeRefreshLayout.setOnRefreshListener(() -> {
            // Clearing first is required because makeData only appends.
            videoList.clear();
            makeData();
            myListAdapter.notifyDataSetChanged();
            // Stops the refresh spinner once the synchronous reload is done.
            swipeRefreshLayout.setRefreshing(false);
        });
        makeData();
    }

    private class MyListAdapter extends RecyclerView.Adapter<MyListAdapter.ViewHolder> {
        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).
                    inflate(ResourceUtil.getResourcesIdByName(VideoMiniGameActivity.this, "layout", "video_mini_game_item"), parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
            // Reads from the manager by position rather than from videoList, so both lists must
            // have the same order and length.
            VideoInfo info = VideoMiniGameManager.getVideoInfo(position);
            VideoMiniGameManager.loadImage(info.itemBg, holder.itemIcon);
            // The listener captures this row's position; a tap saves it as the current choice and
            // moves from the list to the cover panel.
            holder.itemIcon.setOnClickListener(v -> {
                VideoMiniGameManager.saveSelVideoIndex(position);
                gameCover.setVisibility(View.VISIBLE);
                selModel.setVisibility(View.INVISIBLE);
                playVideo.setVisibility(View.INVISIBLE);
                gameResult.setVisibility(View.INVISIBLE);
                VideoInfo video = VideoMiniGameManager.getVideoInfo(position);
                // The cover image comes from the same manager entry whose index was just saved.
                VideoMiniGameManager.loadImage(video.coverBg, coverBg);
            });
        }

        @Override
        public int getItemCount() {
            // The row count follows videoList, not the manager list, so rows appear only after
            // makeData has run.
            return videoList.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            private View mView;
            private ImageView itemIcon;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                mView = itemView;
                // Each row layout must contain a view named vmg_item_icon; it serves as both the
                // row image and the tap target.
                itemIcon = itemView.findViewById(ResourceUtil.getResourcesIdByName(VideoMiniGameActivity.this, "id", "vmg_item_icon"));
            }
        }
    }

    /**
     * Returns null when the URL cannot be opened or read; otherwise grabs a frame at the
     * retriever's default time. The retriever is always released.
     */
    public Bitmap getVideoScreenShot(String videoUrl) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Bitmap bitmap = null;
        try {
            // On API 14 and later, the overload taking a header map is used, here with an empty
            // map; earlier releases use the path-only overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                retriever.setDataSource(videoUrl, new HashMap<String, String>());
            } else {
                retriever.setDataSource(videoUrl);
            }
            bitmap = retriever.getFrameAtTime();
        } catch (RuntimeException e) {
            // Any runtime failure while opening or reading leaves bitmap null.
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    private void makeData() {
        // Appends every manager entry without clearing; callers must clear videoList first to
        // avoid duplicates.
        for (int i = 0; i < VideoMiniGameManager.VideoInfoList.toArray().length; i++) {
            videoList.add(VideoMiniGameManager.VideoInfoList.get(i));
        }
    }

    public void onCopyBtnClick(View view){
        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // Copies the code as currently shown, which is whatever showResult set last.
        ClipData mClipData = ClipData.newPlainText("Label", giftCode.getText());
        cm.setPrimaryClip(mClipData);
        // Confirms the copy with a toast.
        ToastUtil.toast("复制成功");
    }

    @Override
    public void onBackPressed() {
        // Does not call super, so the back key cannot leave the game; the activity closes through
        // onSureBtnClick.
        Log.d(Tag, "onBackPressed");
    }

    @Override
    public void onResume()
    {
        super.onResume();
        Log.d(Tag, "onResume:" + mVideoCurrentPosition);
        //手动设置播放器当前播放时间点
        if(myVideoView != null && mVideoCurrentPosition>0) {
            Log.d(Tag, "onResume seekTo:" + mVideoCurrentPosition);
            myVideoView.seekTo(mVideoCurrentPosition);
            if (mVideoPlaying) {
                myVideoView.start();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        //记录时间点
        mVideoCurrentPosition = myVideoView.getCurrentPosition();
        // Must be read before the pause below; reading it afterward would always record not
        // playing, and onResume would never restart the video.
        mVideoPlaying = myVideoView.isPlaying();
        Log.d(Tag, "onPause:" + mVideoCurrentPosition);
        //暂停播放
        myVideoView.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The proxy is tied to this activity's lifetime; the next onCreate makes a new one.
        proxy.shutdown();
    }

    /**
     * 时间格式转换
     *
     * @param timeMs
     * @return XX:XX:XX
     */
    private String stringForTime(int timeMs) {
        StringBuilder mFormatBuilder = new StringBuilder();
        Formatter mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
        // Whole seconds only; any remainder below 1000 ms is dropped.
        int totalSeconds = timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        mFormatBuilder.setLength(0);
        // Hours appear only when nonzero: 3,725,000 ms gives 3725 s and "1:02:05", while 65,000 ms
        // gives "01:05".
        if (hours > 0) {
            return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return mFormatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }
}
