/*
 * A task with no arguments and no result, run by Domain.runParallel.
 */
package com.helpshift.common.domain;

public abstract class F {
    public abstract void f();
}
