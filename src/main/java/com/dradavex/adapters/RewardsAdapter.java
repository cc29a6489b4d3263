/*
 * Lists reward programs, one row per RewardProvider value, optionally preceded by a share-and-earn
 * row at position 0. getIdForPosition turns a row position into a provider id, and both
 * getItemViewType and onBindViewHolder go through it. A provider row therefore shows a RewardView
 * when the customer already holds a reward with that id, and an AddRewardView otherwise. Tapping
 * an add row opens a dialog that sends the typed number to Listener.applyReward; tapping an
 * existing reward calls Listener.rewardSelected.
 */
package com.dradavex.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.dradavex.R;
import com.dradavex.model.earnings.CustomerReward;
import com.dradavex.model.earnings.RewardProvider;
import com.dradavex.util.ViewUtil;
import com.dradavex.views.earnings.AddRewardView;
import com.dradavex.views.earnings.RewardView;
import com.dradavex.views.earnings.ShareAndEarnView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class RewardsAdapter extends RecyclerView.Adapter<ViewUtil.TypedViewHolder> {
  private final int SHARE_EARN_TYPE = 0;
  private final int ADD_REWARD_TYPE = 1;
  private final int REWARD_TYPE = 2;

  /**
   * Held through a WeakReference so the adapter does not keep the context alive;
   * openAddRewardNumberDialog returns early once it has been cleared.
   */
  private WeakReference<Context> ctx;

  /**
   * Starts empty so the lookups below can scan before any data arrives; setting it to null would
   * make them throw.
   */
  private ArrayList<CustomerReward> rewards = new ArrayList<>();
  private Listener listener;

  private boolean showShareAndEarn;
  private boolean showDefaultReward;
  private boolean showPoints = true;
  private boolean hideLoyaltyRewards;

  /**
   * Adapter for reward and loyalty program list.
   */
  public RewardsAdapter(Context ctx, Listener listener) {
    this.ctx = new WeakReference<>(ctx);
    this.listener = listener;
  }

  /**
   * Listen for actions.
   */
  public interface Listener {
    void applyReward(RewardProvider provider, String number);

    void rewardSelected(CustomerReward reward);
  }

  /**
   * Set the list of {@link CustomerReward} data.
   *
   * @param payload list of CustomerReward.
   */
  public void setCustomerRewards(ArrayList<CustomerReward> payload) {
    rewards = payload;
    notifyDataSetChanged();
  }

  /**
   * Allow to show share and earn option.
   *
   * @param showShareAndEarn show share and earn.
   */
  public void showShareAndEarn(boolean showShareAndEarn) {
    this.showShareAndEarn = showShareAndEarn;
    notifyDataSetChanged();
  }

  /**
   * Allow to show default reward or not.
   *
   * @param showDefaultReward show or hide default reward info.
   */
  public void showDefaultReward(boolean showDefaultReward) {
    // No notifyDataSetChanged here, so the change only shows on rows bound after this call.
    this.showDefaultReward = showDefaultReward;
  }

  /**
   * Show or hide points.
   *
   * @param showPoints true to show points.
   */
  public void showPoints(boolean showPoints) {
    // Like showDefaultReward, this applies only to rows bound after this call.
    this.showPoints = showPoints;
  }

  /**
   * Show or hide the loyalty reward options.
   *
   * @param hideLoyaltyRewards if true, hide the loyalty reward options.
   */
  public void hideLoyaltyRewards(boolean hideLoyaltyRewards) {
    this.hideLoyaltyRewards = hideLoyaltyRewards;
    notifyDataSetChanged();
  }

  @Override
  public ViewUtil.TypedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // The view types match the values returned by getItemViewType; each holder wraps a newly built
    // custom view, not an inflated layout.
    switch (viewType) {
      case SHARE_EARN_TYPE:
        return new ShareAndEarnViewHolder(new ShareAndEarnView(ctx.get()));
      case ADD_REWARD_TYPE:
        return new AddRewardViewHolder(new AddRewardView(ctx.get()));
      case REWARD_TYPE:
        return new RewardViewHolder(new RewardView(ctx.get()));
      default:
        return null;
    }
  }

  @Override
  public void onBindViewHolder(ViewUtil.TypedViewHolder holder, int position) {
    if (holder instanceof AddRewardViewHolder) {
      // With no share-and-earn row, position 0 maps to provider id 1.
      int id = getIdForPosition(position);
      RewardProvider provider = RewardProvider.fromProviderId(id);
      ((AddRewardViewHolder) holder).getTypedItemView().setRewardProvider(provider);

      holder.itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          openAddRewardNumberDialog(provider);
        }
      });
    }
    if (holder instanceof RewardViewHolder) {
      // getRewardForId finds a match here because this row's type was chosen by hasAwardWithId
      // with the same id, as long as rewards has not changed in between.
      final CustomerReward reward = getRewardForId(getIdForPosition(position));
      RewardView rewardView = ((RewardViewHolder) holder).getTypedItemView();
      rewardView.showPoints(showPoints);
      rewardView.setCustomerReward(reward);

      // When the flag is off, the checkmark is left untouched.
      if (showDefaultReward) {
        rewardView.showCheckmark(reward.isDefault);
      }

      holder.itemView.setOnClickListener(
          new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              listener.rewardSelected(reward);
            }
          });
    }
  }

  /**
   * Example: with the share row shown, position 1 gives id 1; without it, position 1 gives id 2.
   */
  private int getIdForPosition(int position) {
    // provider ids start at 1; position 0 holds the share and earn item when it is shown
    return showShareAndEarn ? position : position + 1;
  }

  @Override
  public int getItemCount() {
    // Rows cover provider ids 1 through values().length; hiding loyalty rewards leaves only the
    // optional share row, so the count becomes 0 or 1.
    return (hideLoyaltyRewards ? 0 : RewardProvider.values().length)
        + (showShareAndEarn ? 1 : 0);
  }

  @Override
  public int getItemViewType(int position) {
    if (showShareAndEarn && position == 0) {
      return SHARE_EARN_TYPE;
    }
    // Every position other than the share row is a provider row, and its type depends on whether
    // the customer already has that reward.
    return hasAwardWithId(getIdForPosition(position)) ? REWARD_TYPE : ADD_REWARD_TYPE;
  }

  /**
   * Whether this customer has a {@link CustomerReward} with {@param providerId} or not.
   *
   * @param providerId loyalty program id.
   * @return whether reward exists for this customer's loyalty providerId.
   */
  @SuppressWarnings("WeakerAccess")
  protected boolean hasAwardWithId(int providerId) {
    for (CustomerReward reward : rewards) {
      if (reward.providerId == providerId) {
        return true;
      }
    }
    return false;
  }

  /**
   * Returns the {@link CustomerReward} with {@param providerId} in the list or null if not was found.
   *
   * @param providerId loyalty program id.
   * @return customer reward item.
   */
  protected CustomerReward getRewardForId(int providerId) {
    // Returns the first reward with a matching id, or null for an id that hasAwardWithId would
    // reject.
    for (CustomerReward reward : rewards) {
      if (reward.providerId == providerId) {
        return reward;
      }
    }
    return null;
  }

  private void openAddRewardNumberDialog(final RewardProvider provider) {
    Context context = ctx.get();
    if (context == null) {
      return;
    }
    // 20dp converted to pixels for the current display density, used as the left and right margins
    // of the input.
    int padding = (int) ViewUtil.dp2px(context, 20);

    //Create editText
    FrameLayout alertFrameLayout = new FrameLayout(context);
    final EditText editText = new EditText(context);
    String hint = context.getString(R.string.reward_number_dialog_hint);
    editText.setHint(hint);
    alertFrameLayout.addView(editText);
    //Config editText
    FrameLayout.LayoutParams alertLayoutParams =
        (FrameLayout.LayoutParams) editText.getLayoutParams();
    // addView has already given the EditText FrameLayout.LayoutParams, so the cast works and the
    // margin edits change the params the frame uses.
    alertLayoutParams.leftMargin = padding;
    alertLayoutParams.rightMargin = padding;
    editText.setLayoutParams(alertLayoutParams);

    // The title is filled in with the provider's localized name.
    String title = context.getString(R.string.reward_number_dialog_title,
        context.getString(provider.nameRes));
    String message = context.getString(R.string.reward_number_dialog_message);

    String confirmButtonText = context.getString(R.string.apply);
    String cancelButtonText = context.getString(R.string.cancel);

    AlertDialog alertDialog = new AlertDialog.Builder(context).setTitle(title)
        .setMessage(message)
        .setView(alertFrameLayout)
        .setPositiveButton(confirmButtonText, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // The watcher below enables this button only when the field holds text, so the number
            // passed on is never empty.
            listener.applyReward(provider, editText.getText().toString());
          }
        }).setNegativeButton(cancelButtonText, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
          }
        }).show();
    // The buttons exist only after show(), so the button is looked up here; it starts disabled and
    // afterTextChanged turns it on whenever the field holds at least one character.
    Button positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
    positiveButton.setEnabled(false);
    editText.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        positiveButton.setEnabled(s.length() > 0);
      }
    });
  }

  /**
   * onBindViewHolder binds no data to this holder.
   */
  private class ShareAndEarnViewHolder extends ViewUtil.TypedViewHolder<ShareAndEarnView> {
    public ShareAndEarnViewHolder(ShareAndEarnView itemView) {
      super(itemView);
    }
  }

  private class AddRewardViewHolder extends ViewUtil.TypedViewHolder<AddRewardView> {
    public AddRewardViewHolder(AddRewardView itemView) {
      super(itemView);
    }
  }

  private class RewardViewHolder extends ViewUtil.TypedViewHolder<RewardView> {
    public RewardViewHolder(RewardView itemView) {
      super(itemView);
    }
  }
}
