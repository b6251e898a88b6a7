// Stand-in for tellh RecyclerTreeView's TreeViewBinder (with the app's fork member setIsSelected):
// makes and fills the rows of one layout.
package tellh.com.recyclertreeview_lib;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class TreeViewBinder<VH extends RecyclerView.ViewHolder> implements LayoutItemType {
    public abstract VH provideViewHolder(View itemView);

    public abstract void bindView(VH holder, int position, TreeNode node);

    /** Called after each bindView; the adapter marks no row selected, so a rebound row is reset. */
    public abstract void setIsSelected(boolean isSelected);

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View rootView) {
            super(rootView);
        }
    }
}
