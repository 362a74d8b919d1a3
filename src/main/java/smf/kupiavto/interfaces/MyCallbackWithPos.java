/*
 * Callback that receives an untyped object together with its list position.
 */
package smf.kupiavto.interfaces;

public interface MyCallbackWithPos {
    void process(Object o, int position);
}
