package com.cyvevex.digipass.sdk.utils.clientscore;

import score.ScoreGroup;

/**
 * Stand-in for the vendor SDK's client-score calculator (minified name): the weighted mean of the
 * groups' passed shares, as a score from 0 to 100. A negative weight gives -5601, groups whose
 * weights add up to nothing -5602.
 */
public final class a_2 {

    public static byte e(ScoreGroup first, ScoreGroup second, ScoreGroup third) throws ClientScoreSDKException {
        float total = 0f;
        float sum = 0f;
        for (ScoreGroup group : new ScoreGroup[] {first, second, third}) {
            float share = group.share();
            if (share < 0f || group.getWeight() < 0f) {
                throw new ClientScoreSDKException(-5601);
            }
            total += group.getWeight();
            sum += share * group.getWeight();
        }
        if (total == 0f) {
            throw new ClientScoreSDKException(-5602);
        }
        return (byte) Math.round(100f * sum / total);
    }
}
