package unnamed;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * RecyclerView adapter over one list of items: subclasses make and bind the holders, this class
 * keeps the list (null until one is set) and counts it.
 */
public abstract class BaseListAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
  private List<T> items;

  public List<T> getItems() {
    return items;
  }

  /**
   * Replaces the list and rebinds every row.
   */
  public void setItems(List<T> items) {
    this.items = items;
    notifyDataSetChanged();
  }

  public List<T> getCurrentList() {
    return items;
  }

  public void submitList(List<T> list) {
    setItems(list);
  }

  @Override
  public int getItemCount() {
    return items == null ? 0 : items.size();
  }
}
