/*
 * Describes one payment method offered for a booking, parsed from a JSON object with its account,
 * method, default flag and up to three card lists. Each card list stays null when its array is
 * missing and otherwise holds one CreditCard per element, so callers must tell a missing list from
 * an empty one. The copying constructor instead pins a single chosen card in cardInfo.
 */
package com.dradavex.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.dradavex.services.JsonService;

import java.io.Serializable;
import java.util.ArrayList;

public class Payment implements Serializable {

    public String accountCode;
    public String accountName;
    public String paymentMethod;
    public String paymentMethodDescription;
    public boolean defaultPaymentMethod;
    public ArrayList<CreditCard> cardList;
    public ArrayList<CreditCard> bookerCardList;
    public ArrayList<CreditCard> globalCardList;
    /**
     * Filled only by the copying constructor; the JSON constructor leaves it null.
     */
    public CreditCard cardInfo;

    public Payment() {
    }

    public Payment(JsonObject paymentMethodJson) {
        accountCode = JsonService.asString(JsonService.getProperty(paymentMethodJson, "account_code"), "");
        accountName = JsonService.asString(JsonService.getProperty(paymentMethodJson, "account_name"), "");
        paymentMethod = JsonService.asString(JsonService.getProperty(paymentMethodJson, "payment_method"), "");
        paymentMethodDescription = JsonService.asString(JsonService.getProperty(paymentMethodJson, "payment_method_description"), "");
        defaultPaymentMethod = JsonService.asBoolean(JsonService.getProperty(paymentMethodJson, "default_payment_method"), false);

        // An empty card_list array yields an empty list, while no card_list property at all leaves
        // cardList null.
        JsonArray cardListJson = JsonService.asJsonArray(JsonService.getProperty(paymentMethodJson, "card_list"));
        if (cardListJson != null) {
            cardList = new ArrayList<>();
            for (int i = 0; i < cardListJson.size(); i++) {
                // Each element is cast to JsonObject, so a non-object element throws
                // ClassCastException and aborts the whole constructor.
                JsonObject cardListObject = (JsonObject) cardListJson.get(i);
                cardList.add(new CreditCard(cardListObject));
            }
        }

        JsonArray bookerCardListJson = JsonService.asJsonArray(JsonService.getProperty(paymentMethodJson, "booker_card_list"));
        if (bookerCardListJson != null) {
            bookerCardList = new ArrayList<>();
            for (int i = 0; i < bookerCardListJson.size(); i++) {
                JsonObject cardListObject = (JsonObject) bookerCardListJson.get(i);
                bookerCardList.add(new CreditCard(cardListObject));
            }
        }

        JsonArray globalCardListJson = JsonService.asJsonArray(JsonService.getProperty(paymentMethodJson, "global_card_list"));
        if (globalCardListJson != null) {
            globalCardList = new ArrayList<>();
            for (int i = 0; i < globalCardListJson.size(); i++) {
                JsonObject cardListObject = (JsonObject) globalCardListJson.get(i);
                globalCardList.add(new CreditCard(cardListObject));
            }
        }
    }

    /**
     * Copies the scalar fields from an existing method and attaches one card. All three card lists
     * stay null, so the result carries only the selected card.
     */
    public Payment(Payment payment, CreditCard cardInfo) {
        this.accountCode = payment.accountCode;
        this.accountName = payment.accountName;
        this.paymentMethod = payment.paymentMethod;
        this.paymentMethodDescription = payment.paymentMethodDescription;
        this.defaultPaymentMethod = payment.defaultPaymentMethod;
        this.cardInfo = cardInfo;
    }
}
