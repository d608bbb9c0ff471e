package com.fensatec.libWordMiniGame;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One quiz result: the answer combinations that lead to it (such as "ABA"), its title, gift code
 * and reward icons (each a map with the key "iconUrl").
 */
public class Result {
    public String giftCode;
    public String title;
    public ArrayList<String> selOptionList = new ArrayList<>();
    public ArrayList<HashMap<String, String>> rewardsList = new ArrayList<>();
}
