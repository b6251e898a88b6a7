// Stand-in for tellh RecyclerTreeView's TreeViewAdapter (with the app's fork member add(int)):
// shows the roots and the children of expanded nodes as rows; a tap on a node with children
// expands or collapses it unless the listener consumes the tap.
package tellh.com.recyclertreeview_lib;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a flat row list in which each node is followed by its shown descendants in depth-first
 * order. A toggle first removes the following rows that are deeper than the tapped node, then, on
 * expand, inserts the newly shown subtree, notifying only the changed range. Each row's view type
 * is its content's layout id, which also picks the binder with the same id.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class TreeViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public interface OnTreeNodeListener {
        /** Returns true when the tap is consumed and the node must not be toggled. */
        boolean onClick(TreeNode node, RecyclerView.ViewHolder holder);

        void onToggle(boolean isExpand, RecyclerView.ViewHolder holder);
    }

    private final List<TreeNode> mDisplayNodes = new ArrayList<>();
    private final List<? extends TreeViewBinder> mBinders;
    private OnTreeNodeListener mListener;

    public TreeViewAdapter(List<TreeNode> nodes, List<? extends TreeViewBinder> binders) {
        mBinders = binders;
        if (nodes != null) {
            for (TreeNode node : nodes) {
                addShown(mDisplayNodes, node);
            }
        }
    }

    public void setOnTreeNodeListener(OnTreeNodeListener listener) {
        mListener = listener;
    }

    public void refresh(List<TreeNode> nodes) {
        mDisplayNodes.clear();
        for (TreeNode node : nodes) {
            addShown(mDisplayNodes, node);
        }
        notifyDataSetChanged();
    }

    /** Expands the node shown at position and shows its children (just added) below it. */
    public void add(int position) {
        removeChildRows(position);
        mDisplayNodes.get(position).expand();
        insertChildRows(position);
    }

    @Override
    public int getItemViewType(int position) {
        return mDisplayNodes.get(position).getContent().getLayoutId();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        return binderOf(viewType).provideViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        TreeNode node = mDisplayNodes.get(position);
        TreeViewBinder binder = binderOf(holder.getItemViewType());
        binder.bindView(holder, position, node);
        binder.setIsSelected(false);
        holder.itemView.setOnClickListener(v -> onRowClick(holder));
    }

    @Override
    public int getItemCount() {
        return mDisplayNodes.size();
    }

    private void onRowClick(RecyclerView.ViewHolder holder) {
        int position = holder.getLayoutPosition();
        if (position < 0 || position >= mDisplayNodes.size()) {
            return;
        }
        TreeNode node = mDisplayNodes.get(position);
        if ((mListener != null && mListener.onClick(node, holder)) || node.isLeaf()) {
            return;
        }
        boolean expand = !node.isExpand();
        removeChildRows(position);
        if (expand) {
            node.expand();
            insertChildRows(position);
        } else {
            node.collapse();
        }
        if (mListener != null) {
            mListener.onToggle(expand, holder);
        }
    }

    private TreeViewBinder binderOf(int layoutId) {
        for (TreeViewBinder binder : mBinders) {
            if (binder.getLayoutId() == layoutId) {
                return binder;
            }
        }
        throw new IllegalStateException("no TreeViewBinder for layout " + layoutId);
    }

    private static void addShown(List<TreeNode> rows, TreeNode node) {
        rows.add(node);
        if (node.isExpand()) {
            for (Object child : node.getChildList()) {
                addShown(rows, (TreeNode) child);
            }
        }
    }

    private void removeChildRows(int position) {
        int depth = mDisplayNodes.get(position).getDepth();
        int end = position + 1;
        while (end < mDisplayNodes.size() && mDisplayNodes.get(end).getDepth() > depth) {
            end++;
        }
        mDisplayNodes.subList(position + 1, end).clear();
        notifyItemRangeRemoved(position + 1, end - position - 1);
    }

    private void insertChildRows(int position) {
        List<TreeNode> rows = new ArrayList<>();
        for (Object child : mDisplayNodes.get(position).getChildList()) {
            addShown(rows, (TreeNode) child);
        }
        mDisplayNodes.addAll(position + 1, rows);
        notifyItemRangeInserted(position + 1, rows.size());
    }
}
