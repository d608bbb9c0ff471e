/*
 * Checks how the word game picks a result: the first result in the list whose grade options
 * contain the whole chosen string wins, and a partial choice matches none.
 */
package com.fensatec.libWordMiniGame;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import host.AppRunner;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
public class WordMiniGameRulesTest {
    private static Result result(String... gradeOpt) {
        Result result = new Result();
        // The gift code is the joined options, so each result is easy to tell apart. When nothing
        // matches, getResult still returns a result, but its code is null.
        result.giftCode = String.join("", gradeOpt);
        result.selOptionList.addAll(Arrays.asList(gradeOpt));
        return result;
    }

    @Test
    public void theFirstResultWhoseGradeOptHoldsTheWholeChoiceWins() {
        Result first = result("AAB", "ABA");
        Result second = result("ABA", "BBB");
        WordMiniGameManager.resultsList.clear();
        WordMiniGameManager.resultsList.addAll(Arrays.asList(first, second));

        WordMiniGameManager.selOptions = "ABA";
        assertSame(first, WordMiniGameManager.getResult());
        WordMiniGameManager.selOptions = "BBB";
        assertSame(second, WordMiniGameManager.getResult());
        // a part of a combination is no match
        WordMiniGameManager.selOptions = "AB";
        assertNull(WordMiniGameManager.getResult().giftCode);
    }
}
