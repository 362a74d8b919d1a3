/*
 * Callback for a tapped row, given its position and an untyped item.
 */
package smf.kupiavto.interfaces;

public interface UniversalClickListener {
    void onListClick(int position, Object object);
}
