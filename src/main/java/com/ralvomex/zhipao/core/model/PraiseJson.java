package com.ralvomex.zhipao.core.model;

/**
 * Reply to a praise toggle: flag "1" means now praised, "0" means the praise was withdrawn.
 */
public class PraiseJson extends JsonBase {
    private String flag;

    public String getFlag() {
        return flag;
    }

}
