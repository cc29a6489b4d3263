// Stands in for com.cooltechworks.creditcarddesign.CreditCardView of the CreditCardView library,
// which no registry serves: a drawn card that shows what is typed into the card form.
package com.cooltechworks.creditcarddesign;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A card face with the card type, the number (digits typed so far, the rest as X, in groups of
 * four), the holder name and the expiry; its back shows the CVV. The front's container carries the
 * app's id front_card_container and is GONE while the back shows.
 */
public class CreditCardView extends FrameLayout {

    private final LinearLayout front;
    private final LinearLayout back;
    private final TextView typeView;
    private final TextView numberView;
    private final TextView nameView;
    private final TextView expiryView;
    private final TextView cvvView;

    public CreditCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        front = face();
        int frontId = getResources().getIdentifier("front_card_container", "id", context.getPackageName());
        front.setId(frontId != 0 ? frontId : View.generateViewId());
        typeView = line(front, 14, Gravity.END);
        numberView = line(front, 20, Gravity.START);
        nameView = line(front, 14, Gravity.START);
        expiryView = line(front, 14, Gravity.END);
        back = face();
        back.setVisibility(GONE);
        cvvView = line(back, 18, Gravity.END);
        setCardNumber("");
        setCardHolderName("");
        setCardExpiry("");
        setCVV("");
    }

    private LinearLayout face() {
        float density = getResources().getDisplayMetrics().density;
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.rgb(38, 50, 56));
        background.setCornerRadius(12 * density);
        LinearLayout face = new LinearLayout(getContext());
        face.setOrientation(LinearLayout.VERTICAL);
        face.setGravity(Gravity.CENTER_VERTICAL);
        face.setBackground(background);
        int padding = (int) (16 * density);
        face.setPadding(padding, padding, padding, padding);
        face.setMinimumHeight((int) (180 * density));
        addView(face, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return face;
    }

    private TextView line(LinearLayout face, int textSizeSp, int gravity) {
        TextView text = new TextView(getContext());
        text.setTextColor(Color.WHITE);
        text.setTextSize(textSizeSp);
        text.setTypeface(Typeface.MONOSPACE);
        text.setGravity(gravity);
        text.setPadding(0, 8, 0, 8);
        face.addView(text, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return text;
    }

    /**
     * Shows the digits of the given number; the type is taken from its first digits.
     */
    public void setCardNumber(String number) {
        String digits = number == null ? "" : number.replaceAll("\\D", "");
        String type = cardType(digits);
        int length = type.equals("AMEX") ? 15 : 16;
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < Math.max(length, digits.length()); i++) {
            if (i > 0 && i % 4 == 0) shown.append(' ');
            shown.append(i < digits.length() ? digits.charAt(i) : 'X');
        }
        numberView.setText(shown);
        typeView.setText(type);
    }

    private static String cardType(String digits) {
        if (digits.startsWith("4")) return "VISA";
        if (digits.matches("^(5[1-5]|2[2-7]).*")) return "MASTERCARD";
        if (digits.matches("^3[47].*")) return "AMEX";
        if (digits.matches("^(6011|65|64[4-9]).*")) return "DISCOVER";
        return "";
    }

    public void setCardHolderName(String name) {
        nameView.setText(name == null || name.trim().isEmpty() ? "YOUR NAME" : name.toUpperCase());
    }

    public void setCardExpiry(String expiry) {
        expiryView.setText(expiry == null || expiry.isEmpty() ? "MM/YY" : expiry);
    }

    public void setCVV(String cvv) {
        cvvView.setText(cvv == null || cvv.isEmpty() ? "CVV XXX" : "CVV " + cvv);
    }

    public void showFront() {
        back.setVisibility(GONE);
        front.setVisibility(VISIBLE);
    }

    public void showBack() {
        front.setVisibility(GONE);
        back.setVisibility(VISIBLE);
    }
}
