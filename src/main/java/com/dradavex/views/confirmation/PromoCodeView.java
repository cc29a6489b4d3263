/*
 * Displays the promo code row of a confirmation screen and reports taps on it. Callers push a code
 * in through either setPromoCode overload, and the value text view doubles as the stored state,
 * since getPromoCode reads it back. The view fields stay null until bindViews has looked them up,
 * so the setters work only after that. Taps on the promo holder reach promoCodeSelected on
 * whatever callback was set last.
 */
package com.dradavex.views.confirmation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.dradavex.R;
import com.dradavex.model.PromoCodeWithInfo;
import com.dradavex.views.base.BaseCompoundView;

public class PromoCodeView extends BaseCompoundView {
    public interface PromoCodeViewCallback {
        void promoCodeSelected();
        void rewardTypeSelected();
    }

    private View rewardTypeHolder;
    private TextView rewardNameTextView;
    private TextView rewardValueTextView;
    private View promoCodeHolder;
    private TextView promoCodeValueTextView;
    private TextView promoCodeAppliedTextView;
    private TextView promoCodeTitleView;

    /**
     * Receiver for row taps; it may stay null, in which case taps are ignored.
     */
    private PromoCodeViewCallback callback;

    public void setCallback(PromoCodeViewCallback callback){
        this.callback = callback;
    }

    /**
     * Shows the code only when the object, its info and info.valid all hold. Every other case
     * shows the title and clears the value, so getPromoCode then returns an empty string. Unlike
     * the String overload, it leaves the visibility of the value and applied labels as it was.
     */
    public void setPromoCode(PromoCodeWithInfo code){
        if(code != null){
            if((code.info != null)  && code.info.valid){
                promoCodeTitleView.setVisibility(View.GONE);
                promoCodeValueTextView.setText(code.code);
            }else{
                promoCodeTitleView.setVisibility(View.VISIBLE);
                promoCodeValueTextView.setText(null);
            }
        }else{
            promoCodeTitleView.setVisibility(View.VISIBLE);
            promoCodeValueTextView.setText(null);
        }
    }


    /**
     * Null and empty input both fall back to the "Use promo code" placeholder, with the value and
     * applied labels hidden but still taking space. Any other text, even a single space, is shown
     * as applied. For example, "SAVE10" sets the title to "Promo code" and shows SAVE10 together
     * with the applied label.
     */
    public void setPromoCode(String code){
        if(code == null){
            promoCodeTitleView.setVisibility(View.VISIBLE);
            promoCodeTitleView.setText("Use promo code");
            promoCodeValueTextView.setText("");
            promoCodeValueTextView.setVisibility(View.INVISIBLE);
            promoCodeAppliedTextView.setVisibility(View.INVISIBLE);
        }else if((code != null) && !code.equalsIgnoreCase("")){
            promoCodeTitleView.setText("Promo code");
            promoCodeValueTextView.setText(code);
            promoCodeValueTextView.setVisibility(View.VISIBLE);
            promoCodeAppliedTextView.setVisibility(View.VISIBLE);
        }else{
            promoCodeTitleView.setVisibility(View.VISIBLE);
            promoCodeTitleView.setText("Use promo code");
            promoCodeValueTextView.setText("");
            promoCodeValueTextView.setVisibility(View.INVISIBLE);
            promoCodeAppliedTextView.setVisibility(View.INVISIBLE);
        }



    }

    /**
     * Returns the text currently displayed, so it reflects the last setter call and is empty after
     * a cleared code.
     */
    public String getPromoCode(){
        return promoCodeValueTextView.getText().toString();
    }

    public PromoCodeView(Context context) {
        super(context);
    }

    public PromoCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PromoCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_confirmation_promo_code;
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);

        rewardTypeHolder = findViewById(R.id.reward_type_holder);
        rewardNameTextView = (TextView) findViewById(R.id.reward_name);
        rewardValueTextView = (TextView) findViewById(R.id.reward_value);
        promoCodeHolder = findViewById(R.id.promo_code_holder);
        promoCodeTitleView = (TextView) findViewById(R.id.promo_code);
        promoCodeValueTextView = (TextView) findViewById(R.id.promo_code_value);
        promoCodeAppliedTextView = (TextView) findViewById(R.id.promo_code_applied);
        // Runs after the lookups because setupListeners dereferences promoCodeHolder.
        setupListeners();
    }

    private void setupListeners() {
        promoCodeHolder.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(callback != null){
                    callback.promoCodeSelected();
                }
            }
        });
    }
}
