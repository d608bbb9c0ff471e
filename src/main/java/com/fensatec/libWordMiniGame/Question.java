package com.fensatec.libWordMiniGame;

/**
 * One quiz question from /app/text_game.
 */
public class Question {
    public int index;
    public String describe;
    public String answerA;
    public String answerB;
}
