/*
 * No-argument, no-result hook that callers run through execute.
 */
package com.torvoto.weddingdressesmarried.callbacks;

public interface Callback {

    void execute();

}
