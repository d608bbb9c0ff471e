/*
 * Plain holder for one video entry; both lists start empty rather than null, so entries can be
 * appended at once.
 */
package com.fensatec.libVideoMiniGame;

import java.util.ArrayList;

/**
 * One entry of /gameVideo/info's video_list.
 */
public class VideoInfo {
    public int Id;
    public String videoUrl;
    public String itemBg;
    public String coverBg;
    public String giftCode;
    public String startTips;
    public ArrayList<String> optionTips = new ArrayList<>();
    public ArrayList<String> giftList = new ArrayList<>();
}
