/*
 * Single-method callback that receives one untyped result object.
 */
package smf.kupiavto.interfaces;

public interface MyCallback {
    void process(Object o);
}
