package com.dradavex.adapters;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Abstract Adapter for Paging.
 * @param <VH> the ViewHolder class.
 */
public abstract class BasePagingAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
  /**
   * Index of the most recently requested page. The constructor sets it to the first page index,
   * and each paging step advances it by one.
   */
  private int page;

  /**
   * Default Constructor.
   */
  public BasePagingAdapter(){
    // This runs before the subclass constructor body, so getFirstPageIndex must not depend on
    // fields that the subclass sets.
    page = getFirstPageIndex();
  }

  @Override
  public final void onBindViewHolder(VH holder , int position) {
    doBindViewHolder(holder, position);

    // do a paging here
    if (getItemCount() - 1 == position && hasMoreData(page + 1)) {
      // The page counter moves forward before the fetch. Each time the last row is bound while
      // hasMoreData(page + 1) is true, the next page is requested.
      fetchPage(++page);
    }
  }

  /**
   * Do onBindViewHolder here.
   */
  public abstract void doBindViewHolder(VH holder, int position);

  /**
   * Clear the data here.
   */
  protected abstract void onRefreshData();

  /**
   * Fetch the data here.
   */
  protected abstract void fetchPage(int page);

  /**
   * Check if there are more data to paging.
   */
  protected abstract boolean hasMoreData(int page);

  /**
   * Get the first page index.
   */
  protected abstract int getFirstPageIndex();


  /**
   * Reset the data and fetch 1st page data again.
   */
  public final void refreshData() {
    // Reset the counter first, so that both fetchPage here and later paging start from the first
    // page index.
    page = getFirstPageIndex();
    onRefreshData();
    fetchPage(page);
  }
}
