/*
 * Callback for a tapped post row, given its position and an int post type.
 */
package smf.kupiavto.interfaces;

public interface PostOnItemClickListener {
    void onListClick(int position, int postType);
}
