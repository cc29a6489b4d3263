/*
 * Picks the default card or reward from a list and maps car class codes to display names.
 */
package com.dradavex.util;

import com.dradavex.model.CustomerFop;
import com.dradavex.model.earnings.CustomerReward;

import java.util.ArrayList;

public class ProfileUtils {

    /**
     * Returns the first card whose isDefault() is true; a null list or no default gives null.
     */
    public static CustomerFop getDefaultFop(ArrayList<CustomerFop> cards) {
        if (cards != null) {
            for (CustomerFop fop: cards) {
                if (fop.isDefault()) {
                    return fop;
                }
            }
        }
        return null;
    }

    /**
     * Same first-match rule as getDefaultFop, reading the isDefault field.
     */
    public static CustomerReward getDefaultReward(ArrayList<CustomerReward> rewards) {
        if (rewards != null) {
            for (CustomerReward reward : rewards) {
                if (reward.isDefault) {
                    return reward;
                }
            }
        }
        return null;
    }

    /**
     * Codes match exactly and case-sensitively, so "lx" is not mapped; an unknown code or null
     * gives null.
     */
    public static String fullDisplayFormatForCarClass(String carClass) {
        if (carClass != null) {
            switch(carClass) {
                case ("LX"):
                    return "Standard";
                case ("SUV6"):
                    return "Suv";
                case ("BD"):
                    return "Economy";
                case ("VN"):
                    return "Van";
                case ("VIP"):
                    return "Executive";
                case ("ME"):
                    return "Premium";
                case ("S6"):
                    return "Stretch Limo";
            }
        }
        return null;
    }
}
