// Stand-in for tellh RecyclerTreeView's TreeNode: a node of the tree with its content, parent,
// children and expanded state.
package tellh.com.recyclertreeview_lib;

import java.util.ArrayList;
import java.util.List;

/**
 * addChild sets each child's parent, so getDepth counts links up to the root, at depth 0.
 */
public class TreeNode<T extends LayoutItemType> {
    private final T mContent;
    private TreeNode mParent;
    private final List<TreeNode> mChildList = new ArrayList<>();
    private boolean mIsExpand;

    public TreeNode(T content) {
        mContent = content;
    }

    public void addChild(TreeNode node) {
        node.mParent = this;
        mChildList.add(node);
    }

    public T getContent() {
        return mContent;
    }

    public TreeNode getParent() {
        return mParent;
    }

    public List<TreeNode> getChildList() {
        return mChildList;
    }

    public boolean isLeaf() {
        return mChildList.isEmpty();
    }

    public boolean isExpand() {
        return mIsExpand;
    }

    public void expand() {
        mIsExpand = true;
    }

    public void collapse() {
        mIsExpand = false;
    }

    int getDepth() {
        return mParent == null ? 0 : mParent.getDepth() + 1;
    }
}
