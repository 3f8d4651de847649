package com.obvivan.salehelper.entity;

import java.lang.reflect.Type;

/**
 * 响应内容基础接口
 */
public interface IResBase {

    /**
     * 返回反序列化时需要的类型
     *
     * @return 需要反序列化的类型
     */
    Type getTokenType();

}
