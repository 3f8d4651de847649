/*
 * Response type with no payload: getTokenType returns null.
 */
package com.obvivan.salehelper.entity;

import java.lang.reflect.Type;

public class ResEmpty implements IResBase {

    @Override
    public Type getTokenType() {
        return null;
    }

}
