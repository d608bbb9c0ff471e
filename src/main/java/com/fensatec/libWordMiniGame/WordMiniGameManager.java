/*
 * Runs a three-question quiz mini-game from static state. fetchActivityData queues an HTTP request
 * to "/app/text_game", and parseActivityData fills the texts, questions, results and image URLs
 * from the "text_game" object. show then opens WordMiniGameActivity over the game activity. As the
 * player answers, saveSelOption appends each chosen letter to selOptions, setFlag and checkFlag
 * record progress as bits, and getResult matches the collected letters against each result's
 * option strings. The handler stored by init(IWordMiniGameHandler) fires through callBackHandler
 * and is then cleared.
 */
package com.fensatec.libWordMiniGame;

import android.content.Intent;
import android.util.Log;

import com.fensatec.FNContext;
import com.fensatec.IFNCallBackHandler;
import com.fensatec.missions.FNMissions;
import com.fensatec.missions.FNResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WordMiniGameManager {
    private static String Tag = WordMiniGameManager.class.getSimpleName();
    /**
     * These default texts stay in use until parseActivityData replaces them with the server's
     * "desc" values.
     */
    public static String activityTitle = "答题有礼";
    public static String activityDes = "回答3个测试题目即可获得专属礼包码哦~";
    public static String resultTitle = "测试成功";
    public static String resultDes = "测试结果";
    /**
     * progress is a bit mask read and written only through setFlag and checkFlag. curQuestionIndex
     * is 1-based for getQuestion, and show resets it to 0.
     */
    public static Integer progress, curQuestionIndex;  //当前运行的答题进度
    public static ArrayList<Question> questionsList; //题目列表
    public static ArrayList<Result> resultsList;//结果列表
    /**
     * Letters are appended as the player answers. A successful fetch resets this to "", so the
     * initial value only lasts until then.
     */
    public static String selOptions;  //当前选择的选项列表，最后用于选择结果使用
    public static IWordMiniGameHandler finishCallBack;
    public static String startBgImgUrl;
    public static String answerBgImgUrl;
    public static String resultBgImgUrl;
    public static String startBtnImgUrl;
    public static String sureBtnImgUrl;
    public static String optionBtnAImgUrl;
    public static String optionBtnBImgUrl;
    public static String dialogBgImgUrl;
    public static String dialogTitleImgUrl;

    static {
        progress = 0;
        curQuestionIndex = 0;
        questionsList = new ArrayList<>();
        resultsList = new ArrayList<>();
        selOptions = "ABA";
        finishCallBack = null;
        startBgImgUrl = "";
        answerBgImgUrl = "";
        resultBgImgUrl = "";
        startBtnImgUrl = "";
        sureBtnImgUrl = "";
        optionBtnAImgUrl = "";
        optionBtnBImgUrl = "";
        dialogBgImgUrl = "";
        dialogTitleImgUrl = "";
    }

    /**
     * Fetches the data and opens the game on success. On failure nothing happens, and no finish
     * handler is registered.
     */
    public static void init() {
        fetchActivityData(new IFNCallBackHandler() {
            @Override
            public void onSuccess(String msg) {
                WordMiniGameManager.show();
            }

            @Override
            public void onFail(String msg) {

            }
        });
    }

    /**
     * The handler is stored before the fetch so that a server error or parse failure can report
     * false to it through callBackHandler.
     */
    public static void init(IWordMiniGameHandler finishHandler) {
        finishCallBack = finishHandler;
        fetchActivityData(new IFNCallBackHandler() {
            @Override
            public void onSuccess(String msg) {
                WordMiniGameManager.show();
            }

            @Override
            public void onFail(String msg) {

            }
        });
    }

    /**
     * Example: after a fetch resets selOptions to "", choosing A, then B, then A leaves "ABA".
     * getResult compares against that string.
     */
    public static void saveSelOption(String selOption) {
        selOptions += selOption;
    }

    //设置标志位
    public static void setFlag(int flag) {
        // Example: with progress 1, setFlag(2) gives 1 | 4 = 5. Java masks int shift distances to
        // five bits, so flag 32 sets the same bit as flag 0.
        progress |= (1 << flag);
    }

    //检查标志位
    public static boolean checkFlag(int flag) {
        // Example: with progress 5, checkFlag(2) computes 5 & 4 = 4 and returns true, while
        // checkFlag(1) computes 5 & 2 = 0 and returns false.
        return (progress & (1 << flag)) != 0;
    }

    public static Question getQuestion() {
        // The index is treated as 1-based. With three questions, index 3 returns element 2. Any
        // index above the list size returns an empty Question.
        if (curQuestionIndex <= questionsList.toArray().length) {
            return questionsList.get(curQuestionIndex - 1);
        }

        return new Question();
    }

    public static Result getResult() {
        // Results are searched in the server's "answers" order. The first one whose grade_opt list
        // holds a string exactly equal to selOptions wins. If none matches, an empty Result is
        // returned.
        for (int i = 0; i < resultsList.toArray().length; i++) {
            Result result = resultsList.get(i);
            for (int n = 0; n < result.selOptionList.toArray().length; n++) {
                String option = result.selOptionList.get(n);
                if (option.equals(selOptions)) {
                    return result;
                }
            }
        }
        return new Result();
    }

    /**
     * Does nothing when no WordMiniGameActivity instance is recorded.
     */
    public static void stopBgAudio(){
        if(WordMiniGameActivity.instance != null)
        {
            WordMiniGameActivity.instance.playBgAudio(false);
        }
    }

    /**
     * On ret 0, the data is parsed and callBack.onSuccess runs before the progress, index and
     * selection are reset. Code inside onSuccess therefore still sees the old values.
     */
    public static void fetchActivityData(final IFNCallBackHandler callBack) {
        addWordMiniGameInfoMission(new FNResponseHandler() {
            @Override
            public void onResponse(boolean success, String resultStr) throws JSONException {
                if (success) {
                    try {
                        Log.d(Tag, resultStr);
                        JSONObject result = new JSONObject(resultStr);
                        int ret = result.getInt("ret");
                        // A non-zero ret notifies both the caller's callback and the stored finish
                        // handler of failure.
                        if (ret == 0) {
                            JSONObject data = result.getJSONObject("data").getJSONObject("text_game");
                            //解析数据
                            parseActivityData(data);
                            callBack.onSuccess("success");
                            progress = 0;
                            curQuestionIndex = 0;
                            selOptions = "";
                        } else {
                            callBack.onFail("fail");
                            callBackHandler(false);
                        }
                    } catch (Throwable t) {
                        callBack.onFail("fail");
                        callBackHandler(false);
                        Log.d(Tag, t.getMessage(), t);
                    }

                } else {
                    // On a transport failure only the finish handler hears about it. callBack
                    // receives neither onSuccess nor onFail.
                    callBackHandler(false);
                }
            }
        });
    }

    /**
     * Clearing after the call means each registered handler fires at most once, until init stores
     * another.
     */
    public static void callBackHandler(boolean success) {
        if (finishCallBack != null) {
            finishCallBack.onCallBack(success);
            finishCallBack = null;
        }
    }

    public static void addWordMiniGameInfoMission(FNResponseHandler handler) {
        FNMissions.addToQueue(new FNMissions.SendHttpRequestMission("/app/text_game", 5) {
            @Override
            public void onPrepareParam(Map<String, String> paraMap) {
                Log.d(WordMiniGameManager.Tag, paraMap.toString());
            }

            @Override
            protected void onResult(boolean success, String resultStr) {
                // Errors thrown by the handler as JSONException are printed here, not passed back
                // to FNMissions.
                super.onResult(success, resultStr);

                try {
                    handler.onResponse(success, resultStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Every key read here is required, since getString, getJSONObject and getJSONArray throw when
     * one is missing. Both lists are cleared before refilling, so repeated fetches replace entries
     * rather than append to them.
     */
    private static void parseActivityData(JSONObject data) throws JSONException {
        //活动信息解析
        JSONObject desc = data.getJSONObject("desc");
        activityTitle = desc.getString("title");
        activityDes = desc.getString("desc");
        resultTitle = desc.getString("result_title");
        resultDes = desc.getString("result");
        //问题列表解析
        questionsList.clear();
        JSONArray questions = data.getJSONArray("questions");
        for (int x = 0; x < questions.length(); x++) {
            Question question = new Question();
            // Each array element must be a JSON object. Any other type throws ClassCastException,
            // which fetchActivityData catches as a failure.
            JSONObject object = (JSONObject) questions.get(x);
            question.index = object.getInt("index");
            question.describe = object.getString("question");
            question.answerA = object.getString("option_a");
            question.answerB = object.getString("option_b");
            questionsList.add(question);
        }
        //结果列表解析
        resultsList.clear();
        JSONArray answers = data.getJSONArray("answers");
        for (int y = 0; y < answers.length(); y++) {
            JSONObject object = (JSONObject) answers.get(y);
            Result result = new Result();
            result.giftCode = object.getString("gift_code");
            JSONArray gradeOpts = object.getJSONArray("grade_opt");
            result.selOptionList.clear();
            for (int n = 0; n < gradeOpts.length(); n++) {
                // Each grade_opt entry must be a string. These strings are what getResult compares
                // with selOptions.
                result.selOptionList.add((String) gradeOpts.get(n));
            }

            result.title = object.getString("grade_desc");
            JSONArray rewards = object.getJSONArray("icons");
            result.rewardsList.clear();
            for (int n = 0; n < rewards.length(); n++) {
                // Each icon URL is wrapped in its own map under the key "iconUrl".
                HashMap<String, String> reward = new HashMap<>();
                String iconUrl = (String) rewards.get(n);
                reward.put("iconUrl", iconUrl);
                result.rewardsList.add(reward);
            }
            resultsList.add(result);
        }
        //图片地址集合
        JSONObject images = data.getJSONObject("imgs");
        startBgImgUrl = images.getString("cover");
        answerBgImgUrl = images.getString("question_bg");
        resultBgImgUrl = images.getString("result_bg");
        startBtnImgUrl = images.getString("start_btn");
        sureBtnImgUrl = images.getString("confirm_btn");
        optionBtnAImgUrl = images.getString("btn_a");
        optionBtnBImgUrl = images.getString("btn_b");
        dialogBgImgUrl = images.getString("question_dlg");
        dialogTitleImgUrl = images.getString("question_header");
    }

    public static void show() {
        // Restarting from index 0 makes the activity begin before the first question, whatever the
        // previous run reached.
        curQuestionIndex = 0;
        Intent intent = new Intent(FNContext.getInstance().getGameActivity(), WordMiniGameActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        FNContext.getInstance().getGameActivity().startActivity(intent);
    }
}
