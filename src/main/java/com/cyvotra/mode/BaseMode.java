/*
 * Serializable pair of short ids, ProId and FunId; Clone returns a new object that carries the
 * same two values.
 */
package com.cyvotra.mode;

import java.io.Serializable;

public class BaseMode implements Serializable{
    private static final long serialVersionUID = 1L;

    public short ProId;
    public short FunId;

    public BaseMode Clone() {
        BaseMode tmp = new BaseMode();
        tmp.ProId = this.ProId;
        tmp.FunId = this.FunId;
        return tmp;
    }
}
