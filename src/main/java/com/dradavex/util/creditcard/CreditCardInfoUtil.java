/*
 * Picks a drawable resource id for a card brand's icon, falling back to the generic account card
 * drawable whenever the brand is unknown.
 */
package com.dradavex.util.creditcard;

import com.dradavex.R;
import com.dradavex.model.CreditCard;

public class CreditCardInfoUtil {

    public static int getCreditCardIcon(CreditCard creditCard) {
    	// A null card gets the generic icon instead of failing when its type field is read.
    	if(creditCard == null) {
            return R.drawable.account_card;		
    	}
        return getCreditCardIcon(creditCard.type);
    }

    public static int getCreditCardIcon(String type) {
    	// Matching is exact and case-sensitive. A null type skips the switch, and any type not
    	// listed falls through to the generic drawable below.
    	if(type != null)
        switch (type) {
            case "VISA":
                return R.drawable.visa_credit_card_icon;
            case "AMEX":
                return R.drawable.amex_credit_card_icon;
            case "MASTERCARD":
                return R.drawable.mastercard_credit_card_icon;
            case "UNION_PAY":
                return R.drawable.unionpay_credit_card_icon;
            case "DINERS_CLUB":
                return R.drawable.diners_credit_card_icon;
            case "DISCOVER":
                return R.drawable.discover_credit_card_icon;
        }
        return R.drawable.account_card;
    }
}
