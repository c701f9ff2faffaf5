/*
 * Callback that receives the item of type T that was clicked.
 */
package pl.wm.coreguide.interfaces;

public interface RecyclerViewClickListener<T> {
    void onItemClicked(T t);
}
