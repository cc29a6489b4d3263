/*
 * Lists the known reward providers, each pairing a numeric provider id with Android string and
 * drawable resource ids for its title and icon.
 */
package com.dradavex.model.earnings;

import com.dradavex.R;

public enum RewardProvider {

    Ihg(1, R.string.ihg_provider_title, R.drawable.ihg_icon),
    United(2, R.string.united_provider_title, R.drawable.united_icon),
    AAdvantage(3, R.string.aadvantage_provider_title, R.drawable.aadvantage_icon);

    public final int providerId;
    public final int nameRes;
    public final int iconRes;

    private RewardProvider(int providerId, int nameRes, int iconRes) {
        this.providerId = providerId;
        this.nameRes = nameRes;
        this.iconRes = iconRes;
    }

    /**
     * Searches values() in order and returns null for an id with no constant, such as 4, so
     * callers must null-check the result.
     */
    public static RewardProvider fromProviderId(int providerId) {
        for (RewardProvider type : values()) {
            if (type.providerId == providerId) {
                return type;
            }
        }
        return null;
    }
}
