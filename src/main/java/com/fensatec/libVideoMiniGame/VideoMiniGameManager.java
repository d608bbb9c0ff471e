/*
 * Loads a zone's video mini game setup and holds it in static state that the rest of the mini game
 * reads. A queued HTTP request to "/gameVideo/info" is answered on the UI thread. There the JSON
 * is parsed into the show flag, the activity background and a list of VideoInfo entries.
 * getVideoInfo and saveSelVideoIndex rely on that list, which only exists after a response with
 * ret 0 and is_show true. loadImage downloads a picture on its own thread and posts the bitmap
 * back to the UI thread.
 */
package com.fensatec.libVideoMiniGame;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.fensatec.FNContext;
import com.fensatec.FNLifecycleBroadcast;
import com.fensatec.missions.FNMissions;
import com.fensatec.missions.FNResponseHandler;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoMiniGameManager {
    private static String Tag = VideoMiniGameManager.class.getSimpleName();

    /**
     * Set from every parsed response, even when ret is non-zero, so it can be true while
     * VideoInfoList is stale or null.
     */
    public static boolean isShow;
    public static int selVideoIndex;
    /**
     * Null until a successful load; each successful load swaps in a new list, so earlier indexes
     * may point at different entries.
     */
    public static ArrayList<VideoInfo> VideoInfoList;
    /**
     * Empty string when the response has no usable activity_bg.
     */
    public static String activityBg;

    /**
     * Parses only successful responses. The broadcast and the list rebuild happen only when ret is
     * 0 and is_show is true. A JSONException thrown here is caught and printed by the runnable in
     * fetchActivityData.
     */
    public static void init(int zoneId){
        fetchActivityData(zoneId, new FNResponseHandler(){
            @Override
            public void onResponse(boolean isSuccess, String responseText) throws JSONException {
                Log.d(Tag, responseText);
                if (isSuccess) {
                    JSONObject json = new JSONObject(responseText);
                    int ret = json.getInt("ret");
                    JSONObject data = json.getJSONObject("data");
                    isShow = data.getBoolean("is_show");
                    if (isSuccess && ret == 0 && isShow){
                        FNLifecycleBroadcast.getInstance().onFetchInsertionGameInfo(4);
                        initVideoInfoList(data);
                    }
                } else {
                    Log.e(Tag, responseText);
                }
            }
        });
    }

    /**
     * The caller's handler runs after the static state is updated, so it can read VideoInfoList at
     * once. It also receives isSuccess true when ret is non-zero. If parsing throws, the handler
     * is never called.
     */
    public static void init(int zoneId, FNResponseHandler handler){
        fetchActivityData(zoneId, new FNResponseHandler(){
            @Override
            public void onResponse(boolean isSuccess, String responseText) throws JSONException {
                // A failed request has no text to parse.
                if (!isSuccess) {
                    if (handler != null)
                        handler.onResponse(false, responseText);
                    return;
                }
                JSONObject json = new JSONObject(responseText);
                int ret = json.getInt("ret");
                JSONObject data = json.getJSONObject("data");
                isShow = data.getBoolean("is_show");
                if (isSuccess && ret == 0 && isShow){
                    FNLifecycleBroadcast.getInstance().onFetchInsertionGameInfo(4);
                    initVideoInfoList(data);
                }else{
                    Log.e(Tag, responseText);
                }
                if (handler != null)
                    handler.onResponse(isSuccess, responseText);
            }
        });
    }

    /**
     * Index is a list position, which equals VideoInfo.Id because initVideoInfoList numbers
     * entries in array order.
     */
    public static VideoInfo getVideoInfo(int index){
        return VideoInfoList.get(index);
    }

    /**
     * With three videos, pos 2 is stored and pos 3 or -1 is ignored.
     */
    public static void saveSelVideoIndex(int pos){
        // Positions outside the list are dropped without changing selVideoIndex.
        if (pos<0 || pos>=VideoInfoList.toArray().length){
            return;
        }
        selVideoIndex = pos;
    }

    /**
     * Starts the activity from the game activity held by FNContext; the brought-to-front flag is
     * added to the intent.
     */
    public static void show(){
        Intent intent = new Intent(FNContext.getInstance().getGameActivity(), VideoMiniGameActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        FNContext.getInstance().getGameActivity().startActivity(intent);
    }

    /**
     * A null or empty url returns at once and leaves the view as it is. The download runs off the
     * main thread, and only setImageBitmap is posted to the UI thread, which is where views must
     * be touched.
     */
    public static void loadImage(String url, ImageView imageView) {
        if (TextUtils.isEmpty(url)){
            return;
        }
        new Thread(){
            @Override
            public void run() {
                try {
                    URL fileUrl = null;
                    try {
                        fileUrl = new URL(url);
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }

                    HttpURLConnection httpURLConnection = (HttpURLConnection) fileUrl.openConnection();
                    // Read and connect each give up after 5000 ms; the resulting exception is
                    // printed by the outer catch.
                    httpURLConnection.setReadTimeout(5000);
                    httpURLConnection.setConnectTimeout(5000);
                    httpURLConnection.setRequestMethod("GET");
                    httpURLConnection.setRequestProperty("charset", "UTF-8");
                    if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK){
                        InputStream in = httpURLConnection.getInputStream();
                        Bitmap bitmap = BitmapFactory.decodeStream(in);
                        in.close();
                        FNContext.getInstance().getUiThreadHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                imageView.setImageBitmap(bitmap);
                            }
                        });
                    }else{
                        Log.e(Tag, "responseCode:" + httpURLConnection.getResponseCode());
                    }
                    httpURLConnection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }


    /**
     * zone_id is the only parameter this method adds. onResult calls super first, then posts the
     * handler to the UI thread, so handlers update the static state on one thread. A JSONException
     * from the handler is printed and goes no further.
     */
    private static void fetchActivityData(int zoneId, FNResponseHandler handler){
        FNMissions.addToQueue(new FNMissions.SendHttpRequestMission("/gameVideo/info", 5){
            @Override
            public void onPrepareParam(Map<String, String> paraMap) {
                paraMap.put("zone_id", String.valueOf(zoneId));
                Log.d(Tag, paraMap.toString());
            }

            @Override
            protected void onResult(boolean isSuccess, String responseText) {
                super.onResult(isSuccess, responseText);
                FNContext.getInstance().getUiThreadHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            handler.onResponse(isSuccess, responseText);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }
    /**
     * The new list is assigned before parsing, so a required key that is missing throws and leaves
     * only the entries parsed so far in it.
     */
    private static void initVideoInfoList(JSONObject data) throws JSONException {
        VideoInfoList = new ArrayList<>();
        JSONArray videoArr = data.getJSONArray("video_list");
        // isNull is true for both a missing key and JSON null, so either gives "".
        activityBg = data.isNull("activity_bg") ? "" :  data.getString("activity_bg");
        for (int i=0; i<videoArr.length(); i++){
            VideoInfo vInfo = new VideoInfo();
            JSONObject config = videoArr.getJSONObject(i);
            // Id is the array position, so entry 0 gets Id 0 and matches getVideoInfo(0).
            vInfo.Id = i;
            vInfo.videoUrl = config.getString("video");
            vInfo.itemBg = config.getString("theme_img");
            vInfo.coverBg = config.getString("start_img");
            vInfo.giftCode = config.getString("gift_code");
            vInfo.startTips = config.getString("title_text");
            initGiftList(vInfo, config);
            initOptionTips(vInfo, config);
            VideoInfoList.add(vInfo);
        }
    }

    /**
     * A missing or null options_text leaves optionTips unchanged. Each element is cast to String,
     * so a non-string element throws ClassCastException.
     */
    private static void initOptionTips(VideoInfo current, JSONObject config) throws JSONException {

        if (config == null || config.isNull("options_text")){
            return;
        }

        JSONArray optionTipsArr = config.getJSONArray("options_text");

        for (int i=0; i<optionTipsArr.length(); i++){
            String tip = (String) optionTipsArr.get(i);
            current.optionTips.add(tip);
        }

    }

    /**
     * Same pattern as initOptionTips: a missing or null gift_icon adds nothing, and every element
     * must be a string.
     */
    private static void initGiftList(VideoInfo current, JSONObject config) throws JSONException {
        if (config == null || config.isNull("gift_icon")){
            return;
        }
        JSONArray giftArr = config.getJSONArray("gift_icon");
        for (int i=0; i<giftArr.length(); i++){
            String giftIcon = (String) giftArr.get(i);
            current.giftList.add(giftIcon);
        }
    }

}
