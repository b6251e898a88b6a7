// Stand-in for tellh RecyclerTreeView's LayoutItemType: tree content names the layout of its row.
package tellh.com.recyclertreeview_lib;

public interface LayoutItemType {
    int getLayoutId();
}
