package zaltavio.zaltato.com.swipelistview;

/**
 * Callbacks from the swipe list view. Opening and closing each report a start and a finish. Choice
 * mode reports started, then each changed item, then ended. onChangeSwipeMode is the only method
 * whose return value matters.
 */
public interface SwipeListViewListener {

    /**
     * @param reverseSortedPositions
     */
    void onDismiss(int[] reverseSortedPositions);

    /**
     * Called when open animation finishes
     *
     * @param position         Position of opened item
     * @param toRight          If open towards right
     */
    void onOpened(int position, boolean toRight);

    /**
     * Called when close animation finishes
     *
     * @param position        Position of closed item
     * @param fromRight       If close from right
     */
    void onClosed(int position, boolean fromRight);

    void onMove(int position, float x);

    /**
     * Called before open animation starts
     *
     * @param position     Position of item to open
     * @param action   The current action
     * @param right    If to right
     */
    void onStartOpen(int position, int action, boolean right);

    /**
     * Called before close animation starts
     *
     * @param position     Position of item to close
     * @param right    If to right
     */
    void onStartClose(int position, boolean right);
    
    /**
     * Called when user choice an item to display in ActionMode
     *
     * @param position Position of item clicked
     * @param selected True if item is selected, false otherwise
     */
    void onChoiceChanged(int position, boolean selected);
    
    /**
     * Called when user starts a choice list
     */
    void onChoiceStarted();

    /**
     * Called when user ends a choice list
     */
    void onChoiceEnded();

    /**
     * Unlike the item callbacks, this one and the next take no position argument.
     */
    void onFirstListItem();
    
    void onLastListItem();

    /**
     * Return the swipe mode for an item of the ListView
     * 
     * @param position      Position of current item
     * @return swipe mode for the item
     */
    int onChangeSwipeMode(int position);

    /**
     * Called when the list changed
     */
    void onListChanged();

    /**
     * Called when user clicks on the front view
     * 
     * @param position Position of clicked item
     */
    void onClickFrontView(int position);

    /**
     * Called when user clicks on the back view
     * 
     * @param position Position of clicked item
     */
    void onClickBackView(int position);
}
