/*
 * Renders one account row: a business icon with the account's name, or a personal icon with a
 * fixed label when there is no account, plus a marker that is either a check mark or an arrow.
 * bindViews caches the child views from the inflated layout, and the public setters write into
 * those cached views, so the setters must not run before bindViews has.
 */
package com.dradavex.views.profile;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dradavex.R;
import com.dradavex.model.Account;
import com.dradavex.views.base.BaseCompoundView;

public class AccountItemView extends BaseCompoundView {

    private ImageView accountImage;
    private ImageView checkedImage;
    private ImageView arrowImage;
    private TextView accountName;

    public AccountItemView(Context context) {
        super(context);
    }

    public AccountItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AccountItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAsSelected(boolean isSelected) {
        showCheckMark(isSelected);
    }

    public void setAsPersonalAccount() {
        accountImage.setImageResource(R.drawable.icon_black_circle_personal);
        int color = ContextCompat.getColor(getContext(), R.color.black);
        accountName.setTextColor(color);
        accountName.setText(getContext().getString(R.string.personal_account));
    }

    /**
     * A null account is treated as the personal account, so setAccount(null) shows the personal
     * icon and label. Any other account gets the business icon and its accountName, with the same
     * black text color.
     */
    public void setAccount(final Account account) {
        if (account == null) {
            setAsPersonalAccount();
            return;
        }
        accountImage.setImageResource(R.drawable.icon_black_circle_business);
        int color = ContextCompat.getColor(getContext(), R.color.black);
        accountName.setTextColor(color);
    	accountName.setText(account.accountName);
    }

    protected void bindViews(View view) {
        super.bindViews(view);
        accountImage = (ImageView) view.findViewById(R.id.account_image);
        checkedImage = (ImageView) view.findViewById(R.id.checked_image);
        arrowImage = (ImageView) view.findViewById(R.id.arrow_image);
        accountName = (TextView) view.findViewById(R.id.account_name);
    }

    /**
     * Exactly one of the two markers is visible at a time. GONE rather than INVISIBLE lets the
     * hidden marker give up its layout space.
     */
    private void showCheckMark(boolean show) {
        if (show) {
            checkedImage.setVisibility(View.VISIBLE);
            arrowImage.setVisibility(View.GONE);
        } else {
            checkedImage.setVisibility(View.GONE);
            arrowImage.setVisibility(View.VISIBLE);
        }
    }

    protected int getLayoutId() {
        return R.layout.view_profile_account_item;
    }
}
