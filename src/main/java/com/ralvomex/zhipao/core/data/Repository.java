package com.ralvomex.zhipao.core.data;

/**
 * A marker interface with no methods; AutoProgramDao implements it.
 */
public interface Repository<T> {
}
